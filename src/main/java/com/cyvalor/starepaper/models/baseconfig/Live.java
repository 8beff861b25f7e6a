package com.cyvalor.starepaper.models.baseconfig;

import com.google.gson.annotations.SerializedName;

/**
 * Live server entry of the config's "servers" object. The URL may lack the trailing slash;
 * the splash screen adds one before storing it.
 */
public class Live{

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
			"Live{" + 
			"base_url = '" + baseUrl + '\'' + 
			"}";
		}
}
