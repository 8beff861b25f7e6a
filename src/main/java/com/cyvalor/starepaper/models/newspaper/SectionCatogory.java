/*
 * Groups lot categories under a section and collects their lots for download. Each constructor
 * reads the section's id, name, translation and parent fields from a JSON object or a
 * SectionCategoryItem. It then keeps every lot category whose parent id equals the section id and
 * sets this section on it. getAllDownloadLots later splits those categories by their night flag.
 * The owning edition is not set by either constructor, so getEditionParent returns null until
 * setEditionObject has been called.
 */
package com.cyvalor.starepaper.models.newspaper;

import com.cyvalor.starepaper.models.epaper.SectionCategoryItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionCatogory
{
	private final String SECTION_KEY_ID = "id";
	private final String SECTION_KEY_NAME = "name";
	private final String SECTION_KEY_TRANSLATE = "translate";
	private final String SECTION_KEY_PARENT_NAME = "parentCat";
	private final String SECTION_KEY_PARENT_ID = "parentcat_id";
	private EditionObject editionObject;

	private String sectionId;
	private String sectionName;
	private String sectionTranslate;
	private String sectionParentName;
	private String sectionParentcatid;
	private ArrayList<LotCategory> lotCatogory;
	
	public SectionCatogory(JSONObject sectionCatogtoryObject,ArrayList<LotCategory> allLots) throws JSONException
	{
		this.sectionId	  		= sectionCatogtoryObject.getString(SECTION_KEY_ID);
		this.sectionName 		= sectionCatogtoryObject.getString(SECTION_KEY_NAME);
		this.sectionTranslate 	= sectionCatogtoryObject.getString(SECTION_KEY_TRANSLATE);
		this.sectionParentName 	= sectionCatogtoryObject.getString(SECTION_KEY_PARENT_NAME);
		this.sectionParentcatid 	= sectionCatogtoryObject.getString(SECTION_KEY_PARENT_ID);
		this.lotCatogory		= new ArrayList<LotCategory>();
		// Matching runs after sectionId is assigned above; run before that, the comparison would
		// be against null and no lots would match.
		for(int i=0; i<allLots.size();i++)
		{
			if(allLots.get(i).getLotParentID().equals(sectionId))
			{
				allLots.get(i).setSectionCatogory(this);
				lotCatogory.add(allLots.get(i));
			}
		}
	}
	public SectionCatogory(SectionCategoryItem sectionCategoryItem, ArrayList<LotCategory> allLots) {
		this.sectionId	  		= sectionCategoryItem.getId();
		this.sectionName 		= sectionCategoryItem.getName();
		this.sectionTranslate 	= sectionCategoryItem.getTranslate();
		this.sectionParentName 	= sectionCategoryItem.getParentCat();
		this.sectionParentcatid 	= sectionCategoryItem.getParentcatId();
		this.lotCatogory		= new ArrayList<LotCategory>();
		for(int i=0; i<allLots.size();i++)
		{
			if(allLots.get(i).getLotParentID().equals(sectionId))
			{
				allLots.get(i).setSectionCatogory(this);
				lotCatogory.add(allLots.get(i));
			}
		}
	}
	
	/**
	 * Returns a new list holding the lots of only those categories whose night flag equals the
	 * argument, in category order. For example, with categories day, night, day and night false,
	 * the lots of the first and third are concatenated. The result is an empty list when none
	 * match.
	 */
	public ArrayList<Lots> getAllDownloadLots(boolean night)
	{
		ArrayList<Lots> downloadLots = new ArrayList<Lots>();
		for(int i=0; i< lotCatogory.size();i++)
		{
			if(night && lotCatogory.get(i).isNight())
			{downloadLots.addAll(lotCatogory.get(i).getLotItems());}
			if(!(night) && !(lotCatogory.get(i).isNight()))
			{downloadLots.addAll(lotCatogory.get(i).getLotItems());}
		}
		return downloadLots;
	}
	public String getSectionId()
	{
		return sectionId;
	}
	
	public String getSectionTitle()
	{
		return sectionName;
	}
	
	public String getSectionTranslate()
	{
		return sectionTranslate;
	}
	
	public String getSectionParentName()
	{
		return sectionParentName;
	}
	
	public String getSectionParentcatId()
	{
		return sectionParentcatid;
	}
	
	public ArrayList<LotCategory> getLotCategory()
	{
		return lotCatogory;
	}

	public void setEditionObject(EditionObject editionObject) {
		this.editionObject = editionObject;
	}

	public EditionObject getEditionParent(){
		return editionObject;
	}
}
