package my.fireworks.pdfinteractive.network.calls

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import com.cyvalor.starepaper.view.network.ApiClient

import my.fireworks.pdfinteractive.R
import my.fireworks.pdfinteractive.listeners.MainDataSuccessCallBack
import my.fireworks.pdfinteractive.model.articles.InteractionDetailsResponse
import my.fireworks.pdfinteractive.network.EpaperService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Loads a paper's article interactions (magazine_details.php) from the app's server.
 */
class ArticlesAPI private constructor() {

    /**
     * The answer reaches the callback on the main thread: the parsed body, or null when the
     * server answered with an error status. A failed request reaches it not at all; the user
     * gets a short message instead.
     */
    fun getArticles(context: Context, magId: String, callBack: MainDataSuccessCallBack) {
        val mainHandler = Handler(Looper.getMainLooper())
        ApiClient.dashboardInfo().create(EpaperService::class.java)
            .getCurrentEpaperData(magId)
            .enqueue(object : Callback<InteractionDetailsResponse> {
                override fun onResponse(
                    call: Call<InteractionDetailsResponse>,
                    response: Response<InteractionDetailsResponse>
                ) {
                    val body = response.body()
                    mainHandler.post { callBack.onMainDataSuccess(body) }
                }

                override fun onFailure(call: Call<InteractionDetailsResponse>, t: Throwable) {
                    Log.e("MC_", "magazine_details failed for $magId", t)
                    mainHandler.post {
                        Toast.makeText(context, R.string.reader_articles_failed, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    companion object {
        private var instance: ArticlesAPI? = null

        fun getInstance(): ArticlesAPI {
            return instance ?: ArticlesAPI().also { instance = it }
        }
    }
}
