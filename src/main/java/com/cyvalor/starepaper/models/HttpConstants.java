/*
 * Gathers string constants for talking to the newsstand server: two base addresses, a few key
 * names and endpoint paths. Each URL_ path is built at class load by prefixing BASE_FOLDER. The
 * paths carry no host, so the caller must join them with a base address. Some paths already carry
 * a fixed query, others end in "?" so parameters can be appended, and one is a format string.
 */
package com.cyvalor.starepaper.models;

public class HttpConstants {

    /**
     * epaper password
     */
    public static final String EPAPER_PWD = "EPAPER_PASSWORD_PLACEHOLDER";
    public static final String PREF_LIVE = "prefLive";
    public static final String PREF_STAGING = "prefStaging";
    public static final String PREF_MAIN_BASE = "mainBaseUrl";
    public static final String PREF_AUTHORIZATION = "authbearer";
    /**
     * The live and staging base addresses hold the same value, so switching between them changes
     * nothing until one of them is edited.
     */
    public static final String BASE_LIVE = "https://newsstand.example/";
    public static final String BASE_STAGING = "https://newsstand.example/";
    /**
     * Being private, BASE_FOLDER reaches callers only through the URL_ constants, and changing it
     * moves every endpoint at once.
     */
    private static final String BASE_FOLDER = "/epaper/";

    /**
     * The type and store parameters are fixed in these two paths, so these requests cannot vary
     * them.
     */
    public static final String URL_GET_MAIN_PAPER = BASE_FOLDER + "mobimax/publication.php?type=store&store_id=104";
    public static final String URL_GET_EPAPER = BASE_FOLDER + "mobimax/mobimax_ver.php?type=store&store_id=104";
    public static final String URL_BASE_CONFIG = BASE_FOLDER + "e-commerce/api_v3/base_config.php";
    public static final String URL_GET_DASHBOARD = BASE_FOLDER + "e-commerce/api_v3/dashboard_banner.php?limit=10";
    public static final String URL_LOGIN = BASE_FOLDER + "e-commerce/api_v3/login.php";
    public static final String URL_CHECK_DEVICE = BASE_FOLDER + "e-commerce/api_v3/deviceCheck.php";
    public static final String URL_ADD_DEVICE_TOKEN = BASE_FOLDER + "e-commerce/api_v3/addDeviceToken.php";
    /**
     * The trailing "?" means the caller appends the query string directly after it, for example
     * "a=1&b=2".
     */
    public static final String URL_GET_MAGAZINE = BASE_FOLDER + "e-commerce/api_v3/magazine_details.php?";
    public static final String URL_SEARCH_BY_CATEGORY = BASE_FOLDER + "mobimax/mobimax_edi.php";
    public static final String URL_SEARCH_MAGAZINE = BASE_FOLDER + "e-commerce/api_v3/searchmag.php";
    public static final String URL_INIT_SEARCH_LIST = BASE_FOLDER + "e-commerce/api_v3/searchlist.php";
    public static final String URL_ADD_FAVORITE = BASE_FOLDER + "e-commerce/api_v3/addFav.php";
    public static final String URL_CHANGE_PASSWORD = BASE_FOLDER + "e-commerce/api_v3/changePass.php?";
    public static final String URL_FORGOT_PASSWORD = BASE_FOLDER + "e-commerce/api_v3/forgetPass.php";
    public static final String URL_DELETE_FAVORITE = BASE_FOLDER + "e-commerce/api_v3/delFav.php";
    /**
     * Format this with the customer id: String.format(URL_GET_CURRENT_TOKEN, "42") yields
     * "/epaper/e-commerce/api_v3/copycount.php?custid=42".
     */
    public static final String URL_GET_CURRENT_TOKEN = BASE_FOLDER + "e-commerce/api_v3/copycount.php?custid=%s";
    public static final String URL_PURCHASE_TOKEN = BASE_FOLDER + "e-commerce/api_v3/usecopy.php";
    public static final String URL_LOGOUT = BASE_FOLDER + "e-commerce/api_v3/logout.php";
    public static final String URL_EDIT_PROFILE = BASE_FOLDER + "e-commerce/api_v3/editprofile.php?";
    public static final String URL_REGISTER = BASE_FOLDER + "e-commerce/api_v3/register.php";
    public static final String URL_UPLOAD_IMAGE = BASE_FOLDER + "mobimax/bucket/uploadProfileImage.php?";
    public static final String URL_SOCIAL_SHARE = BASE_FOLDER + "e-commerce/api_v3/socialshare.php";
    public static final String URL_SHARE_PAGE = BASE_FOLDER + "mobimax/reader/api/shareApi.php?";
}
