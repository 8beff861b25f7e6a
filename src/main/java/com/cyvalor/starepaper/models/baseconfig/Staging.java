package com.cyvalor.starepaper.models.baseconfig;

import com.google.gson.annotations.SerializedName;

/**
 * Staging server entry of the config's "servers" object, read after one failed attempt with
 * the live URL. The URL may lack the trailing slash; the splash screen adds one.
 */
public class Staging{

	@SerializedName("base_url")
	private String baseUrl;

	public void setBaseUrl(String baseUrl){
		this.baseUrl = baseUrl;
	}

	public String getBaseUrl(){
		return baseUrl;
	}

	@Override
 	public String toString(){
		return 
			"Staging{" + 
			"base_url = '" + baseUrl + '\'' + 
			"}";
		}
}
