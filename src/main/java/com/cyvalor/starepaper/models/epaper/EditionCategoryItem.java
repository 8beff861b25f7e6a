/*
 * Gson model for one entry of the EditionCategory array in the epaper list reply, mapping nine
 * JSON keys onto fields; all are Strings apart from mobileCat, and toString prints every field for
 * logging.
 */
package com.cyvalor.starepaper.models.epaper;

import com.google.gson.annotations.SerializedName;

public class EditionCategoryItem{

	/**
	 * An int here, while the same mobileCat key at the top level of EpaperListResponse holds a
	 * list; a missing key leaves 0 and a non-numeric value stops parsing.
	 */
	@SerializedName("mobileCat")
	private int mobileCat;

	@SerializedName("night")
	private String night;

	@SerializedName("name")
	private String name;

	/**
	 * Two separate keys, parentCat and parentcat_id, are read into distinct fields; Gson matches
	 * key case exactly, so neither fills the other.
	 */
	@SerializedName("parentCat")
	private String parentCat;

	@SerializedName("id")
	private String id;

	@SerializedName("parentcat_id")
	private String parentcatId;

	@SerializedName("subscription")
	private String subscription;

	/**
	 * Held as text; Gson also copies a JSON number or boolean here as its text form.
	 */
	@SerializedName("isnation")
	private String isnation;

	@SerializedName("translate")
	private String translate;

	public void setMobileCat(int mobileCat){
		this.mobileCat = mobileCat;
	}

	public int getMobileCat(){
		return mobileCat;
	}

	public void setNight(String night){
		this.night = night;
	}

	public String getNight(){
		return night;
	}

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

	public void setSubscription(String subscription){
		this.subscription = subscription;
	}

	public String getSubscription(){
		return subscription;
	}

	public void setIsnation(String isnation){
		this.isnation = isnation;
	}

	public String getIsnation(){
		return isnation;
	}

	public void setTranslate(String translate){
		this.translate = translate;
	}

	public String getTranslate(){
		return translate;
	}

	@Override
 	public String toString(){
		return 
			"EditionCategoryItem{" + 
			"mobileCat = '" + mobileCat + '\'' + 
			",night = '" + night + '\'' + 
			",name = '" + name + '\'' + 
			",parentCat = '" + parentCat + '\'' + 
			",id = '" + id + '\'' + 
			",parentcat_id = '" + parentcatId + '\'' + 
			",subscription = '" + subscription + '\'' + 
			",isnation = '" + isnation + '\'' + 
			",translate = '" + translate + '\'' + 
			"}";
		}
}
