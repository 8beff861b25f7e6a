/*
 * Gson model for one entry of the epaper list's books array, mapping each snake_case JSON key in
 * the annotations onto a camelCase field. Most values are plain Strings, including the dates,
 * price and ids, so any date or number handling is left to callers. Three fields are ints and one
 * is a list of untyped objects; the setters and getters only store and return values, and toString
 * renders every field for logging.
 */
package com.cyvalor.starepaper.models.epaper;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BooksItem{

	/**
	 * Both date and item_date are raw Strings from the reply; nothing here parses or checks their
	 * format.
	 */
	@SerializedName("date")
	private String date;

	@SerializedName("item_date")
	private String itemDate;

	/**
	 * Category ids here are Strings, so a JSON number sent for them still lands as its text form.
	 */
	@SerializedName("lotcategory_id")
	private String lotcategoryId;

	@SerializedName("title")
	private String title;

	@SerializedName("type")
	private String type;

	@SerializedName("issues")
	private String issues;

	@SerializedName("mag_level")
	private String magLevel;

	@SerializedName("content")
	private String content;

	/**
	 * sharing_url and type_file are stored exactly as sent; no URL or file type check is done.
	 */
	@SerializedName("sharing_url")
	private String sharingUrl;

	@SerializedName("type_file")
	private String typeFile;

	@SerializedName("cover")
	private String cover;

	/**
	 * Price stays text; arithmetic on it needs parsing first, which fails if the reply holds a
	 * non-numeric value.
	 */
	@SerializedName("price")
	private String price;

	@SerializedName("id")
	private String id;

	/**
	 * An int, so a missing preview_size key leaves 0 rather than null, and a value that is not a
	 * number makes Gson throw while parsing the whole reply.
	 */
	@SerializedName("preview_size")
	private int previewSize;

	@SerializedName("book_type")
	private String bookType;

	/**
	 * Declared as List<Object>, so Gson fills it with its generic types, such as maps for JSON
	 * objects and Doubles for numbers; callers must cast each element.
	 */
	@SerializedName("moreImages")
	private List<Object> moreImages;

	@SerializedName("thumbnail")
	private String thumbnail;

	@SerializedName("user_group")
	private String userGroup;

	@SerializedName("edicategory_id")
	private String edicategoryId;

	@SerializedName("sku_id")
	private String skuId;

	@SerializedName("catalogue")
	private String catalogue;

	/**
	 * Same int rules as previewSize: 0 when the key is missing.
	 */
	@SerializedName("size")
	private int size;

	/**
	 * Also an int, with a default of 0 when arrangeid is absent.
	 */
	@SerializedName("arrangeid")
	private int arrangeid;

	@SerializedName("updated")
	private String updated;

	/**
	 * Status is kept as free text; no set of allowed values is checked here.
	 */
	@SerializedName("status")
	private String status;

	@SerializedName("desc")
	private String desc;

	public void setDate(String date){
		this.date = date;
	}

	public String getDate(){
		return date;
	}

	public void setItemDate(String itemDate){
		this.itemDate = itemDate;
	}

	public String getItemDate(){
		return itemDate;
	}

	public void setLotcategoryId(String lotcategoryId){
		this.lotcategoryId = lotcategoryId;
	}

	public String getLotcategoryId(){
		return lotcategoryId;
	}

	public void setTitle(String title){
		this.title = title;
	}

	public String getTitle(){
		return title;
	}

	public void setType(String type){
		this.type = type;
	}

	public String getType(){
		return type;
	}

	public void setIssues(String issues){
		this.issues = issues;
	}

	public String getIssues(){
		return issues;
	}

	public void setMagLevel(String magLevel){
		this.magLevel = magLevel;
	}

	public String getMagLevel(){
		return magLevel;
	}

	public void setContent(String content){
		this.content = content;
	}

	public String getContent(){
		return content;
	}

	public void setSharingUrl(String sharingUrl){
		this.sharingUrl = sharingUrl;
	}

	public String getSharingUrl(){
		return sharingUrl;
	}

	public void setTypeFile(String typeFile){
		this.typeFile = typeFile;
	}

	public String getTypeFile(){
		return typeFile;
	}

	public void setCover(String cover){
		this.cover = cover;
	}

	public String getCover(){
		return cover;
	}

	public void setPrice(String price){
		this.price = price;
	}

	public String getPrice(){
		return price;
	}

	public void setId(String id){
		this.id = id;
	}

	public String getId(){
		return id;
	}

	public void setPreviewSize(int previewSize){
		this.previewSize = previewSize;
	}

	public int getPreviewSize(){
		return previewSize;
	}

	public void setBookType(String bookType){
		this.bookType = bookType;
	}

	public String getBookType(){
		return bookType;
	}

	public void setMoreImages(List<Object> moreImages){
		this.moreImages = moreImages;
	}

	public List<Object> getMoreImages(){
		return moreImages;
	}

	public void setThumbnail(String thumbnail){
		this.thumbnail = thumbnail;
	}

	public String getThumbnail(){
		return thumbnail;
	}

	public void setUserGroup(String userGroup){
		this.userGroup = userGroup;
	}

	public String getUserGroup(){
		return userGroup;
	}

	public void setEdicategoryId(String edicategoryId){
		this.edicategoryId = edicategoryId;
	}

	public String getEdicategoryId(){
		return edicategoryId;
	}

	public void setSkuId(String skuId){
		this.skuId = skuId;
	}

	public String getSkuId(){
		return skuId;
	}

	public void setCatalogue(String catalogue){
		this.catalogue = catalogue;
	}

	public String getCatalogue(){
		return catalogue;
	}

	public void setSize(int size){
		this.size = size;
	}

	public int getSize(){
		return size;
	}

	public void setArrangeid(int arrangeid){
		this.arrangeid = arrangeid;
	}

	public int getArrangeid(){
		return arrangeid;
	}

	public void setUpdated(String updated){
		this.updated = updated;
	}

	public String getUpdated(){
		return updated;
	}

	public void setStatus(String status){
		this.status = status;
	}

	public String getStatus(){
		return status;
	}

	public void setDesc(String desc){
		this.desc = desc;
	}

	public String getDesc(){
		return desc;
	}

	/**
	 * Concatenates all 26 fields with their JSON key names, quoting each; nulls print as null and
	 * moreImages uses the list's own toString, so long content can make very large log lines.
	 */
	@Override
 	public String toString(){
		return 
			"BooksItem{" + 
			"date = '" + date + '\'' + 
			",item_date = '" + itemDate + '\'' + 
			",lotcategory_id = '" + lotcategoryId + '\'' + 
			",title = '" + title + '\'' + 
			",type = '" + type + '\'' + 
			",issues = '" + issues + '\'' + 
			",mag_level = '" + magLevel + '\'' + 
			",content = '" + content + '\'' + 
			",sharing_url = '" + sharingUrl + '\'' + 
			",type_file = '" + typeFile + '\'' + 
			",cover = '" + cover + '\'' + 
			",price = '" + price + '\'' + 
			",id = '" + id + '\'' + 
			",preview_size = '" + previewSize + '\'' + 
			",book_type = '" + bookType + '\'' + 
			",moreImages = '" + moreImages + '\'' + 
			",thumbnail = '" + thumbnail + '\'' + 
			",user_group = '" + userGroup + '\'' + 
			",edicategory_id = '" + edicategoryId + '\'' + 
			",sku_id = '" + skuId + '\'' + 
			",catalogue = '" + catalogue + '\'' + 
			",size = '" + size + '\'' + 
			",arrangeid = '" + arrangeid + '\'' + 
			",updated = '" + updated + '\'' + 
			",status = '" + status + '\'' + 
			",desc = '" + desc + '\'' + 
			"}";
		}
}
