package com.cyvalor.starepaper.models.epaper;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of mobileCat: the top-level catalogue an edition names in its own mobileCat.
 */
public class MobileCatItem{

	@SerializedName("name")
	private String name;

	@SerializedName("id")
	private String id;

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public void setId(String id){
		this.id = id;
	}

	public String getId(){
		return id;
	}

	@Override
 	public String toString(){
		return 
			"MobileCatItem{" + 
			"name = '" + name + '\'' + 
			",id = '" + id + '\'' + 
			"}";
		}
}
