package com.cyvalor.starepaper.models;

import com.cyvalor.starepaper.models.general.GeneralResponse;

/**
 * Reply of changePass.php. A null body or null state only closes the spinner; state "success",
 * ignoring case, shows the message; any other state shows this object's toString().
 */
public class ChangePasswordResponse extends GeneralResponse{
}
