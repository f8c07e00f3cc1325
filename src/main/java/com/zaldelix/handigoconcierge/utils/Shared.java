/*
 * Stores app state in two private SharedPreferences files (mode 0). The Firebase token has a file
 * of its own. The signed-in user, language choice, notification switches, unread counters, login
 * flags and cached objects all share the main file. Every getter and committer reopens its file by
 * name on each call, so the class holds no state of its own. Object values go through Gson as JSON
 * strings, and each write uses commit(), which saves synchronously on the calling thread.
 */
package com.zaldelix.handigoconcierge.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.module.model.HotelAdminUser;
import com.module.model.HotelCurrency;
import com.module.model.LastVersion;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Declared abstract so it cannot be instantiated directly; every member is static.
 */
public abstract class Shared {

    /**
     * Serializes the whole user to JSON and stores it under one key, replacing any earlier user;
     * passing null stores the JSON text "null", which reads back as null.
     */
    public static void commitUser(Context c, HotelAdminUser user) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(user);
        editor.putString(Enum.PREFS_KEY.HANDIGO_CONCIERGE_USER.getValue(), json);
        editor.commit();
    }

    /**
     * Reads the JSON written by commitUser; the empty-string default makes Gson return null, so
     * callers must handle a missing user, for example before the first commitUser or after
     * clear().
     */
    public static HotelAdminUser getUser(Context c) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        String json = settings.getString(Enum.PREFS_KEY.HANDIGO_CONCIERGE_USER.getValue(), "");
        Gson gson = new Gson();
        return gson.fromJson(json, HotelAdminUser.class);
    }

    /**
     * Uses a separate preferences file, so the token survives clear(), which only wipes the main
     * file.
     */
    public static void commitFirebaseToken(Context c, String value) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE_FIREBASE_TOKEN.getValue(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Enum.PREFS_KEY.HANDIGO_CONCIERGE_FIREBASE_TOKEN.getValue(), value);
        editor.commit();
    }

    /**
     * Returns an empty string rather than null when no token has been saved.
     */
    public static String getFirebaseToken(Context c) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE_FIREBASE_TOKEN.getValue(), 0);
        return settings.getString(Enum.PREFS_KEY.HANDIGO_CONCIERGE_FIREBASE_TOKEN.getValue(), "");
    }

    /**
     * Removes every key in the main file at once (user, language entries, flags, counters, cached
     * version and currency) but leaves the token file untouched; afterwards each getter returns
     * its default, so getIsOpenNotification reads true again.
     */
    public static void clear(Context c) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Falls back to the English code from Enum.LANG when no language has been committed.
     */
    public static String getAppLanguage(Context c) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        return settings.getString(Enum.PREFS_KEY.APP_LOCALE_LANGUAGE.getValue(), Enum.LANG.EN.getValue());
    }

    /**
     * Changes the locale on the context's Resources configuration before persisting the tag;
     * Locale.forLanguageTag does not throw on an ill-formed tag but drops the ill-formed part, so
     * a bad value still gets stored as given.
     */
    public static void commitAppLanguage(Context c, String value) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        SharedPreferences.Editor editor = settings.edit();
        Configuration config = c.getResources().getConfiguration();
        config.setLocale(Locale.forLanguageTag(String.valueOf(value)));
        c.getResources().updateConfiguration(config, null);
        editor.putString(Enum.PREFS_KEY.APP_LOCALE_LANGUAGE.getValue(), value);
        editor.commit();
    }

    /**
     * Defaults to 0; the id is a separate key from the language tag, name and image, so callers
     * must commit each of them to keep them in step.
     */
    public static int getAppLanguageId(Context c) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        return settings.getInt(Enum.PREFS_KEY.APP_LOCALE_LANGUAGE_ID.getValue(), 0);
    }

    public static void commitAppLanguageId(Context c, int value) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(Enum.PREFS_KEY.APP_LOCALE_LANGUAGE_ID.getValue(), value);
        editor.commit();
    }

    /**
     * The name and image entries are keyed by Enum.LANG values rather than Enum.PREFS_KEY, yet
     * live in the same main file; both default to an empty string.
     */
    public static String getAppLanguageName(Context c) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        return settings.getString(Enum.LANG.APP_LANGUAGE_NAME.getValue(), "");
    }

    public static void commitAppLanguageName(Context c, String value) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Enum.LANG.APP_LANGUAGE_NAME.getValue(), value);
        editor.commit();
    }

    public static String getAppLanguageImg(Context c) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        return settings.getString(Enum.LANG.APP_LANGUAGE_IMG.getValue(), "");
    }

    public static void commitAppLanguageImg(Context c, String value) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Enum.LANG.APP_LANGUAGE_IMG.getValue(), value);
        editor.commit();
    }

    /**
     * Auto-translate reads as off until committed.
     */
    public static boolean getIsAutoTranslate(Context c) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        return settings.getBoolean(Enum.PREFS_KEY.APP_AUTO_TRANSLATE.getValue(), false);
    }

    public static void commitIsAutoTranslate(Context c, boolean value) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Enum.PREFS_KEY.APP_AUTO_TRANSLATE.getValue(), value);
        editor.commit();
    }

    /**
     * Defaults to true, so notifications count as enabled until explicitly switched off.
     */
    public static boolean getIsOpenNotification(Context c) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        return settings.getBoolean(Enum.PREFS_KEY.APP_NOTIFICATION.getValue(), true);
    }

    public static void commitIsOpenNotification(Context c, boolean value) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Enum.PREFS_KEY.APP_NOTIFICATION.getValue(), value);
        editor.commit();
    }


    /**
     * Also defaults to true, under its own key, so booking reminders can be switched independently
     * of the general notification flag.
     */
    public static boolean getIsOpenNotificationRemindBooking(Context c) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        return settings.getBoolean(Enum.PREFS_KEY.APP_NOTIFICATION_REMIND_BOOKING.getValue(), true);
    }

    public static void commitIsOpenNotificationRemindBooking(Context c, boolean value) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Enum.PREFS_KEY.APP_NOTIFICATION_REMIND_BOOKING.getValue(), value);
        editor.commit();
    }


    /**
     * Paired with isRegisterToken on the same key; the getter's false default makes a fresh
     * install or a cleared file read as not registered.
     */
    public static void commitRegisterToken(Context c, boolean value) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Enum.PREFS_KEY.HANDIGO_CONCIERGE_CHECK_REGIS.getValue(), value);
        editor.commit();
    }


    public static boolean isRegisterToken(Context c) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        return settings.getBoolean(Enum.PREFS_KEY.HANDIGO_CONCIERGE_CHECK_REGIS.getValue(), false);
    }

    /**
     * The count is stored exactly as given; nothing here increments it, so callers read with
     * getUnreadNotification, change the value and commit it back.
     */
    public static void commitUnreadNotification(Context c, int value) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(Enum.PREFS_KEY.HANDIGO_CONCIERGE_FIREBASE_NOTIFICATION_UNREAD.getValue(), value);
        editor.commit();
    }


    public static int getUnreadNotification(Context c) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        return settings.getInt(Enum.PREFS_KEY.HANDIGO_CONCIERGE_FIREBASE_NOTIFICATION_UNREAD.getValue(), 0);
    }

    /**
     * Same read-modify-write pattern for chat, kept under its own key so the chat and notification
     * counts stay separate.
     */
    public static void commitUnreadChat(Context c, int value) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(Enum.PREFS_KEY.HANDIGO_CONCIERGE_FIREBASE_CHAT_UNREAD.getValue(), value);
        editor.commit();
    }


    public static int getUnreadChat(Context c) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        return settings.getInt(Enum.PREFS_KEY.HANDIGO_CONCIERGE_FIREBASE_CHAT_UNREAD.getValue(), 0);
    }

    /**
     * Saves the list as one JSON array string, e.g. ["a","b"]; any List implementation is
     * accepted, but getAdminFreeCallUniqueKey always rebuilds it as an ArrayList.
     */
    public static void commitAdminFreeCallUniqueKey(Context c, List<String> value) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(value);
        editor.putString(Enum.PREFS_KEY.HANDIGO_CONCIERGE_FIREBASE_FREE_CALL_ADMIN_UNIQUE_KEYS.getValue(), json);
        editor.commit();
    }

    public static ArrayList<String> getAdminFreeCallUniqueKey(Context c) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        String json = settings.getString(Enum.PREFS_KEY.HANDIGO_CONCIERGE_FIREBASE_FREE_CALL_ADMIN_UNIQUE_KEYS.getValue(), "");
        // The anonymous TypeToken subclass captures ArrayList<String> as a full generic type,
        // which Gson needs because erasure would hide the element type; with nothing stored the
        // result is null, not an empty list.
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    /**
     * Cached as JSON in the main file, so clear() drops it too.
     */
    public static void commitLastVersion(Context c, LastVersion value) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(value);
        editor.putString(Enum.PREFS_KEY.LAST_VERSION.getValue(), json);
        editor.commit();
    }

    /**
     * Returns null when no version has been committed, through the same empty-string default as
     * getUser.
     */
    public static LastVersion getLastVersion(Context c) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        String json = settings.getString(Enum.PREFS_KEY.LAST_VERSION.getValue(), "");
        Gson gson = new Gson();
        return gson.fromJson(json, LastVersion.class);
    }

    /**
     * Reads false until commitIsLoginSuccess writes true.
     */
    public static boolean getIsLoginSuccess(Context c) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        return settings.getBoolean(Enum.PREFS_KEY.LOGIN_SUCCESS.getValue(), false);
    }

    public static void commitIsLoginSuccess(Context c, boolean value) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Enum.PREFS_KEY.LOGIN_SUCCESS.getValue(), value);
        editor.commit();
    }

    /**
     * Uses the literal key "hotel_currency" instead of an Enum.PREFS_KEY constant;
     * getHotelCurrency must keep the identical string or it will read nothing.
     */
    public static void commitHotelCurrency(Context c, HotelCurrency value) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(value);
        editor.putString("hotel_currency", json);
        editor.commit();
    }

    public static HotelCurrency getHotelCurrency(Context c) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        String json = settings.getString("hotel_currency", "");
        Gson gson = new Gson();
        return gson.fromJson(json, HotelCurrency.class);
    }

    /**
     * Backed by the LOGIN_APP key and defaults to false.
     */
    public static boolean getIsLogoutApp(Context c) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        return settings.getBoolean(Enum.PREFS_KEY.LOGIN_APP.getValue(), false);
    }

    public static void commitIsLogoutApp(Context c, boolean value) {
        SharedPreferences settings = c.getSharedPreferences(Enum.PREFS_KEY.HANDIGO_CONCIERGE_PREFERENCE.getValue(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Enum.PREFS_KEY.LOGIN_APP.getValue(), value);
        editor.commit();
    }

}
