package com.cyvalor.starepaper.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of changePass.php. A null body or null state only closes the spinner; state "success",
 * ignoring case, shows the message; any other state shows this object's toString().
 */
public class ChangePasswordResponse{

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
			"ChangePasswordResponse{" + 
			"state = '" + state + '\'' + 
			",message = '" + message + '\'' + 
			"}";
		}
}
