/*
 * Declares, as a Retrofit service interface, the HTTP calls the app makes to its e-paper backend:
 * account login, registration, logout and profile edits, favourites, edition listings and search,
 * share links, token purchases, device-token registration, the dashboard banner and base
 * configuration. Retrofit builds the implementation from the annotations, so each method only
 * assembles a Call, and no request goes out until the caller runs execute() or enqueue() on it.
 * Most calls are GETs that carry every argument in the query string, while editProfile,
 * changePassword and uploadImage are form POSTs. The interface holds no state, so the calls do not
 * depend on each other.
 */
package com.cyvalor.starepaper.view.network;

import com.cyvalor.starepaper.models.ChangePasswordResponse;
import com.cyvalor.starepaper.models.EditProfileResponse;
import com.cyvalor.starepaper.models.baseconfig.UrlBaseConfigResponse;
import com.cyvalor.starepaper.models.dashBoardResponse.DashboardResponse;
import com.cyvalor.starepaper.models.epaper.EpaperListResponse;
import com.cyvalor.starepaper.models.favorites.FavoriteResponse;
import com.cyvalor.starepaper.models.favorites.GetFavoritesResponse;
import com.cyvalor.starepaper.models.general.GeneralResponse;
import com.cyvalor.starepaper.models.profile.device.DeviceCheckResponse;
import com.cyvalor.starepaper.models.profile.forgetpassword.ForgotPasswordResponse;
import com.cyvalor.starepaper.models.profile.login.ProfileLoginResponse;
import com.cyvalor.starepaper.models.profile.register.ProfileRegistrationResponse;
import com.cyvalor.starepaper.models.purchasetoken.PurchaseTokenResponse;
import com.cyvalor.starepaper.models.search.SearchCategoryResponse;
import com.cyvalor.starepaper.models.search.results.SearchResultsResponse;
import com.cyvalor.starepaper.models.share.ShareResponse;
import com.cyvalor.starepaper.models.socialshare.SocialShareResponse;
import com.cyvalor.starepaper.models.token.UserTokenResponse;
import com.cyvalor.starepaper.models.uploadProfileImage.UploadProfileImageResponse;

import my.fireworks.pdfinteractive.model.articles.InteractionDetailsResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The leading slash in every path makes Retrofit resolve it against the host of the base URL,
 * replacing any path the base URL carries. Most methods end with the same client descriptor
 * (deviceType, deviceOS, storeType, appVersion, phonemodel), but not all of them. magazineSearch
 * omits storeType and appVersion, deleteDeviceToken omits deviceOS, and initializeSearchList sends
 * only phonemodel. getCurrentEpaperData, getDashBoard and getBaseConfiguration send none of the
 * five. Retrofit skips a query parameter whose argument is null, so passing null drops that key
 * from the URL rather than sending it empty.
 */
public interface ApiServices {

