package com.cyvalor.starepaper.models.profile.device;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the device check. The main screen shows the maintenance dialog only when
 * maintenance is exactly "true"; state and message say whether the device was accepted.
 */
public class DeviceCheckResponse{

	@SerializedName("state")
	private String state;

	@SerializedName("message")
	private String message;

	/**
	 * Kept as text: "true" or "false", not a JSON boolean.
	 */
	@SerializedName("maintenance")
	private String maintenance;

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

	public void setMaintenance(String maintenance){
		this.maintenance = maintenance;
	}

	public String getMaintenance(){
		return maintenance;
	}

	@Override
 	public String toString(){
		return 
			"DeviceCheckResponse{" + 
			"state = '" + state + '\'' + 
			",message = '" + message + '\'' + 
			",maintenance = '" + maintenance + '\'' + 
			"}";
		}
}
