/*
 * Holds one interactive region of a page: two corner points, a type string, an open-in-browser
 * flag and values read from a Bundle. The constructor fills the points, type, URL, email subject,
 * autoplay and loop flags from its arguments. setInteractiveData reads those same Bundle values
 * again plus the six article strings, so the article getters return null until it has been called.
 * The Bundle itself is kept by reference and handed back by getInteractiveData, and plain setters
 * change the points, type, button source and interaction id afterwards.
 */
package com.artifex.mupdfdemo.custom;

import android.os.Bundle;

public class InteractiveData {
    public static final String INTER_URL_KEY = "interUrl";
    public static final String INTER_EMAIL_SUBJECT_KEY = "interEmailSubject";
    public static final String INTER_AUTO_PLAY = "interAutoPlay";
    /**
     * The key doubles as the value that turns the loop flag on.
     */
    public static final String INTER_LOOP = "loop";
    /**
     * Same text as the literal that setOpenInBrowser compares against.
     */
    public static final String INTER_OPEN_IN_BLANK = "_blank";

    /**
     * These six keys are read only by setInteractiveData, never by the constructor.
     */
    public static final String INTER_ARTICLE_IMAGE = "article_image";
    public static final String INTER_ARTICLE_SHAREURL = "article_shareurl";
    public static final String INTER_ARTICLE_TEXT = "article_text";
    public static final String INTER_ARTICLE_SUB = "article_sub";
    public static final String INTER_ARTICLE_TITLE = "article_title";
    public static final String INTER_ARTICLE_CAPTION = "article_caption";

    private String articleImage;
    private String articleShareUrl;
    private String articleText;
    private String articleSub;
    private String articleTitle;
    private String articleCaption;

    private int interX1; // FIRST POINT X
    private int interY1; //FIRST POINT Y
    /**
     * Second corner; nothing here orders the two points, so X2 may be smaller than X1.
     */
    private int interX2;
    private int interY2;
    private String interType;
    private String interUrl;
    private String interEmailSubject;
    private String buttonSource;
    /**
     * True only when the target passed to setOpenInBrowser is exactly "_blank".
     */
    private boolean openInBrowser = false;
    public String interactionId = "";
    private boolean interAutoPlay = false;
    private boolean loop = false;

    /**
     * The Bundle last given to the constructor or setInteractiveData; stays null after the
     * no-argument constructor or a null data argument.
     */
    private Bundle interactiveData;

    /**
     * Leaves coordinates at 0, strings null, flags false and interactionId empty; target and
     * Bundle values must then come from the setters.
     */
    public InteractiveData(){

    }

    /**
     * A null data leaves URL, subject and both flags at their defaults, but target must be
     * non-null because setOpenInBrowser calls equals on it.
     */
    public InteractiveData(int interX1, int interY1, int interX2, int interY2, String interType, String target, Bundle data) {
        this.interX1 = interX1;
        this.interY1 = interY1;
        this.interX2 = interX2;
        this.interY2 = interY2;
        this.interType = interType;

        if(data != null){
            this.interUrl = data.getString(INTER_URL_KEY);
            this.interEmailSubject = data.getString(INTER_EMAIL_SUBJECT_KEY);
            // True only when the key exists with the exact, case-sensitive value "autoplay": a
            // missing key, a null value or "Autoplay" all give false.
            this.interAutoPlay = data.containsKey(INTER_AUTO_PLAY) ? (data.getString(INTER_AUTO_PLAY) != null ? data.getString(INTER_AUTO_PLAY).equals("autoplay") : false) : false;
            // Same rule as autoplay, with "loop" as the required value.
            this.loop = data.containsKey(INTER_LOOP) ? (data.getString(INTER_LOOP) != null ? data.getString(INTER_LOOP).equals("loop") : false) : false;
            this.interactiveData = data;
        }
        // Runs whether or not data was null, so the flag always reflects target.
        setOpenInBrowser(target);
    }

    /**
     * This may be blank
     * */
    public void setInteractionId(String id) {
        interactionId = id;
    }

    public String getArticleText(){
        return articleText;
    }

    public String getArticleSub(){
        return articleSub;
    }

    public String getArticleShareUrl(){
        return articleShareUrl;
    }

    public String getArticleTitle(){
        return articleTitle;
    }

    public String getArticleImage(){
        return articleImage;
    }


    public String getArticleCaption(){
        return articleCaption;
    }


    public int getInterX1(){
        return interX1;
    }

    public void setInterX1(int interX1){
        this.interX1 = interX1;
    }

    public int getInterY1(){
        return interY1;
    }

    public void setInterY1(int interY1){
        this.interY1 = interY1;
    }

    public int getInterX2(){
        return interX2;
    }

    public void setInterX2(int interX2){
        this.interX2 = interX2;
    }

    public int getInterY2(){
        return interY2;
    }

    public void setInterY2(int interY2){
        this.interY2 = interY2;
    }

    public void setButtonSource(String source) {
        this.buttonSource = source;
    }

    public String getButtonSource() {
        return this.buttonSource;
    }

    public String getInterType(){
        return interType;
    }

    public void setInterType(String interType){
        this.interType = interType;
    }

    public String getInterUrl(){
        return interUrl;
    }

    public String getInterEmailSubject() {
        return interEmailSubject;
    }

    public boolean getIsAutoPlay(){
        return interAutoPlay;
    }

    public boolean getIsLoop(){
        return loop;
    }


    public Bundle getInteractiveData() {
        return interactiveData;
    }

    /**
     * Exact match only: "_blank" gives true, while "_self" or "" gives false.
     */
    public void setOpenInBrowser(String src) {
        this.openInBrowser = src.equals("_blank");
    }

    public boolean getOpenInBrowser() {
        return this.openInBrowser;
    }

    /**
     * Unlike the constructor there is no null check on data; every key absent from data sets its
     * field to null or false, overwriting earlier values, while the points, type and
     * open-in-browser flag stay as they were.
     */
    public void setInteractiveData(Bundle data) {
        this.interUrl = data.getString(INTER_URL_KEY);
        this.interEmailSubject = data.getString(INTER_EMAIL_SUBJECT_KEY);
        this.interAutoPlay = data.containsKey(INTER_AUTO_PLAY) ? (data.getString(INTER_AUTO_PLAY) != null ? data.getString(INTER_AUTO_PLAY).equals("autoplay") : false) : false;
        this.loop = data.containsKey(INTER_LOOP) ? (data.getString(INTER_LOOP) != null ? data.getString(INTER_LOOP).equals("loop") : false) : false;
        this.articleImage = data.getString(INTER_ARTICLE_IMAGE);
        this.articleShareUrl = data.getString(INTER_ARTICLE_SHAREURL);
        this.articleText = data.getString(INTER_ARTICLE_TEXT);
        this.articleSub = data.getString(INTER_ARTICLE_SUB);
        this.articleTitle = data.getString(INTER_ARTICLE_TITLE);
        this.articleCaption = data.getString(INTER_ARTICLE_CAPTION);

        this.interactiveData = data;
    }
}
