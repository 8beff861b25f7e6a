/*
 * Gson model for the JSON object under the "servers" key, holding a Staging and a Live entry;
 * either stays null when its key is absent from the payload.
 */
package com.cyvalor.starepaper.models.baseconfig;

import com.google.gson.annotations.SerializedName;

public class Servers{

	@SerializedName("staging")
	private Staging staging;

	@SerializedName("live")
	private Live live;

	public void setStaging(Staging staging){
		this.staging = staging;
	}

	public Staging getStaging(){
		return staging;
	}

	public void setLive(Live live){
		this.live = live;
	}

	public Live getLive(){
		return live;
	}

	@Override
 	public String toString(){
		return 
			"Servers{" + 
			"staging = '" + staging + '\'' + 
			",live = '" + live + '\'' + 
			"}";
		}
}
