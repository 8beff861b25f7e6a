package com.cyvalor.starepaper.models.profile.device;

import com.cyvalor.starepaper.models.general.GeneralResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the device check. The main screen shows the maintenance dialog only when
 * maintenance is exactly "true"; state and message say whether the device was accepted.
 */
public class DeviceCheckResponse extends GeneralResponse{

	/**
	 * Kept as text: "true" or "false", not a JSON boolean.
	 */
	@SerializedName("maintenance")
	private String maintenance;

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
			"state = '" + getState() + '\'' + 
			",message = '" + getMessage() + '\'' + 
			",maintenance = '" + maintenance + '\'' + 
			"}";
		}
}
