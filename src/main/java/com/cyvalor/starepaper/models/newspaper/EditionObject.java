/*
 * Represents one edition category, read either from a JSON object or from an EditionCategoryItem,
 * and links it to its section categories. Both constructors copy the same nine string fields, turn
 * the "1" values for nation and night into booleans, then scan the given sections and claim each
 * one whose parent category id equals this edition's id, setting itself as that section's edition.
 * The parent MainCatolog is only set through setEditionParent. getAllDownloadLots flattens lots
 * across the claimed sections.
 */
package com.cyvalor.starepaper.models.newspaper;

import com.cyvalor.starepaper.models.epaper.EditionCategoryItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EditionObject {


    private final String EDITION_ID_KEY = "id";
    private String editionID;
    private final String EDITION_NAME_KEY = "name";
    private String editionTitle;
    private final String EDITTON_TRANSLATE_KEY = "translate";
    private String editionTranslate;
    private final String EDITTON_PARENT_CAT_KEY = "parentCat";
    private String editionParentCatogery;
    private final String EDITTON_PARRENT_ID_KEY = "parentcat_id";
    private String editionParentID;
    private final String EDITTON_SUBSCRIPTION_KEY = "subscription";
    private String editionSubKey;
    private final String EDITION_IS_NATION = "isnation";
    private final String EDITTON_IS_NATION = "isnation";
    private String editionIsNation;
    private boolean isNation = false;
    private final String EDITON_NIGHT = "night";
    private final String EDITTON_IS_NIGHT = "night";
    private String editionIsNight;
    private boolean night = false;
    private final String EDITTON_MOBILE_CAT = "mobileCat";
    private String editionMobileCat;

    private ArrayList<SectionCatogory> sections;
    private MainCatolog mainCatolog;

    /**
     * getString throws JSONException for any of the nine keys that is absent, so the whole edition
     * fails and the exception goes to the caller.
     */
    public EditionObject(JSONObject jsonResponce, ArrayList<SectionCatogory> sectionCatogories) throws JSONException {
        editionID = jsonResponce.getString(EDITION_ID_KEY);
        editionTitle = jsonResponce.getString(EDITION_NAME_KEY);
        editionTranslate = jsonResponce.getString(EDITTON_TRANSLATE_KEY);
        editionParentCatogery = jsonResponce.getString(EDITTON_PARENT_CAT_KEY);
        editionParentID = jsonResponce.getString(EDITTON_PARRENT_ID_KEY);
        editionSubKey = jsonResponce.getString(EDITTON_SUBSCRIPTION_KEY);
        editionIsNation = jsonResponce.getString(EDITTON_IS_NATION);
        editionIsNight = jsonResponce.getString(EDITTON_IS_NIGHT);
        editionMobileCat = jsonResponce.getString(EDITTON_MOBILE_CAT);

        // Only the exact string "1" sets the flag, so "0", "true" or any other text leaves it
        // false; for example isnation "1" gives isNation true.
        if(jsonResponce.getString(EDITTON_IS_NATION) != null && jsonResponce.getString(EDITTON_IS_NATION).equals("1")){
            isNation = true;
        }
        if(jsonResponce.getString(EDITTON_IS_NIGHT) != null && jsonResponce.getString(EDITTON_IS_NIGHT).equals("1")){
            night = true;
        }

        // Ids are matched by exact string equality, so edition id "7" claims sections with parent
        // id "7" but not "07". Each match is also back-linked, and if two editions share an id,
        // every matching section ends up pointing at the one built later.
        sections = new ArrayList<SectionCatogory>();
        for(int i = 0; i < sectionCatogories.size(); i++ ){
            if(sectionCatogories.get(i).getSectionParentcatId().equals(editionID)) {
                sectionCatogories.get(i).setEditionObject(this);
                sections.add(sectionCatogories.get(i));
            }
        }

    }

    /**
     * Same mapping as the JSON constructor but from an already parsed item, so no JSONException; a
     * null flag string is tolerated and leaves its flag false.
     */
    public EditionObject(EditionCategoryItem jsonResponce, ArrayList<SectionCatogory> sectionCatogories) {
        editionID = jsonResponce.getId();
        editionTitle = jsonResponce.getName();
        editionTranslate = jsonResponce.getTranslate();
        editionParentCatogery = jsonResponce.getParentCat();
        editionParentID = jsonResponce.getParentcatId();
        editionSubKey = jsonResponce.getSubscription();
        editionIsNation = jsonResponce.getIsnation();
        editionIsNight = jsonResponce.getNight();
        editionMobileCat = String.valueOf(jsonResponce.getMobileCat());

        if(editionIsNation != null && editionIsNation.equals("1")){
            isNation = true;
        }
        if(editionIsNight != null && editionIsNight.equals("1")){
            night = true;
        }

        sections = new ArrayList<SectionCatogory>();
        for(int i = 0; i < sectionCatogories.size(); i++ ){
            if(sectionCatogories.get(i).getSectionParentcatId().equals(editionID)) {
                sectionCatogories.get(i).setEditionObject(this);
                sections.add(sectionCatogories.get(i));
            }
        }

    }

    public String getEditionID(){
        return editionID;
    }
    public String getEditionTitle(){
        return  editionTitle;
    }
    public String getEditionTranslate(){
        return editionTranslate;
    }
    public String getEditionParentCatogery(){
        return editionParentCatogery;
    }
    public String getEditionParentID(){
        return editionParentID;

    }

    public boolean getIsNation(){
        return isNation;
    }
    public boolean getNight(){
        return night;
    }

    /**
     * These recompute from the raw strings on each call: subscription is true only for the exact
     * text "true", the other two only for "1"; a null raw string, possible from the item
     * constructor, throws NullPointerException.
     */
    public boolean getEditionSubKey(){return editionSubKey.equals("true")? true : false; }
    public boolean getEditionIsNation(){return editionIsNation.equals("1")? true : false;}
    public boolean getEditionIsNight(){return editionIsNight.equals("1")? true : false;}
    public String getEditionMobileCat(){return editionMobileCat;}

    /**
     * Concatenates each section's lots in section order, passing wishList unchanged to every
     * section; the result is a new list, so adding to it does not change the sections.
     */
    public ArrayList<Lots> getAllDownloadLots(boolean wishList) {
        ArrayList<Lots> mFinalList = new ArrayList<>();

        for (int i = 0; i < sections.size(); i++){
            mFinalList.addAll(sections.get(i).getAllDownloadLots(wishList));
        }

        return mFinalList;
    }

    /**
     * Only stores the link; this edition is not added to any list of the MainCatolog here.
     */
    public void setEditionParent(MainCatolog mainCatolog){
        this.mainCatolog = mainCatolog;
    }

    public MainCatolog getMainCatolog(){
        return mainCatolog;
    }

    public ArrayList<SectionCatogory> getSectionsList() {
        return sections;
    }
}
