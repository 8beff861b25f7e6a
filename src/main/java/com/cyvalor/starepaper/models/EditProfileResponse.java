package com.cyvalor.starepaper.models;

import com.cyvalor.starepaper.models.general.GeneralResponse;

/**
 * Reply of editprofile.php. Only state "success", ignoring case, saves the new names locally.
 */
public class EditProfileResponse extends GeneralResponse{
}
