/*
 * Builds a five-level catalogue tree from one JSON object: books, then lot categories, section
 * categories, edition categories and finally top-level mobile categories. The order of the loops
 * matters, because each level's constructor receives the already filled list of the level built
 * just before it, from which its children can be linked. All five lists are kept and returned by
 * the getters, so callers can reach any level directly.
 */
package com.cyvalor.starepaper.models.newspaper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CatogorySorter {

    private ArrayList<MainCatolog> mainCatologs;
    private ArrayList<EditionObject> editionObject;
    private ArrayList<SectionCatogory> sections;
    private ArrayList<LotCategory> lotCategories;
    private ArrayList<Lots> lots;

    public CatogorySorter(JSONObject catlog){
        try {
            mainCatologs = new ArrayList<MainCatolog>();
            editionObject = new ArrayList<EditionObject>();
            sections = new ArrayList<SectionCatogory>();
            lotCategories = new ArrayList<LotCategory>();
            lots = new ArrayList<Lots>();

            // getJSONArray is fetched again on every pass; a missing "books" key throws and jumps
            // to the catch with every list still empty.
            for(int i = 0; i < catlog.getJSONArray("books").length(); i++){
                lots.add(new Lots(catlog.getJSONArray("books").getJSONObject(i)));
            }

            for(int i = 0; i < catlog.getJSONArray("LotCategory").length(); i++){
                lotCategories.add(new LotCategory(catlog.getJSONArray("LotCategory").getJSONObject(i), lots));
            }

            for(int i = 0; i < catlog.getJSONArray("SectionCategory").length(); i++){
                sections.add(new SectionCatogory(catlog.getJSONArray("SectionCategory").getJSONObject(i), lotCategories));
            }

            for(int i = 0; i < catlog.getJSONArray("EditionCategory").length(); i++){
                editionObject.add(new EditionObject(catlog.getJSONArray("EditionCategory").getJSONObject(i), sections));
            }

            for(int i = 0; i < catlog.getJSONArray("mobileCat").length(); i++){
                mainCatologs.add(new MainCatolog(catlog.getJSONArray("mobileCat").getJSONObject(i), editionObject));
            }

        }
        catch (JSONException exception){
            exception.printStackTrace();
        }



    }

    public ArrayList<MainCatolog> getMainCatologs() {
        return mainCatologs;
    }
    public ArrayList<EditionObject> getEditionObject(){
        return editionObject;
    }
    public ArrayList<SectionCatogory> getSections() {
        return sections;
    }
    public  ArrayList<LotCategory> getLotCategories(){
        return lotCategories;
    }
    public  ArrayList<Lots> getLots(){
        return  lots;
    }

}
