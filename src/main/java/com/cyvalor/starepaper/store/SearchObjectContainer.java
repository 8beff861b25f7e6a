/*
 * Collects search results as SearchResultObject entries, building each one either from a Retrofit
 * SearchResultsResponse or from a JSONArray of JSON objects. Each addNewResult call appends one
 * page after the entries already held, so the list grows across the pages of one query, and
 * getSearchList returns that list itself rather than a copy.
 */
package com.cyvalor.starepaper.store;

import com.cyvalor.starepaper.models.search.results.ResultItem;
import com.cyvalor.starepaper.models.search.results.SearchResultsResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchObjectContainer {

    private ArrayList<SearchResultObject>arrayList=new ArrayList<>();

    /**
     * A malformed array element makes getJSONObject throw JSONException, which propagates out of
     * this constructor.
     */
    public SearchObjectContainer(JSONArray jsonArray) throws JSONException {
        addNewResult(jsonArray);
    }

    public SearchObjectContainer(SearchResultsResponse response){
        addNewResult(response);
    }

    public void addNewResult(SearchResultsResponse response) {
        if(null!=arrayList){
            for (int a=0;a<response.getResult().size();a++){
                SearchResultObject obj=new SearchResultObject(response.getResult().get(a));
                arrayList.add(obj);
            }
        }
    }

    public void addNewResult(JSONArray jsonArray) throws JSONException {
        if(null!=arrayList){
            for (int a=0;a<jsonArray.length();a++){
                SearchResultObject obj=new SearchResultObject(jsonArray.getJSONObject(a));
                arrayList.add(obj);
            }
        }
    }

    private boolean getItemIsValid(String ID) {
        for (int a=arrayList.size()-1;a>0;a--){
            if(ID.equals(arrayList.get(a).getMag_id()))
                return true;
        }
        return false;
    }

    public ArrayList<SearchResultObject> getSearchList(){
        return arrayList;
    }

}
