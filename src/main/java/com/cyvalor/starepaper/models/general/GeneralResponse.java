package com.cyvalor.starepaper.models.general;

import com.google.gson.annotations.SerializedName;

/**
 * Plain state/message reply, used by logout. Logout counts only the exact state "success",
 * or a message containing "Token missing", as signed out.
 */
public class GeneralResponse{

	@SerializedName("state")
	private String state;

	@SerializedName("message")
	private String message;

	public void setState(String state){
		this.state = state;
	}

	public String getState(){
		return state;
	}

	public void setMessage(String message){
		this.message = message;
	}

	public String getMessage(){
		return message;
	}

	@Override
 	public String toString(){
		return 
			"GeneralResponse{" + 
			"state = '" + state + '\'' + 
			",message = '" + message + '\'' + 
			"}";
		}
}
