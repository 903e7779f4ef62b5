/*
 * Builds an image URL by putting a path into a template that the sxzjy.img system property can
 * override.
 */
package com.talvatia.sxzjy;

public final class UrlFormat {

    private final static String _IMG_URL = "https://mobile.app.example/%s";

    private UrlFormat() {
    }

    public static String getImgUrl(String path) {
        return String.format(System.getProperty("sxzjy.img", _IMG_URL), path);
    }

}
