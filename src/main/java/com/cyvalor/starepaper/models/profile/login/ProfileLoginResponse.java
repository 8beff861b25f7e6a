package com.cyvalor.starepaper.models.profile.login;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of login.php. On state "success" LoginUser copies every field into the "user"
 * preferences; on "fail" only message is filled in. Keys are the same camelCase names the
 * legacy JSON path of LoginUser reads, plus profileImage.
 */
public class ProfileLoginResponse{

	/**
	 * "success" or "fail"; callers compare it ignoring case. Gson leaves it null when the
	 * key is absent, and the callers call equalsIgnoreCase on it, so a reply without it throws.
	 */
	@SerializedName("state")
	private String state;

	@SerializedName("message")
	private String message;

	@SerializedName("firstName")
	private String firstName;

	@SerializedName("lastName")
	private String lastName;

	@SerializedName("userEmail")
	private String userEmail;

	@SerializedName("gender")
	private String gender;

	/**
	 * The customer id, sent back as custid/userid by the other calls.
	 */
	@SerializedName("userID")
	private String userID;

	/**
	 * A URL: the newsstand popup opens it in a browser.
	 */
	@SerializedName("subscription")
	private String subscription;

	/**
	 * URL of the profile picture, empty when none was uploaded.
	 */
	@SerializedName("profileImage")
	private String profileImage;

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

	public void setFirstName(String firstName){
		this.firstName = firstName;
	}

	public String getFirstName(){
		return firstName;
	}

	public void setLastName(String lastName){
		this.lastName = lastName;
	}

	public String getLastName(){
		return lastName;
	}

	public void setUserEmail(String userEmail){
		this.userEmail = userEmail;
	}

	public String getUserEmail(){
		return userEmail;
	}

	public void setGender(String gender){
		this.gender = gender;
	}

	public String getGender(){
		return gender;
	}

	public void setUserID(String userID){
		this.userID = userID;
	}

	public String getUserID(){
		return userID;
	}

	public void setSubscription(String subscription){
		this.subscription = subscription;
	}

	public String getSubscription(){
		return subscription;
	}

	public void setProfileImage(String profileImage){
		this.profileImage = profileImage;
	}

	public String getProfileImage(){
		return profileImage;
	}

	@Override
 	public String toString(){
		return 
			"ProfileLoginResponse{" + 
			"state = '" + state + '\'' + 
			",message = '" + message + '\'' + 
			",firstName = '" + firstName + '\'' + 
			",lastName = '" + lastName + '\'' + 
			",userEmail = '" + userEmail + '\'' + 
			",gender = '" + gender + '\'' + 
			",userID = '" + userID + '\'' + 
			",subscription = '" + subscription + '\'' + 
			",profileImage = '" + profileImage + '\'' + 
			"}";
		}
}
