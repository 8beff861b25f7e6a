package com.cyvalor.starepaper.models.profile.login;

import com.cyvalor.starepaper.models.profile.register.ProfileRegistrationResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of login.php. On state "success" LoginUser copies every field into the "user"
 * preferences; on "fail" only message is filled in. Keys are the same camelCase names the
 * legacy JSON path of LoginUser reads, plus profileImage.
 */
public class ProfileLoginResponse extends ProfileRegistrationResponse{

	/**
	 * URL of the profile picture, empty when none was uploaded.
	 */
	@SerializedName("profileImage")
	private String profileImage;

	public void setProfileImage(String profileImage){
		this.profileImage = profileImage;
	}

	public String getProfileImage(){
		return profileImage;
	}

	@Override
 	public String toString(){
		return super.toString() + ",profileImage = '" + profileImage + '\'';
		}
}
