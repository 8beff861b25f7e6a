/*
 * Holds a name, date and image string, set only through the package-private constructor.
 */
package com.cyvalor.starepaper.models.epaperDashboard;

public class DashBoardMainModel {


    String Name;


    String Date;


    String image;




    DashBoardMainModel(String Name, String Date, String image) {
        this.Date = Date;
        this.image = image;
        this.Name = Name;

    }


}
