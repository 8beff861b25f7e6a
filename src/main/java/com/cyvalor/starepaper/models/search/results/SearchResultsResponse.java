package com.cyvalor.starepaper.models.search.results;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of searchmag.php: one page of search hits. An empty JSON array gives an empty list, an
 * absent key gives null.
 */
public class SearchResultsResponse{

	@SerializedName("result")
	private List<ResultItem> result;

	public void setResult(List<ResultItem> result){
		this.result = result;
	}

	public List<ResultItem> getResult(){
		return result;
	}

	@Override
 	public String toString(){
		return 
			"SearchResultsResponse{" + 
			"result = '" + result + '\'' + 
			"}";
		}
}
