package com.cyvalor.starepaper.models.epaper;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the sort list: a sort order the server offers, by id and name.
 */
public class SortItem{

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
			"SortItem{" + 
			"name = '" + name + '\'' + 
			",id = '" + id + '\'' + 
			"}";
		}
}
