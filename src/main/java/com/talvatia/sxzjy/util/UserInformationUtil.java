/*
 * Keeps the signed-in user's token and mobile in memory and in preferences under user_token,
 * user_mobile and user_expirat. set writes all three values and clear removes them. get rebuilds a
 * User from preferences while the stored expiry is still in the future.
 */
package com.talvatia.sxzjy.util;

public class UserInformationUtil {
    private UserInformationUtil() {

    }

    private static final String _NAME = "USER_DATA";

    private static User _USER;


    public static User get() {
        User mUser;
        if ((mUser = _USER) != null) {
            return mUser;
        }
        // An absent expiry reads as 0, which is always in the past, so get returns null. Because
        // the expiry is compared with currentTimeMillis, it must be an epoch time in milliseconds.
        Long mExpirat = SharedPreferencesUtils.getLong("user_expirat", 0L);
        if (mExpirat == null
                ||
                System.currentTimeMillis() > mExpirat) {

            return null;
        }
        String mToken = SharedPreferencesUtils.getString("user_token", null);
        if (mToken == null
                ||
                mToken.length() == 0) {

            return null;
        }
        String mMobile = SharedPreferencesUtils.getString("user_mobile", null);

        if (mMobile == null
                ||
                mMobile.length() == 0) {
            return null;
        } else {
            // The rebuilt User is returned without being stored in _USER, so each later get
            // repeats the preference reads until set is called.
            mUser = new User();
            mUser.mobile = mMobile;
            mUser.token = mToken;
        }
        return mUser;
    }

    public static String getToken() {
        User mUser;
        if ((mUser = _USER) == null) {
            if ((mUser = get()) == null) {
                return null;
            }
            return mUser.getToken();
        }
        return mUser.getToken();
    }

    public static void clear() {
        SharedPreferencesUtils.remove("user_token");
        SharedPreferencesUtils.remove("user_mobile");
        SharedPreferencesUtils.remove("user_expirat");
        _USER = null;
    }

    /**
     * A null user does nothing. A null token or mobile is stored as an empty string, which get
     * then treats as signed out.
     */
    public static void set(User user, long expirat) {
        if (user != null) {
            _USER = user;
            SharedPreferencesUtils.putString("user_token", user.token == null ? "" : user.token);
            SharedPreferencesUtils.putString("user_mobile", user.mobile == null ? "" : user.mobile);
            SharedPreferencesUtils.putLong("user_expirat", expirat);
        }
    }

    public static class User {
        private String token;
        private String mobile;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }

}
