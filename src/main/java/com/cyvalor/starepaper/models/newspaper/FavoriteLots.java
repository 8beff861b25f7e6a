/*
 * Extends Lots with a favourite page number and an offline flag, adding the page and, when built
 * from JSON, the owning user id to the inherited bundle.
 */
package com.cyvalor.starepaper.models.newspaper;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteLots extends Lots {

    private boolean isOffline = false;
    private String page;
    public static final String FAV_BOOK_PAGE = "page";

    public FavoriteLots(JSONObject jsonResponce, String UserID) throws JSONException {
        super(jsonResponce);
        page = jsonResponce.getString("page");

        lotsBundle.putString(BOOK_FOR_USER, UserID);
        lotsBundle.putString(FAV_BOOK_PAGE, page);
    }

    public FavoriteLots(Cursor cursor) {
        super(cursor);
        page = cursor.getString(cursor.getColumnIndex(FAV_BOOK_PAGE));

        // Builds a relative thumbnail path from the book id and page, e.g. id "42" and page "3"
        // give "draft/42/pages/large/3.JPG", replacing the thumbnail the superclass read.
        String thumbnailURL = String.format("draft/%s/pages/large/%s.JPG", cursor.getString(cursor.getColumnIndex(BOOK_ID)), page);

        lotsBundle.putString(BOOK_THUMBNAIL, thumbnailURL);
        lotsBundle.putString(FAV_BOOK_PAGE, page);
    }

    public void setOffline(boolean offline){
        isOffline = offline;
    }

    public boolean getIsOffline(){
        return isOffline;
    }
    public String getPage(){
        return page;
    }

}
