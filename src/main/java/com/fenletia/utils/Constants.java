package com.fenletia.utils;

public class Constants {

    /**
     * Set once a photo is saved into the My Photos folder.
     */
    public static boolean NEED_REFRESH_SAVED_MEDIA = false;
}
