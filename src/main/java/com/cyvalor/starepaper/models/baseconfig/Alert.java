package com.cyvalor.starepaper.models.baseconfig;

import com.google.gson.annotations.SerializedName;

/**
 * Start-up alert of the config reply. The splash screen switches on the id: 1 message then
 * main screen, 2 message then close, 3 message then open redirect_url, 4 message then store
 * listing, 5 straight to the main screen; any other id keeps the splash showing.
 */
public class Alert{

	/**
	 * An absent key reads 0, which the splash treats as "stay here".
	 */
	@SerializedName("id")
	private int id;

	@SerializedName("message")
	private String message;

	/**
	 * Only read for id 3, where it is parsed as the URI to open.
	 */
	@SerializedName("redirect_url")
	private String redirectUrl;

	public void setId(int id){
		this.id = id;
	}

	public int getId(){
		return id;
	}

	public void setMessage(String message){
		this.message = message;
	}

	public String getMessage(){
		return message;
	}

	public void setRedirectUrl(String redirectUrl){
		this.redirectUrl = redirectUrl;
	}

	public String getRedirectUrl(){
		return redirectUrl;
	}

	@Override
 	public String toString(){
		return 
			"Alert{" + 
			"id = '" + id + '\'' + 
			",message = '" + message + '\'' + 
			",redirect_url = '" + redirectUrl + '\'' + 
			"}";
		}
}
