/*
 * Represents one book or issue whose values live in an Android Bundle, where the public BOOK_*
 * constants serve as JSON keys, cursor column names and bundle keys alike. It can be built from a
 * parsed BooksItem, a JSON object, a database Cursor or an existing Bundle; the first two also
 * copy values into private fields, but every getter reads only from the bundle. A LotCategory link
 * is attached afterwards through setLotsCategory. Two helpers measure a directory tree and format
 * byte counts.
 */
package com.cyvalor.starepaper.models.newspaper;

import android.database.Cursor;
import android.os.Bundle;

import com.cyvalor.starepaper.models.epaper.BooksItem;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Lots {

    public static final String BOOK_ID = "id";
    private String id;
    public static final String BOOK_ARRANGEID = "arrangeid";
    private String arrangeid;
    public static final String BOOK_SKU_ID = "sku_id";
    private String sku_id;
    public static final String BOOK_TITLE = "title";
    private String title;
    public static final String BOOK_THUMBNAIL = "thumbnail";
    private String thumURL;
    public static final String BOOK_COVER = "cover";
    private String coversURL;
    public static final String BOOK_RELEASE_DATE = "item_date";
    private String releaseDate;
    public static final String BOOK_DATE = "date";
    private String date;
    public static final String BOOK_UPDATE = "updated";
    private String update;
    public static final String BOOK_PRICE = "price";
    private String price;
    public static final String BOOK_STATUS = "status";
    private String status;
    public static final String BOOK_ISSUES = "issues";
    private String issues;
    public static final String BOOK_EDITION_ID = "edicategory_id";
    private String edditionID;
    public static final String BOOK_LOT_ID = "lotcategory_id";
    private String lotID;
    public static final String BOOK_DESC = "desc";
    private String desc;
    public static final String BOOK_CONTENT = "content";
    private String content;
    public static final String BOOK_SIZE = "size";
    private String size;
    public static final String BOOK_PREVIEW_SIZE = "preview_size";
    private String previewSize;
    public static final String BOOK_CURRENT_DOWNLOAD_SIZE = "download_size";
    /**
     * Selection state is kept outside the bundle, so it is null until setChecked is called and
     * getLotsBundle does not carry it.
     */
    private Boolean isChecked;

    /**
     * Only the Cursor constructor fills both keys, and the FavoriteLots JSON constructor fills the
     * user id; for other lots their getters return null.
     */
    public static final String BOOK_FOR_USER = "userID";
    public static final String BOOK_SECTION_NAME = "section_name";

    public Boolean getChecked() {
        return isChecked;
    }

    public void setChecked(Boolean checked) {
        isChecked = checked;
    }

    /**
     * Protected so FavoriteLots can add its own keys after the superclass has filled it.
     */
    protected Bundle lotsBundle;
    private LotCategory lotCategory;

    /**
     * arrangeid, size and preview size are turned into text with String.valueOf so that every
     * bundle value is a String.
     */
    public Lots(BooksItem jsonResponce) {

        arrangeid = String.valueOf(jsonResponce.getArrangeid());
        id = jsonResponce.getId();
        sku_id = jsonResponce.getSkuId();
        title = jsonResponce.getTitle();
        thumURL = jsonResponce.getThumbnail();
        coversURL = jsonResponce.getCover();
        releaseDate = jsonResponce.getItemDate();
        date = jsonResponce.getDate();
        update = jsonResponce.getUpdated();
        price = jsonResponce.getPrice();
        status = jsonResponce.getStatus();
        issues = jsonResponce.getIssues();
        edditionID = jsonResponce.getEdicategoryId();
        lotID = jsonResponce.getLotcategoryId();
        desc = jsonResponce.getDesc();
        content = jsonResponce.getContent();
        size = String.valueOf(jsonResponce.getSize());
        previewSize = String.valueOf(jsonResponce.getPreviewSize());

        // The bundle mirrors the fields so the getters behave the same whichever constructor ran.
        lotsBundle = new Bundle();
        lotsBundle.putString(BOOK_ARRANGEID, arrangeid);
        lotsBundle.putString(BOOK_ID, id);
        lotsBundle.putString(BOOK_SKU_ID, sku_id);
        lotsBundle.putString(BOOK_TITLE, title);
        lotsBundle.putString(BOOK_THUMBNAIL, thumURL);
        lotsBundle.putString(BOOK_COVER, coversURL);
        lotsBundle.putString(BOOK_RELEASE_DATE, releaseDate);
        lotsBundle.putString(BOOK_DATE, date);
        lotsBundle.putString(BOOK_UPDATE, update);
        lotsBundle.putString(BOOK_PRICE, price);
        lotsBundle.putString(BOOK_STATUS, status);
        lotsBundle.putString(BOOK_ISSUES, issues);
        lotsBundle.putString(BOOK_EDITION_ID, edditionID);
        lotsBundle.putString(BOOK_LOT_ID, lotID);
        lotsBundle.putString(BOOK_DESC, desc);
        lotsBundle.putString(BOOK_CONTENT, content);
        lotsBundle.putString(BOOK_SIZE, size);
        lotsBundle.putString(BOOK_PREVIEW_SIZE, previewSize);

    }

    /**
     * arrangeid, edition id and lot category id fall back to "0" when absent; every other key is
     * required, and a missing one throws JSONException before the bundle is created, so no object
     * is returned.
     */
    public Lots(JSONObject jsonResponce) throws JSONException {


        arrangeid = jsonResponce.optString(BOOK_ARRANGEID, "0");
        id = jsonResponce.getString(BOOK_ID);
        sku_id = jsonResponce.getString(BOOK_SKU_ID);
        title = jsonResponce.getString(BOOK_TITLE);
        thumURL = jsonResponce.getString(BOOK_THUMBNAIL);
        coversURL = jsonResponce.getString(BOOK_COVER);
        releaseDate = jsonResponce.getString(BOOK_RELEASE_DATE);
        date = jsonResponce.getString(BOOK_DATE);
        update = jsonResponce.getString(BOOK_UPDATE);
        price = jsonResponce.getString(BOOK_PRICE);
        status = jsonResponce.getString(BOOK_STATUS);
        issues = jsonResponce.getString(BOOK_ISSUES);
        edditionID = jsonResponce.optString(BOOK_EDITION_ID, "0");
        lotID = jsonResponce.optString("lotcategory_id", "0");
        desc = jsonResponce.getString(BOOK_DESC);
        content = jsonResponce.getString(BOOK_CONTENT);
        size = jsonResponce.getString(BOOK_SIZE);
        previewSize = jsonResponce.getString(BOOK_PREVIEW_SIZE);


        lotsBundle = new Bundle();
        lotsBundle.putString(BOOK_ARRANGEID, arrangeid);
        lotsBundle.putString(BOOK_ID, id);
        lotsBundle.putString(BOOK_SKU_ID, sku_id);
        lotsBundle.putString(BOOK_TITLE, title);
        lotsBundle.putString(BOOK_THUMBNAIL, thumURL);
        lotsBundle.putString(BOOK_COVER, coversURL);
        lotsBundle.putString(BOOK_RELEASE_DATE, releaseDate);
        lotsBundle.putString(BOOK_DATE, date);
        lotsBundle.putString(BOOK_UPDATE, update);
        lotsBundle.putString(BOOK_PRICE, price);
        lotsBundle.putString(BOOK_STATUS, status);
        lotsBundle.putString(BOOK_ISSUES, issues);
        lotsBundle.putString(BOOK_EDITION_ID, edditionID);
        lotsBundle.putString(BOOK_LOT_ID, lotID);
        lotsBundle.putString(BOOK_DESC, desc);
        lotsBundle.putString(BOOK_CONTENT, content);
        lotsBundle.putString(BOOK_SIZE, size);
        lotsBundle.putString(BOOK_PREVIEW_SIZE, previewSize);

    }

    /**
     * Keeps the given bundle itself rather than a copy, so later changes made through either
     * reference are seen by both; the private fields stay null.
     */
    public Lots(Bundle lotsBundle) {
        this.lotsBundle = lotsBundle;
    }

    /**
     * Any exception, such as one caused by a column missing from the query, is caught and stops
     * the filling, so keys after that point stay absent and their getters return null.
     */
    public Lots(Cursor cursor) {
        lotsBundle = new Bundle();
        try {
            lotsBundle.putString(BOOK_ARRANGEID, cursor.getString(cursor.getColumnIndex(BOOK_ARRANGEID)));
            lotsBundle.putString(BOOK_ID, cursor.getString(cursor.getColumnIndex(BOOK_ID)));
            lotsBundle.putString(BOOK_SKU_ID, cursor.getString(cursor.getColumnIndex(BOOK_SKU_ID)));
            lotsBundle.putString(BOOK_TITLE, cursor.getString(cursor.getColumnIndex(BOOK_TITLE)));
            lotsBundle.putString(BOOK_THUMBNAIL, cursor.getString(cursor.getColumnIndex(BOOK_THUMBNAIL)));
            lotsBundle.putString(BOOK_COVER, cursor.getString(cursor.getColumnIndex(BOOK_COVER)));
            lotsBundle.putString(BOOK_RELEASE_DATE, cursor.getString(cursor.getColumnIndex(BOOK_RELEASE_DATE)));
            lotsBundle.putString(BOOK_DATE, cursor.getString(cursor.getColumnIndex(BOOK_DATE)));
            lotsBundle.putString(BOOK_UPDATE, cursor.getString(cursor.getColumnIndex(BOOK_UPDATE)));
            lotsBundle.putString(BOOK_PRICE, cursor.getString(cursor.getColumnIndex(BOOK_PRICE)));
            lotsBundle.putString(BOOK_STATUS, cursor.getString(cursor.getColumnIndex(BOOK_STATUS)));
            lotsBundle.putString(BOOK_ISSUES, cursor.getString(cursor.getColumnIndex(BOOK_ISSUES)));
            lotsBundle.putString(BOOK_EDITION_ID, cursor.getString(cursor.getColumnIndex(BOOK_EDITION_ID)));
            lotsBundle.putString(BOOK_LOT_ID, cursor.getString(cursor.getColumnIndex(BOOK_LOT_ID)));
            lotsBundle.putString(BOOK_DESC, cursor.getString(cursor.getColumnIndex(BOOK_DESC)));
            lotsBundle.putString(BOOK_CONTENT, cursor.getString(cursor.getColumnIndex(BOOK_CONTENT)));
            lotsBundle.putString(BOOK_SIZE, cursor.getString(cursor.getColumnIndex(BOOK_SIZE)));
            lotsBundle.putString(BOOK_PREVIEW_SIZE, cursor.getString(cursor.getColumnIndex(BOOK_PREVIEW_SIZE)));
            lotsBundle.putString(BOOK_FOR_USER, cursor.getString(cursor.getColumnIndex(BOOK_FOR_USER)));
            lotsBundle.putString(BOOK_SECTION_NAME, cursor.getString(cursor.getColumnIndex(BOOK_SECTION_NAME)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Getters read only the bundle, so they work for a Lots wrapped around a bundle or cursor even
     * though its private fields are null.
     */
    public String getUserIDForThisLot() {
        return lotsBundle.getString(BOOK_FOR_USER);
    }

    public String getArrangeid() {
        return lotsBundle.getString(BOOK_ARRANGEID);
    }

    public String getDate() {
        return lotsBundle.getString(BOOK_DATE);
    }

    public String getTitle() {
        return lotsBundle.getString(BOOK_TITLE);
    }

    public String getPrice() {
        return lotsBundle.getString(BOOK_PRICE);
    }

    public String getID() {
        return lotsBundle.getString(BOOK_ID);
    }

    public String getEdditionID() {
        return lotsBundle.getString(BOOK_EDITION_ID);
    }

    public String getLotCatogoryID() {
        return lotsBundle.getString(BOOK_LOT_ID);
    }

    public String getSKU() {
        return lotsBundle.getString(BOOK_SKU_ID);
    }

    /**
     * With fromLocal the stored value is returned unchanged; otherwise baseURL is prefixed by
     * plain concatenation, e.g. base "files/" and thumbnail "t/1.jpg" give "files/t/1.jpg", so the
     * caller must supply any separator.
     */
    public String getThumbnailURL(boolean fromLocal, String baseURL) {
        if (fromLocal) {
            return lotsBundle.getString(BOOK_THUMBNAIL);
        }
        return baseURL + lotsBundle.getString(BOOK_THUMBNAIL);
    }

    /**
     * Same rule as getThumbnailURL, applied to the cover key.
     */
    public String getCoverURL(boolean fromLocal, String baseURL) {
        if (fromLocal) {
            return lotsBundle.getString(BOOK_COVER);
        }
        return baseURL + lotsBundle.getString(BOOK_COVER);
    }

    public String getUpdateDate() {
        return lotsBundle.getString(BOOK_UPDATE);
    }

    public String getDesc() {
        return lotsBundle.getString(BOOK_DESC);
    }

    public String getReleaseDate() {
        return lotsBundle.getString(BOOK_RELEASE_DATE);
    }

    public String getStatus() {
        return lotsBundle.getString(BOOK_STATUS);
    }

    public String getIssues() {
        return lotsBundle.getString(BOOK_ISSUES);
    }

    public String getContent() {
        return lotsBundle.getString(BOOK_CONTENT);
    }

    public String getTotalFileSize() {
        return lotsBundle.getString(BOOK_SIZE);
    }

    public String getPreviewFileSize() {
        return lotsBundle.getString(BOOK_PREVIEW_SIZE);
    }

    public String getSectionName() {
        return lotsBundle.getString(BOOK_SECTION_NAME);
    }

    public Bundle getLotsBundle() {
        return lotsBundle;
    }

    /**
     * Called by LotCategory when it claims this lot; a later category that claims the same lot
     * replaces the link.
     */
    public void setLotsCategory(LotCategory lotCategory) {
        this.lotCategory = lotCategory;
    }

    public LotCategory getLotsCategory() {
        return lotCategory;
    }

    /**
     * Sums file lengths in bytes under dir, recursing into subdirectories; a dir that does not
     * exist counts as 0.
     */
    private static long dirSize(File dir) {

        long result = 0;
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory()) {
                    result += dirSize(fileList[i]);
                }
                else {
                    // Sum the file size in bytes
                    result += fileList[i].length();
                }
            }
            return result; // return the file size
        }
        return 0;
    }

    /**
     * Formats a byte count to one decimal: si uses powers of 1000 with k/M/G prefixes, otherwise
     * powers of 1024 with Ki/Mi prefixes.
     */
    public String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Values below one unit are printed as whole bytes, e.g. 999 with si gives "999 B".
        if (bytes < unit) return bytes + " B";
        // exp is the largest power of unit not above bytes: 1536 in binary units gives
        // log(1536)/log(1024) ≈ 1.06, so exp is 1.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // exp-1 indexes the prefix letters, so exp 1 picks K and the binary suffix turns it into
        // Ki.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        // 1536 / 1024^1 = 1.5, giving "1.5 KiB"; the decimal separator follows the default locale.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

}
