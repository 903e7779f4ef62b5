/*
 * Maps a null string to the empty string and returns any other string unchanged.
 */
package com.talvatia.sxzjy.util;

public class StrintUtil {
    private StrintUtil(){

    }
    //字符串为null时返回空字符串
    public static String formatNotNull(String mString){
        if(mString==null){
            return "";
        }
        return  mString;
    }
}
