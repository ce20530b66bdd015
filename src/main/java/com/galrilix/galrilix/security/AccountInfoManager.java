/*
 * Keeps the signed-in user in a static cache that is backed by the default shared preferences.
 * getCurrentUser rebuilds the cache from the stored keys on first use. setCurrentUser replaces
 * both the cache and the stored values, and the email and name setters each update one field in
 * both places. Every writer changes the cache and the preferences together, so the two hold the
 * same values.
 */
package com.galrilix.galrilix.security;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrilix.galrilix.GalriLixApplication;
import com.galrilix.galrilix.restservices.model.User;

/**
 * This class manages information of the current user and account
 */
public class AccountInfoManager {
    /**
     * Preference keys shared by the reader and the writers below; renaming one orphans values
     * already stored under the old key.
     */
    public static final String ID = "id";
    public static final String EMAIL = "email";
    public static final String NAME = "name";
    public static final String USER_TYPE = "userType";
    public static final String MOBILE = "MOBILE";
    /**
     * Lazily filled cache; null means the stored values have not been read yet.
     */
    private static User mCurrentUser = null;

    public enum UserType {
        PATIENT,
        PHARMACIST
    }

    public static String getCurrentAccountId() {
        return getCurrentUser().getId();
    }

    public static User getCurrentUser() {
        if (mCurrentUser == null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GalriLixApplication.getAppContext());
            String id = pref.getString(ID, null);
            String email = pref.getString(EMAIL, null);
            String name = pref.getString(NAME, "");
            // With nothing stored, name becomes empty, type falls back to PATIENT, and id, email
            // and mobile stay null, so a User is built even before anyone signs in.
            String userType = pref.getString(USER_TYPE, UserType.PATIENT.name());
            String mobile = pref.getString(MOBILE, null);
            // valueOf throws IllegalArgumentException if the stored type string is not the name of
            // a UserType constant.
            mCurrentUser = new User(id, email, name, UserType.valueOf(userType), mobile);
        }
        return mCurrentUser;
    }

    public static void setCurrentUser(User user) {
        mCurrentUser = user;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GalriLixApplication.getAppContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(ID, user.getId());
        editor.putString(EMAIL, user.getEmail());
        editor.putString(NAME, user.getName());
        editor.putString(MOBILE, user.getMobile());
        editor.putString(USER_TYPE, user.getType().name());
        // commit writes synchronously, so the values are on disk before this returns.
        editor.commit();
    }

    public static void setCurrentUserEmail(String email) {
        // Expects mCurrentUser to be set already by getCurrentUser or setCurrentUser, since it is
        // dereferenced directly.
        mCurrentUser.setEmail(email);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GalriLixApplication.getAppContext());
        pref.edit().putString(EMAIL, email).commit();
    }

    public static void setCurrentUserName(String name) {
        mCurrentUser.setName(name);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GalriLixApplication.getAppContext());
        pref.edit().putString(NAME, name).commit();
    }
}
