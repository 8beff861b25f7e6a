/*
 * Represents one lot category built from either a LotCategoryItem or a JSON object, holding its
 * id, names, SKU, night flag and parent category id. Both constructors scan the supplied lots and
 * take each lot whose lot category id equals this id, setting themselves as that lot's category.
 * The owning SectionCatogory is only set afterwards through setSectionCatogory.
 */
package com.cyvalor.starepaper.models.newspaper;

import com.cyvalor.starepaper.models.epaper.LotCategoryItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LotCategory {

    private final String LOTS_ID = "id";
    private String lotID;
    private final String LOTS_NAME = "name";
    private String lotName;
    private final String LOTS_TRANSLATE = "translate";
    private String lotTranslate;
    private final String LOTS_PARENT_NAME = "parentCat";
    private String lotParentName;
    private final String LOTS_SKU = "sku";
    private String lotSKU;
    public final static String LOTS_IS_NIGHT = "night";
    private String lotIsNight;

    private final String LOTS_PARENT_ID = "parentcat_id";
    private String lotParentID;

    private ArrayList<Lots> lotArrayList;
    private SectionCatogory sectionCatogory;

    public LotCategory(LotCategoryItem jsonResponce, ArrayList<Lots> lots) {

        lotID = jsonResponce.getId();
        lotName = jsonResponce.getName();
        lotTranslate = jsonResponce.getTranslate();
        lotParentName = jsonResponce.getParentCat();
        lotSKU = jsonResponce.getSku();
        lotIsNight = jsonResponce.getNight();
        lotParentID = jsonResponce.getParentcatId();

        lotArrayList = new ArrayList<Lots>();

        // Ids are compared as exact strings; a lot with a null lot category id throws
        // NullPointerException here, and a lot whose id matches two categories ends up linked to
        // the one built last.
        for(int i = 0; i < lots.size(); i++ ){
            if(lots.get(i).getLotCatogoryID().equals(lotID)) {
                lots.get(i).setLotsCategory(this);
                lotArrayList.add(lots.get(i));
            }
        }

    }

    /**
     * Unlike EditionObject's JSON constructor, this one catches JSONException itself: a missing
     * key leaves the later fields null and, because the failure comes before the list is created,
     * lotArrayList null too.
     */
    public LotCategory(JSONObject jsonResponce, ArrayList<Lots> lots) {
        try {
        lotID = jsonResponce.getString(LOTS_ID);
        lotName = jsonResponce.getString(LOTS_NAME);
        lotTranslate = jsonResponce.getString(LOTS_TRANSLATE);
        lotParentName = jsonResponce.getString(LOTS_PARENT_NAME);
        lotSKU = jsonResponce.getString(LOTS_SKU);
        lotIsNight = jsonResponce.getString(LOTS_IS_NIGHT);
        lotParentID = jsonResponce.getString(LOTS_PARENT_ID);

        lotArrayList = new ArrayList<Lots>();

        for(int i = 0; i < lots.size(); i++ ){
            if(lots.get(i).getLotCatogoryID().equals(lotID)) {
                lots.get(i).setLotsCategory(this);
                lotArrayList.add(lots.get(i));
            }
        }

        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    public String getLotID(){
        return lotID;
    }
    public String getLotName(){
        return  lotName;
    }
    public String getLotParentName(){
        return lotParentName;

    }

    public String getLotParentID(){
        return lotParentID;

    }

    public String getLotTranslate(){
        return lotTranslate;
    }
    public ArrayList<Lots> getLotItems(){
        return lotArrayList;
    }
    /**
     * True only for the exact text "1"; a null night value throws NullPointerException.
     */
    public boolean isNight(){
        return lotIsNight.equals("1")? true : false;
    }
    public String getLotSKU(){
        return lotSKU;
    }

    public void setSectionCatogory(SectionCatogory sectionCatogory){
        this.sectionCatogory = sectionCatogory;
    }

    public SectionCatogory getSectionCatogory(){
        return sectionCatogory;
    }
}
