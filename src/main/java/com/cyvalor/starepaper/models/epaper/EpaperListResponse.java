/*
 * Top-level Gson model of the epaper list reply: seven arrays (edition, mobile, lot and section
 * categories, books, sort and category) plus a Version object and a date range string. Gson fills
 * each by the exact, case-sensitive key in its annotation, so the capitalised EditionCategory,
 * LotCategory and SectionCategory keys must match the reply as written. Any absent key leaves its
 * field null rather than an empty list.
 */
package com.cyvalor.starepaper.models.epaper;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EpaperListResponse{

	@SerializedName("EditionCategory")
	private List<EditionCategoryItem> editionCategory;

	/**
	 * A list here, though EditionCategoryItem reads a key of the same name as an int.
	 */
	@SerializedName("mobileCat")
	private List<MobileCatItem> mobileCat;

	@SerializedName("LotCategory")
	private List<LotCategoryItem> lotCategory;

	@SerializedName("books")
	private List<BooksItem> books;

	@SerializedName("SectionCategory")
	private List<SectionCategoryItem> sectionCategory;

	@SerializedName("sort")
	private List<SortItem> sort;

	@SerializedName("category")
	private List<CategoryItem> category;

	@SerializedName("version")
	private Version version;

	/**
	 * date_range is one raw String with no parsing here.
	 */
	@SerializedName("date_range")
	private String dateRange;

	public String getDateRange() {
		return dateRange;
	}

	public void setDateRange(String dateRange) {
		this.dateRange = dateRange;
	}

	public void setEditionCategory(List<EditionCategoryItem> editionCategory){
		this.editionCategory = editionCategory;
	}

	public List<EditionCategoryItem> getEditionCategory(){
		return editionCategory;
	}

	public void setMobileCat(List<MobileCatItem> mobileCat){
		this.mobileCat = mobileCat;
	}

	public List<MobileCatItem> getMobileCat(){
		return mobileCat;
	}

	public void setLotCategory(List<LotCategoryItem> lotCategory){
		this.lotCategory = lotCategory;
	}

	public List<LotCategoryItem> getLotCategory(){
		return lotCategory;
	}

	public void setBooks(List<BooksItem> books){
		this.books = books;
	}

	/**
	 * Returns the list Gson built, not a copy, so changes by a caller show in this response.
	 */
	public List<BooksItem> getBooks(){
		return books;
	}

	public void setSectionCategory(List<SectionCategoryItem> sectionCategory){
		this.sectionCategory = sectionCategory;
	}

	public List<SectionCategoryItem> getSectionCategory(){
		return sectionCategory;
	}

	public void setSort(List<SortItem> sort){
		this.sort = sort;
	}

	public List<SortItem> getSort(){
		return sort;
	}

	public void setCategory(List<CategoryItem> category){
		this.category = category;
	}

	public List<CategoryItem> getCategory(){
		return category;
	}

	public void setVersion(Version version){
		this.version = version;
	}

	public Version getVersion(){
		return version;
	}

	/**
	 * Renders every list through its elements' own toString, so one call can print the whole
	 * nested reply including every book.
	 */
	@Override
 	public String toString(){
		return 
			"EpaperListResponse{" + 
			"editionCategory = '" + editionCategory + '\'' + 
			",mobileCat = '" + mobileCat + '\'' + 
			",lotCategory = '" + lotCategory + '\'' + 
			",books = '" + books + '\'' + 
			",sectionCategory = '" + sectionCategory + '\'' + 
			",sort = '" + sort + '\'' + 
			",category = '" + category + '\'' + 
			",version = '" + version + '\'' + 
			",date_range = '" + dateRange + '\'' +
			"}";
		}
}
