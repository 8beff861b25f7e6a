package com.cyvalor.starepaper.models.share;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a share reply: the address of the shared page.
 */
public class Data{

	@SerializedName("url")
	private String url;

	public void setUrl(String url){
		this.url = url;
	}

	public String getUrl(){
		return url;
	}

	@Override
 	public String toString(){
		return 
			"Data{" + 
			"url = '" + url + '\'' + 
			"}";
		}
}
