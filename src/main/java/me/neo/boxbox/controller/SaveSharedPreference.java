/*
 * Stores and reads the user's session values in the app's default SharedPreferences. Each setter
 * opens an editor, writes one or more keys and commits synchronously, and each getter reads the
 * same key back with a fallback when the key is absent. Login data (phone, authentication, user
 * id) is written together by setLogin, and remove wipes every key in the file at once. Flag-like
 * values are kept as the strings "true" or "false" rather than booleans.
 */
package me.neo.boxbox.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class SaveSharedPreference 
{
    /**
     * Preference keys; each pair of setter and getter below must use the same constant to see its
     * own value.
     */
    static final String PREF_USER_PHONE= "Phone";
    static final String PREF_USER_AUTHEN= "Authentication";
    static final String PREF_USER_USERID= "UserID";
    static final String PREF_USER_WILLLOGOUT="logout";
    static final String PREF_USER_FORGOTPASS_PHONE="forgotpassphone";
    static final String PREF_USER_FORGOTPASS_TIME="forgotpasstime";
    static final String PREF_USER_CHECKINID="checkinid";
    static final String PREF_USER_MEMBERID="memberid";
    static final String PREF_USER_MERCHANT_ID_COMMENT="Merchant_id_comment";
    /**
     * Every accessor goes through here, so all values share the app-wide default preference file.
     */
    static SharedPreferences getSharedPreferences(Context ctx)
    {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }
    public static void setMerchantIDcomment(Context ctx, String merchant_id)
    {
        Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_MERCHANT_ID_COMMENT, merchant_id);
        editor.commit();
    }
    public static String getMerchantIDcomment(Context ctx)
    {
        return getSharedPreferences(ctx).getString(PREF_USER_MERCHANT_ID_COMMENT, "");
    }
    /**
     * Writes an empty string instead of removing the key; getMerchantIDcomment returns "" either
     * way.
     */
    public static void clearMerchantIDcomment(Context ctx)
    {
        Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_MERCHANT_ID_COMMENT, "");
        editor.commit();
    }
    public static void setCheckin(Context ctx, String checkin_id)
    {
        Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_CHECKINID, checkin_id);
        editor.commit();
    }
    /**
     * Removes the key, so getCheckin falls back to "" just as after clearMerchantIDcomment.
     */
    public static void clearCheckin(Context ctx)
    {
        Editor editor = getSharedPreferences(ctx).edit();
        editor.remove(PREF_USER_CHECKINID);
        editor.commit();
    }
    public static String getCheckin(Context ctx)
    {
        return getSharedPreferences(ctx).getString(PREF_USER_CHECKINID, "");
    }
    public static void setLogout(Context ctx)
    {
        Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_WILLLOGOUT, "true");
        editor.commit();
    }
    public static void clearLogout(Context ctx)
    {
        Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_WILLLOGOUT, "false");
        editor.commit();
    }
    /**
     * True only when the stored string is exactly "true"; a missing key reads as "" and gives
     * false, as does "false" from clearLogout.
     */
    public static boolean getLogout(Context ctx)
    {
        return getSharedPreferences(ctx).getString(PREF_USER_WILLLOGOUT, "").equals("true");
    }
    /**
     * Kept under the "memberid" key, not a key named for forgotten passwords.
     */
    public static void setPubForgotID(Context ctx, String memid)
    {
        Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_MEMBERID, memid);
        editor.commit();
    }
    public static String getPubForgotID(Context ctx)
    {

        return getSharedPreferences(ctx).getString(PREF_USER_MEMBERID, "");
    }
    public static void setForgotPasstime(Context ctx)
    {
        Editor editor = getSharedPreferences(ctx).edit();
        // The time is saved as decimal milliseconds in a string, e.g. "1500000000000".
        editor.putString(PREF_USER_FORGOTPASS_TIME, ""+System.currentTimeMillis());
        editor.commit();
    }
    
    public static String getForgotPasstime(Context ctx)
    {
    	
        // With nothing saved, the fallback is the current time, so a caller that subtracts this
        // from now gets roughly zero elapsed.
        return getSharedPreferences(ctx).getString(PREF_USER_FORGOTPASS_TIME, ""+System.currentTimeMillis());
    }
    public static void setLogin(Context ctx, String phone, String authen,String userid)
    {
        Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_PHONE, phone);
        editor.putString(PREF_USER_AUTHEN, authen);
        editor.putString(PREF_USER_USERID, userid);
        editor.commit();
    }
    public static void setForgotPassPhone(Context ctx)
    {
    	
        Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_FORGOTPASS_PHONE, "true");
        editor.commit();
    }
    public static String getForgotPassPhone(Context ctx)
    {
    	
        // Reads "false" until setForgotPassPhone has stored "true"; no method here writes "false"
        // back.
        return getSharedPreferences(ctx).getString(PREF_USER_FORGOTPASS_PHONE, "false");
    }
    /**
     * Clears every key in the file, login, logout flag, check-in and merchant values alike, not
     * just the login entries.
     */
    public static void remove(Context ctx)
    {
        Editor editor = getSharedPreferences(ctx).edit();
        editor.clear().commit();
    }
    public static String getPhone(Context ctx)
    {
        return getSharedPreferences(ctx).getString(PREF_USER_PHONE, "");
    }
    public static String getAuthen(Context ctx)
    {
        return getSharedPreferences(ctx).getString(PREF_USER_AUTHEN, "");
    }
    public static String getUserID(Context ctx)
    {
        return getSharedPreferences(ctx).getString(PREF_USER_USERID, "");
    }
}
