/*
 * Gson fills this reply from the JSON keys status, message and data; the shared page's address is
 * reached through getData().getUrl().
 */
package com.cyvalor.starepaper.models.share;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of shareApi.php. status is false when the key is absent; message then explains why.
 */
public class ShareResponse{

	/**
	 * Primitive, so a missing or null key leaves false and cannot be told apart from an explicit
	 * false.
	 */
	@SerializedName("status")
	private boolean status;

	@SerializedName("message")
	private String message;

	/**
	 * Null when the key is absent, whatever status says.
	 */
	@SerializedName("data")
	private Data data;

	public void setStatus(boolean status){
		this.status = status;
	}

	public boolean getStatus(){
		return status;
	}

	public void setMessage(String message){
		this.message = message;
	}

	public String getMessage(){
		return message;
	}

	public void setData(Data data){
		this.data = data;
	}

	public Data getData(){
		return data;
	}

	@Override
 	public String toString(){
		return 
			"ShareResponse{" + 
			"status = '" + status + '\'' + 
			",message = '" + message + '\'' + 
			",data = '" + data + '\'' + 
			"}";
		}
}
