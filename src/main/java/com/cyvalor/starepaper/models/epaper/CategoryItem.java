/*
 * Gson fills one id/name pair from the JSON keys id and name; MobileCatItem and SortItem extend it
 * unchanged, so a field added here reaches both lists.
 */
package com.cyvalor.starepaper.models.epaper;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the category list, by id and name.
 */
public class CategoryItem{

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
			"CategoryItem{" + 
			"name = '" + name + '\'' + 
			",id = '" + id + '\'' + 
			"}";
		}
}
