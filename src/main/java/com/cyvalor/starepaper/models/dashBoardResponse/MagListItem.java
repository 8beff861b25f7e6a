/*
 * Gson model for one entry of the dashboard's mag_list: every field is a String copied from the
 * JSON key in its annotation, so dates and ids arrive as text with no parsing here.
 */
package com.cyvalor.starepaper.models.dashBoardResponse;

import com.google.gson.annotations.SerializedName;

public class MagListItem{

	/**
	 * Kept as a String, unlike the int mag_id on Data; Gson also writes a JSON number into this
	 * field as its text form.
	 */
	@SerializedName("mag_id")
	private String magId;

	@SerializedName("mag_date")
	private String magDate;

	@SerializedName("mag_name")
	private String magName;

	@SerializedName("mag_thumbnail")
	private String magThumbnail;

	@SerializedName("publish_date")
	private String publishDate;

	@SerializedName("subscription")
	private String subscription;

	public void setMagId(String magId){
		this.magId = magId;
	}

	public String getMagId(){
		return magId;
	}

	public void setMagDate(String magDate){
		this.magDate = magDate;
	}

	public String getMagDate(){
		return magDate;
	}

	public void setMagName(String magName){
		this.magName = magName;
	}

	public String getMagName(){
		return magName;
	}

	public void setMagThumbnail(String magThumbnail){
		this.magThumbnail = magThumbnail;
	}

	public String getMagThumbnail(){
		return magThumbnail;
	}

	public void setPublishDate(String publishDate){
		this.publishDate = publishDate;
	}

	public String getPublishDate(){
		return publishDate;
	}

	public void setSubscription(String subscription){
		this.subscription = subscription;
	}

	public String getSubscription(){
		return subscription;
	}

	/**
	 * Builds a debug string with the values quoted; null fields print as null.
	 */
	@Override
 	public String toString(){
		return 
			"MagListItem{" + 
			"mag_id = '" + magId + '\'' + 
			",mag_date = '" + magDate + '\'' + 
			",mag_name = '" + magName + '\'' + 
			",mag_thumbnail = '" + magThumbnail + '\'' + 
			",publish_date = '" + publishDate + '\'' + 
			"}";
		}
}
