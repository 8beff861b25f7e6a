/*
 * Builds a main catalog from a JSON object or a MobileCatItem and gathers the editions that belong
 * to it. Each constructor copies a name and id, then keeps every edition whose mobile-category
 * value equals that id and sets this catalog as that edition's parent. Catalog and editions
 * therefore refer to each other.
 */
package com.cyvalor.starepaper.models.newspaper;

import com.cyvalor.starepaper.models.epaper.MobileCatItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainCatolog
{
	private final String MAIN_CATOLOG_NAME = "name";
	private final String MAIN_CATOLOG_ID = "id";
	
	private String name;
	private String id;
	
	
	
	private ArrayList<EditionObject> editionObjects;
	
	public MainCatolog(JSONObject catologObject,ArrayList<EditionObject> allEditions) throws JSONException
	{
		// getString throws JSONException if the key is missing, so a partial object yields no
		// catalog.
		this.name = catologObject.getString(MAIN_CATOLOG_NAME);
		this.id= catologObject.getString(MAIN_CATOLOG_ID);
		this.editionObjects= new ArrayList<EditionObject>();
		for(int i=0;i< allEditions.size();i++){
			if(allEditions.get(i).getEditionMobileCat().equals(this.id)) {
				allEditions.get(i).setEditionParent(this);
				this.editionObjects.add(allEditions.get(i));
			}
		}
	}
	public MainCatolog(MobileCatItem mobileCatItem, ArrayList<EditionObject> allEditions){
		this.name = mobileCatItem.getName();
		this.id= mobileCatItem.getId();
		this.editionObjects= new ArrayList<EditionObject>();
		for(int i=0;i< allEditions.size();i++){
			if(allEditions.get(i).getEditionMobileCat().equals(this.id)) {

				allEditions.get(i).setEditionParent(this);

				this.editionObjects.add(allEditions.get(i));
			}
		}
	}
	
	public String getId()
	{
		return id;
	}
	
	public ArrayList<EditionObject> getEditionObjects()
	{
		return editionObjects;
	}
	
	public String getName()
	{
		return name;
	}
}
