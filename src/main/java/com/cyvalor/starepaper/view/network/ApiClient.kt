package com.cyvalor.starepaper.view.network

import android.os.Handler
import android.os.Looper
import com.cyvalor.starepaper.models.HttpConstants
import com.cyvalor.starepaper.utils.App
import com.cyvalor.starepaper.utils.AppPreference
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit client for ApiServices on the server base URL the start-up config stored,
 * sending the stored session token as a bearer header. Callbacks run on the main thread.
 */
object ApiClient {
    fun dashboardInfo(): Retrofit {
        val preference = AppPreference.getInstance(App.instance)
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = preference.getString(HttpConstants.PREF_AUTHORIZATION)
                val request = chain.request().newBuilder()
                if (!token.isNullOrEmpty()) {
                    request.header("Authorization", "Bearer $token")
                }
                chain.proceed(request.build())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(preference.getString(HttpConstants.PREF_MAIN_BASE) ?: HttpConstants.BASE_LIVE)
            .client(client)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
