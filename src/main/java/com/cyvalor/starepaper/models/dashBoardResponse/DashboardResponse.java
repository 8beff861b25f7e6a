package com.cyvalor.starepaper.models.dashBoardResponse;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of dashboard_banner.php. data is null when the key is absent.
 */
public class DashboardResponse{

	@SerializedName("data")
	private Data data;

	public void setData(Data data){
		this.data = data;
	}

	public Data getData(){
		return data;
	}

	@Override
 	public String toString(){
		return 
			"DashboardResponse{" + 
			"data = '" + data + '\'' + 
			"}";
		}
}
