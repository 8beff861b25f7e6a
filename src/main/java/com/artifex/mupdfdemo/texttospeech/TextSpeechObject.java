/*
 * Holds one article (text, title, subtitle, image, caption, link, date and page) and lets it
 * travel between components as a Parcelable. Fields are set only by the constructors and never
 * change afterwards. Parcel reading and writing must keep the same field order.
 */
package com.artifex.mupdfdemo.texttospeech;

import android.os.Parcel;
import android.os.Parcelable;

public class TextSpeechObject implements Parcelable {
    /**
     * Required by Parcelable; it rebuilds each instance through the private Parcel constructor.
     */
    public static final Parcelable.Creator<TextSpeechObject> CREATOR = new Parcelable.Creator<TextSpeechObject>() {
        public TextSpeechObject createFromParcel(Parcel data) {
            return new TextSpeechObject(data);
        }

        public TextSpeechObject[] newArray(int size) {
            return new TextSpeechObject[size];
        }
    };

    private String image;
    private String message;
    private int page;
    private String title;
    private String sub;
    private String url;
    private String date;
    private String caption;
    private String mInteractiveId;

    /**
     * Note the argument order: title comes first and page last, which differs from the field
     * layout.
     */
    public TextSpeechObject(String title, String sub, String image, String caption, String message, String url, String date, int page) {
        this.caption = caption;
        this.date = date;
        this.image = image;
        this.message = message;
        this.page = page;
        this.title = title;
        this.sub = sub;
        this.url = url;

    }

    /**
     * Same as the eight-argument constructor, plus an interactive id that getInteractiveId
     * returns.
     */
    public TextSpeechObject(String mInteractiveId, String title, String sub, String image, String caption, String message, String url, String date, int page) {
        this.mInteractiveId = mInteractiveId;
        this.caption = caption;
        this.date = date;
        this.image = image;
        this.message = message;
        this.page = page;
        this.title = title;
        this.sub = sub;
        this.url = url;

    }
    public String getUrl(){return url;}

    public String getTitle(){return title;}

    public String getSub(){return sub;}

    public String getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }

    public int getPage() {
        return page;
    }

    public String getDate() {
        return date;
    }

    public String getArticleCaption() {
        return caption;
    }

    public String getInteractiveId() {
        return mInteractiveId;
    }

    /**
     * Reads values in the exact order writeToParcel writes them: image, message, title, sub, url,
     * page, date, caption. Changing the order on one side shifts every later value.
     */
    private TextSpeechObject(Parcel p) {
        image = p.readString();
        message = p.readString();
        title = p.readString();
        sub = p.readString();
        url = p.readString();
        page = p.readInt();
        date = p.readString();
        caption = p.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(message);
        dest.writeString(title);
        dest.writeString(sub);
        dest.writeString(url);
        dest.writeInt(page);
        dest.writeString(date);
        dest.writeString(caption);
    }
}
