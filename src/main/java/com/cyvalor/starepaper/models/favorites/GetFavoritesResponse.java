/*
 * Gson target that maps a reply's "state" string and its "result" list of strings into private
 * fields.
 */
package com.cyvalor.starepaper.models.favorites;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetFavoritesResponse {

    @SerializedName("state")
    private String mFavorite;

    @SerializedName("result")
    private List<String> mResults;
}
