/*
 * Declares a Retrofit GET call that fetches the interaction details of one magazine, passing its
 * id as the magId query parameter.
 */
package my.fireworks.pdfinteractive.network;

import my.fireworks.pdfinteractive.model.articles.InteractionDetailsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface EpaperService {

    @GET("/epaper/e-commerce/api_v3/magazine_details.php?")
    Call<InteractionDetailsResponse> getCurrentEpaperData(@Query("magId") String magId);
}
