// Stand-in for the Google+ Person model (play-services-plus is not served). Only the members the
// app reads.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();

    boolean hasBirthday();

    String getBirthday();

    String getId();

    boolean hasImage();

    Image getImage();

    /** 0 = male, 1 = female, 2 = other. */
    int getGender();

    boolean hasAgeRange();

    AgeRange getAgeRange();

    Name getName();

    interface Image {
        boolean hasUrl();

        String getUrl();
    }

    interface Name {
        String getGivenName();

        String getFamilyName();
    }

    interface AgeRange {
        boolean hasMax();

        int getMax();

        boolean hasMin();

        int getMin();
    }
}
