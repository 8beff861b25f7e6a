/*
 * Gson model for one entry of the LotCategory array in the epaper list reply: nine fields, every
 * one a String, each filled from the JSON key in its annotation and printed by toString.
 */
package com.cyvalor.starepaper.models.epaper;

import com.google.gson.annotations.SerializedName;

public class LotCategoryItem{

	@SerializedName("night")
	private String night;

	@SerializedName("name")
	private String name;

	/**
	 * downloadseq and previewnum are Strings, so a JSON number sent for either is kept as its text
	 * form, and numeric comparison by them needs parsing first; "10" sorts before "9" as text.
	 */
	@SerializedName("downloadseq")
	private String downloadseq;

	/**
	 * parentCat and parentcat_id are distinct keys read into separate fields, as in the other
	 * category models.
	 */
	@SerializedName("parentCat")
	private String parentCat;

	@SerializedName("previewnum")
	private String previewnum;

	@SerializedName("id")
	private String id;

	@SerializedName("parentcat_id")
	private String parentcatId;

	/**
	 * The sku value is stored as sent; a missing key leaves null.
	 */
	@SerializedName("sku")
	private String sku;

	@SerializedName("translate")
	private String translate;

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

	public void setDownloadseq(String downloadseq){
		this.downloadseq = downloadseq;
	}

	public String getDownloadseq(){
		return downloadseq;
	}

	public void setParentCat(String parentCat){
		this.parentCat = parentCat;
	}

	public String getParentCat(){
		return parentCat;
	}

	public void setPreviewnum(String previewnum){
		this.previewnum = previewnum;
	}

	public String getPreviewnum(){
		return previewnum;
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

	public void setSku(String sku){
		this.sku = sku;
	}

	public String getSku(){
		return sku;
	}

	public void setTranslate(String translate){
		this.translate = translate;
	}

	public String getTranslate(){
		return translate;
	}

	/**
	 * Quotes each value; nulls print as null.
	 */
	@Override
 	public String toString(){
		return 
			"LotCategoryItem{" + 
			"night = '" + night + '\'' + 
			",name = '" + name + '\'' + 
			",downloadseq = '" + downloadseq + '\'' + 
			",parentCat = '" + parentCat + '\'' + 
			",previewnum = '" + previewnum + '\'' + 
			",id = '" + id + '\'' + 
			",parentcat_id = '" + parentcatId + '\'' + 
			",sku = '" + sku + '\'' + 
			",translate = '" + translate + '\'' + 
			"}";
		}
}