    //--- Profile
    @GET("/epaper/e-commerce/api_v3/login.php")
    Call<ProfileLoginResponse> loginUser(
            @Query("email") String email,
            @Query("password") String password,
            @Query("device_id") String deviceId,
            @Query("fbid") String fbId,
            @Query("googleid") String googleId,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    @GET("/epaper/e-commerce/api_v3/logout.php")
    Call<GeneralResponse> logoutUser(
            @Query("email") String email,
            @Query("password") String password,
            @Query("custid") String customerId,
            @Query("deviceid") String deviceId,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    /**
     * Registration has no body: all twenty values travel as URL query parameters, including the
     * password under the key "pass" rather than loginUser's "password". An argument passed as
     * null, for example an absent fbid or googleid, is left out of the URL entirely instead of
     * being sent as an empty value.
     */
    @GET("/epaper/e-commerce/api_v3/register.php")
    Call<ProfileRegistrationResponse> registerUser(
            @Query("email") String email,
            @Query("pass") String password,
            @Query("fname") String fname,
            @Query("lname") String lname,
            @Query("deviceid") String deviceId,
            @Query("address1") String address1,
            @Query("address2") String address2,
            @Query("phone") String phone,
            @Query("postcode") String postcode,
            @Query("city") String city,
            @Query("state") String state,
            @Query("promo") String promo,
            @Query("services") String services,
            @Query("fbid") String facebookId,
            @Query("googleid") String googleId,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    /**
     * Reads a UserTokenResponse for a single customer id plus the client descriptor.
     * purchaseUsingToken, further down, is the other call keyed on custid that deals in token
     * data, and it adds a copydate.
     */
    @GET("/epaper/e-commerce/api_v3/copycount.php?custid=%s")
    Call<UserTokenResponse> getCurrentUserToken(
            @Query("custid") String customerId,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    @FormUrlEncoded
    @POST("/epaper/e-commerce/api_v3/editprofile.php?")
    Call<EditProfileResponse> editProfile(
            @Field("custid") String custId,
            @Field("fname") String fname,
            @Field("lname") String lname,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    /**
     * custid, oldpass and newpass make up the form body, and only the five descriptor values are
     * appended to the URL.
     */
    @FormUrlEncoded
    @POST("/epaper/e-commerce/api_v3/changePass.php?")
    Call<ChangePasswordResponse> changePassword(
            @Field("custid") String custId,
            @Field("oldpass") String oldPassword,
            @Field("newpass") String newPassword,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    /**
     * Unlike the other profile calls, this one lives under the mobimax/bucket path instead of
     * e-commerce/api_v3. The photo is a plain String form field, not a multipart part, so the
     * caller must already have turned the image into text before the call, and the image's size
     * adds directly to the form body.
     */
    @FormUrlEncoded
    @POST("/epaper/mobimax/bucket/uploadProfileImage.php?")
    Call<UploadProfileImageResponse> uploadImage(
            @Field("custid") String custId,
            @Field("photo") String photo,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    /**
     * Needs only the email address besides the client descriptor. No customer id or device id is
     * sent, so the call does not depend on an earlier login having produced one.
     */
    @GET("/epaper/e-commerce/api_v3/forgetPass.php")
    Call<ForgotPasswordResponse> forgotPassword(
            @Query("email") String email,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    //--- Add to Favorite
    @GET("/epaper/e-commerce/api_v3/addFav.php")
    Call<FavoriteResponse> addFavourite(
            @Query("magid") String magid,
            @Query("userid") String userid,
            @Query("page") String page,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    //--- Delete Favorite
    @GET("/epaper/e-commerce/api_v3/delFav.php")
    Call<FavoriteResponse> deleteFavourite(
            @Query("magid") String magid,
            @Query("userid") String userid,
            @Query("page") String page,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    //--- Favorite List
    @GET("/epaper/e-commerce/api_v3/fav.php")
    Call<GetFavoritesResponse> getFavourites(
            @Query("userid") String userId,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    //--- Get E-paper data
    @GET("/epaper/mobimax/mobimax_ver.php?type=store&store_id=104")
    Call<EpaperListResponse> getEpaper(
            @Query("custid") String customId,
            @Query("itemdate") String itemDate,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    @GET("/epaper/mobimax/publication.php?type=store&store_id=104")
    Call<EpaperListResponse> getMainPaper(
            @Query("custid") String customId,
            @Query("itemdate") String itemDate,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    /**
     * Here the caller chooses the type value, passed as the category argument, which getEpaper and
     * getMainPaper fix in their paths, and it adds a lotid that those two do not send. The list
     * comes back in the same EpaperListResponse shape, so the same parsing code can serve all
     * three calls.
     */
    @GET("/epaper/mobimax/mobimax_edi.php")
    Call<EpaperListResponse> getResultsByCategory(
            @Query("type") String category,
            @Query("itemdate") String itemDate,
            @Query("custid") String customId,
            @Query("lotid") String lotId,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    //--- Search Category
    @GET("/epaper/e-commerce/api_v3/searchlist.php")
    Call<SearchCategoryResponse> initializeSearchList(
            @Query("phonemodel") String phoneModel
    );


    //--- Search Magazine
    @GET("/epaper/e-commerce/api_v3/searchmag.php")
    Call<SearchResultsResponse> magazineSearch(
            @Query("search") String keyword,
            @Query("searchFrom") String searchFrom,
            @Query("searchTo") String searchTo,
            @Query("custid") String custId,
            @Query("recordfrom") String recordFrom,
            @Query("recordto") String recordTo,
            @Query("lotid") String searchLotId,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("phonemodel") String phoneModel
    );

    //--- Get Subscription History
    @GET("/epaper/e-commerce/api_v3/subscriptionHistoryList.php")
    Call<EpaperListResponse> getSubscriptionHistory(
            @Query("id") String userId,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    //--- Get Content Data
    @GET("/epaper/e-commerce/api_v3/magazine_details.php?")
    Call<InteractionDetailsResponse> getCurrentEpaperData(
            @Query("magId") String magId
    );

    //--- Share URL
    @GET("/epaper/mobimax/reader/api/shareApi.php?")
    Call<ShareResponse> getShareURL(
            @Query("mag_id") String magId,
            @Query("cust_id") String customerId,
            @Query("mag_sku") String magSku,
            @Query("mag_page") String magpage,
            @Query("is_article") Boolean isArticle,
            @Query("article_id") String articleId,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    // Social Share

    @GET("/epaper/e-commerce/api_v3/socialshare.php")
    Call<SocialShareResponse> socialShare(
            @Query("magid") String magid,
            @Query("page") String page,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    // Purchase With Token
    @GET("/epaper/e-commerce/api_v3/usecopy.php")
    Call<PurchaseTokenResponse> purchaseUsingToken(
            @Query("custid") String customId,
            @Query("copydate") String purchaseDate,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    // Device Login Start
    @GET("/epaper/e-commerce/api_v3/addDeviceToken.php")
    Call<ResponseBody> addDeviceToken(
            @Query("devicetoken") String deviceToken,
            @Query("deviceType") String deviceType,
            @Query("deviceID") String deviceID,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    // Device Logout end
    @GET("/epaper/e-commerce/api_v3/deleteDeviceToken.php")
    Call<EpaperListResponse> deleteDeviceToken(
            @Query("devicetoken") String deviceToken,
            @Query("deviceType") String deviceType,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    // Auto Redirect
    @GET("/epaper/e-commerce/api_v3/autoRedirect.php")
    Call<EpaperListResponse> autoRedirect(
            @Query("custid") String custId,
            @Query("url") String appUrl,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel
    );

    //Device Check
    @GET("/epaper/e-commerce/api_v3/deviceCheck.php")
    Call<DeviceCheckResponse> checkDevice(
            @Query("custid") String custId,
            @Query("deviceid") String deviceID,
            @Query("type") String type,
            @Query("deviceType") String deviceType,
            @Query("deviceOS") String deviceOS,
            @Query("storeType") String storeType,
            @Query("appVersion") String appVersion,
            @Query("phonemodel") String phoneModel,
            @Query("is_test") Boolean isTest
            );

    // Dashboard
    @GET("/epaper/e-commerce/api_v3/dashboard_banner.php?limit=10")
    Call<DashboardResponse> getDashBoard();

    // Base Config
    @GET("/epaper/e-commerce/api_v3/base_config.php")
    Call<UrlBaseConfigResponse> getBaseConfiguration(
            @Query("app_version") int appVersion,
            @Query("app_os") String appOs
    );

}
