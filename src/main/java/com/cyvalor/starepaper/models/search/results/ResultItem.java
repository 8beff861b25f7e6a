/*
 * Holds one search result mapped by Gson from JSON, with a plain getter and setter for each value.
 * SerializedName ties the snake_case JSON keys to the fields, so a field can be renamed freely,
 * but changing an annotation value changes which key is read. Absent keys leave their fields null.
 */
package com.cyvalor.starepaper.models.search.results;

import com.google.gson.annotations.SerializedName;

public class ResultItem{

	@SerializedName("mag_id")
	private String magId;

	@SerializedName("mag_image")
	private String magImage;

	@SerializedName("mag_date")
	private String magDate;

	@SerializedName("mag_name")
	private String magName;

	/**
	 * Numeric-looking values such as the page arrive as strings and are not parsed here.
	 */
	@SerializedName("page")
	private String page;

	@SerializedName("subscription")
	private String subscription;

	@SerializedName("mag_thumbnail")
	private String magThumbnail;

	@SerializedName("content")
	private String content;

	public void setMagId(String magId){
		this.magId = magId;
	}

	public String getMagId(){
		return magId;
	}

	public void setMagImage(String magImage){
		this.magImage = magImage;
	}

	public String getMagImage(){
		return magImage;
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

	public void setPage(String page){
		this.page = page;
	}

	public String getPage(){
		return page;
	}

	public void setSubscription(String subscription){
		this.subscription = subscription;
	}

	public String getSubscription(){
		return subscription;
	}

	public void setMagThumbnail(String magThumbnail){
		this.magThumbnail = magThumbnail;
	}

	public String getMagThumbnail(){
		return magThumbnail;
	}

	public void setContent(String content){
		this.content = content;
	}

	public String getContent(){
		return content;
	}

	/**
	 * Prints every field under its JSON key name rather than its field name, each value in single
	 * quotes; null fields print as null.
	 */
	@Override
	public String toString(){
		return
				"ResultItem{" + 
						"mag_id = '" + magId + '\'' + 
						",mag_image = '" + magImage + '\'' + 
						",mag_date = '" + magDate + '\'' + 
						",mag_name = '" + magName + '\'' + 
						",page = '" + page + '\'' + 
						",subscription = '" + subscription + '\'' + 
						",mag_thumbnail = '" + magThumbnail + '\'' + 
						",content = '" + content + '\'' + 
						"}";
		}
}
