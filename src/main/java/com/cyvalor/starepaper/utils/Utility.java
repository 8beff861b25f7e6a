/*
 * Stores a latitude and longitude as strings in the location SharedPreferences file and reads them
 * back, next to the notification channel constants.
 */
package com.cyvalor.starepaper.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Utility {
   public static  String CHANNEL_ID="starepaper";
    public static  String CHANNEL_NAME="Star EPaper";


    public static SharedPreferences preferences;
    public static  void setLongitude(double val, Context context){
        // Each method reopens the location file and caches it in the static preferences field
        // before use; doubles are stored through String.valueOf, so 3.5 becomes the string 3.5.
        preferences=context.getSharedPreferences("location",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("longitude", String.valueOf(val));
        editor.apply();

    }
    public static void setLatitude(double val, Context context){
        preferences=context.getSharedPreferences("location", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("latitude", String.valueOf(val));
        editor.apply();
    }
    public  static  double  latitude,longitude;

    public  static  String getLongitude(Context context){
        preferences=context.getSharedPreferences("location",Context.MODE_PRIVATE);
       // The default is the string 0.0 rather than a number, so an unset value still parses as
       // zero.
       return preferences.getString("longitude", "0.0");

    }
    public  static  String getLatitude(Context context){
        preferences=context.getSharedPreferences("location", Context.MODE_PRIVATE);
       return preferences.getString("latitude", "0.0");
    }

}
