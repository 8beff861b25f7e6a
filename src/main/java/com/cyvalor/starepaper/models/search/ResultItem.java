package com.cyvalor.starepaper.models.search;

import com.google.gson.annotations.SerializedName;

/**
 * One section of the searchlist reply: its id and its display name. The store and the search
 * screen use the id as the lot id of their requests.
 */
public class ResultItem{

	@SerializedName("id")
	private String id;

	@SerializedName("name")
	private String name;

	public void setId(String id){
		this.id = id;
	}

	public String getId(){
		return id;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	@Override
 	public String toString(){
		return 
			"ResultItem{" + 
			"id = '" + id + '\'' + 
			",name = '" + name + '\'' + 
			"}";
		}
}
