package com.cyvalor.starepaper.models.uploadProfileImage;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of uploadProfileImage.php. On HTTP 200 the edit-profile screen stores data as the
 * user's picture URL without looking at anything else in the reply.
 */
public class UploadProfileImageResponse{

	/**
	 * URL of the stored picture.
	 */
	@SerializedName("data")
	private String data;

	public void setData(String data){
		this.data = data;
	}

	public String getData(){
		return data;
	}

	@Override
 	public String toString(){
		return 
			"UploadProfileImageResponse{" + 
			"data = '" + data + '\'' + 
			"}";
		}
}
