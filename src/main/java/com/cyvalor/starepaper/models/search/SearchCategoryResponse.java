package com.cyvalor.starepaper.models.search;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of searchlist.php. result is null when the key is absent; its first entry stands for
 * all sections.
 */
public class SearchCategoryResponse{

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
			"SearchCategoryResponse{" + 
			"result = '" + result + '\'' + 
			"}";
		}
}
