/*
 * Gson model of a dashboard payload: a magazine id and page number as ints, banner and page image
 * strings, and a list of MagListItem entries, each filled from the key in its annotation.
 */
package com.cyvalor.starepaper.models.dashBoardResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data{

	/**
	 * An int here, while MagListItem keeps mag_id as a String, so matching the two needs a
	 * conversion; a missing key leaves 0.
	 */
	@SerializedName("mag_id")
	private int magId;

	@SerializedName("banner_img")
	private String bannerImg;

	/**
	 * Null, not an empty list, if mag_list is absent.
	 */
	@SerializedName("mag_list")
	private List<MagListItem> magList;

	@SerializedName("page_no")
	private int pageNo;

	@SerializedName("page_img")
	private String pageImg;

	public void setMagId(int magId){
		this.magId = magId;
	}

	public int getMagId(){
		return magId;
	}

	public void setBannerImg(String bannerImg){
		this.bannerImg = bannerImg;
	}

	public String getBannerImg(){
		return bannerImg;
	}

	public void setMagList(List<MagListItem> magList){
		this.magList = magList;
	}

	public List<MagListItem> getMagList(){
		return magList;
	}

	public void setPageNo(int pageNo){
		this.pageNo = pageNo;
	}

	public int getPageNo(){
		return pageNo;
	}

	public void setPageImg(String pageImg){
		this.pageImg = pageImg;
	}

	public String getPageImg(){
		return pageImg;
	}

	@Override
 	public String toString(){
		return 
			"Data{" + 
			"mag_id = '" + magId + '\'' + 
			",banner_img = '" + bannerImg + '\'' + 
			",mag_list = '" + magList + '\'' + 
			",page_no = '" + pageNo + '\'' + 
			",page_img = '" + pageImg + '\'' + 
			"}";
		}
}
