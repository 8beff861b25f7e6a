/*
 * Gson model for one entry of the SectionCategory array in the epaper list reply, with five String
 * fields read by the keys in their annotations and shown by toString.
 */
package com.cyvalor.starepaper.models.epaper;

import com.google.gson.annotations.SerializedName;

public class SectionCategoryItem{

	@SerializedName("name")
	private String name;

	@SerializedName("parentCat")
	private String parentCat;

	/**
	 * id is text; Gson stores a JSON number here as its string form, so 5 arrives as "5".
	 */
	@SerializedName("id")
	private String id;

	@SerializedName("parentcat_id")
	private String parentcatId;

	@SerializedName("translate")
	private String translate;

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public void setParentCat(String parentCat){
		this.parentCat = parentCat;
	}

	public String getParentCat(){
		return parentCat;
	}

	public void setId(String id){
		this.id = id;
	}

	public String getId(){
		return id;
	}

	public void setParentcatId(String parentcatId){
		this.parentcatId = parentcatId;
	}

	public String getParentcatId(){
		return parentcatId;
	}

	public void setTranslate(String translate){
		this.translate = translate;
	}

	public String getTranslate(){
		return translate;
	}

	/**
	 * Quotes each value for logging; a null field prints as null.
	 */
	@Override
 	public String toString(){
		return 
			"SectionCategoryItem{" + 
			"name = '" + name + '\'' + 
			",parentCat = '" + parentCat + '\'' + 
			",id = '" + id + '\'' + 
			",parentcat_id = '" + parentcatId + '\'' + 
			",translate = '" + translate + '\'' + 
			"}";
		}
}
