/*
 * Holds one search hit as eight strings, filled either from a parsed ResultItem model or straight
 * from a JSONObject whose key names are the MAG_* constants. The adapter reads the date, name,
 * page, content and thumbnail through the getters, and getSubscription turns the subscription text
 * into a flag.
 */
package com.cyvalor.starepaper.store;

import com.cyvalor.starepaper.models.search.results.ResultItem;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultObject {

    public static final String MAG_ID = "mag_id";
    public static final String MAG_NAME = "mag_name";
    public static final String MAG_IMAGE = "mag_image";
    public static final String MAG_THUMB = "mag_thumbnail";
    public static final String MAG_DATE = "mag_date";
    public static final String MAG_PAGE = "page";
    public static final String MAG_CONTENT = "content";
    public static final String MAG_SUB = "subscription";

    /**
     * This is not a key: it is the value the subscription field is compared against in
     * getSubscription.
     */
    public static final String MAG_CAN_DOWNLOAD = "true";

    private String mag_id;
    private String mag_name;
    private String mag_image;
    private String mag_thumbnail;
    private String mag_date;
    private String page;
    private String content;
    private String subscription;



    /*constructor*/
    public SearchResultObject(ResultItem item)
    {
        this.mag_id = item.getMagId();
        this.mag_name = item.getMagName();
        this.mag_image = item.getMagImage();
        this.mag_thumbnail = item.getMagThumbnail();
        this.mag_date = item.getMagDate();
        this.page = item.getPage();
        this.content = item.getContent();
        this.subscription = item.getSubscription();
    }

    
    /**
     * Every key is read with getString, so a missing key throws JSONException and stops
     * construction, while a non-string value such as a page number 12 is coerced to the text "12".
     */
    public SearchResultObject(JSONObject j) throws JSONException
    {
        this.mag_id = j.getString(MAG_ID);
        this.mag_name = j.getString(MAG_NAME);
        this.mag_image = j.getString(MAG_IMAGE);
        this.mag_thumbnail = j.getString(MAG_THUMB);
        this.mag_date = j.getString(MAG_DATE);
        this.page = j.getString(MAG_PAGE);
        this.content = j.getString(MAG_CONTENT);
        this.subscription = j.getString(MAG_SUB);
    }


    /* Getter */
    public String getMag_date() {
        return mag_date;
    }

    public String getMag_id() {
        return mag_id;
    }

    public String getMag_image() {
        return mag_image;
    }

    public String getMag_thumbnail() {
        return mag_thumbnail;
    }

    public String getMag_name() {
        return mag_name;
    }

    public String getContent() {
        return content;
    }

    public String getPage(){ return page;}

    /**
     * Returns true only for the exact, case-sensitive text "true"; "TRUE", "1" or "false" all give
     * false.
     */
    public boolean getSubscription(){ return subscription.equals(MAG_CAN_DOWNLOAD);}
}
