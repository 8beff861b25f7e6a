package com.cyvalor.starepaper.models.epaper;

import com.google.gson.annotations.SerializedName;

/**
 * Catalogue version. JsonDownloader's cache reads the same "current" key to ask the server
 * whether a cached copy is still current.
 */
public class Version{

	@SerializedName("current")
	private String current;

	public void setCurrent(String current){
		this.current = current;
	}

	public String getCurrent(){
		return current;
	}

	@Override
 	public String toString(){
		return 
			"Version{" + 
			"current = '" + current + '\'' + 
			"}";
		}
}
