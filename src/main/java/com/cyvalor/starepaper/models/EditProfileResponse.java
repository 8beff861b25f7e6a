package com.cyvalor.starepaper.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of editprofile.php. Only state "success", ignoring case, saves the new names locally.
 */
public class EditProfileResponse{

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
			"EditProfileResponse{" + 
			"state = '" + state + '\'' + 
			",message = '" + message + '\'' + 
			"}";
		}
}
