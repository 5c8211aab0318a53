/*
 * Client-side wrappers that reach the provider through the ContentResolver. The insert methods
 * send only the keys they set, and the provider merges those into its stored values. The two query
 * methods read the launcher URI and take one column from the single returned row.
 */
package com.belnevel.mediaapp.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Map;

public class ProviderHelper {
    /**
     * Sends login and operator together in one insert, leaving the stored region and launcher
     * values untouched.
     */
    public static void insertUser(Context context, String login, String operator){
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ProviderContract.USER_LOGIN, login);
        values.put(ProviderContract.USER_OPERATOR, operator);
        resolver.insert(buildUri(ProviderContract.PATH_USER), values);
        values.clear();
    }

    public static void insertLogin(Context context, String login){
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ProviderContract.USER_LOGIN, login);
        resolver.insert(buildUri(ProviderContract.PATH_USER), values);
        values.clear();
    }

    public static void insertOperator(Context context, String operator){
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ProviderContract.USER_OPERATOR, operator);
        resolver.insert(buildUri(ProviderContract.PATH_USER), values);
        values.clear();
    }

    public static void insertRegion(Context context, String region){
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ProviderContract.USER_REGION, region);
        resolver.insert(buildUri(ProviderContract.PATH_USER), values);
        values.clear();
    }

    /**
     * Goes to the launcher path, where the provider's LAUNCHER branch reads this key.
     */
    public static void insertLauncherStartupBehavior(Context context, String launcherStartupBehavior){
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ProviderContract.LAUNCHER_STARTUP_BEHAVIOR, launcherStartupBehavior);
        resolver.insert(buildUri(ProviderContract.PATH_LAUNCHER), values);
        values.clear();
    }

    /**
     * Every map entry is copied, but the provider's user branch stores only the login, operator
     * and region keys and drops the rest. An empty map changes nothing.
     */
    public static void insertUser(Context context, Map<String, String> userMap){
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        for(Map.Entry<String, String> item : userMap.entrySet()){
            values.put(item.getKey(), item.getValue());
        }
        resolver.insert(buildUri(ProviderContract.PATH_USER), values);
        values.clear();
    }

    public static boolean isLauncherSet(Context context){
        ContentResolver resolver = context.getContentResolver();
        Uri uri = buildUri(ProviderContract.PATH_LAUNCHER);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        // A null cursor, as returned when the provider cannot be resolved, counts as not set.
        if(cursor == null || cursor.getCount() == 0) return false;

        if(cursor.moveToFirst()){
            boolean empty;
            try {
                // Looks the column up by name because the provider's column order is not fixed. A
                // missing column gives index -1, and the resulting exception, like a null value,
                // is caught and reported as not set.
                String packageId = cursor.getString(cursor.getColumnIndex(ProviderContract.LAUNCHER_PACKAGE_ID));
                cursor.close();
                // The launcher counts as set only when a non-empty package id is stored. The empty
                // string loaded by default means unset.
                empty = packageId.isEmpty();
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }

            return !empty;
        }

        return false;
    }

    public static String getMegafonSessionId(Context context){
        ContentResolver resolver = context.getContentResolver();
        Uri uri = buildUri(ProviderContract.PATH_LAUNCHER);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if(cursor == null || cursor.getCount() == 0) return "";

        if(cursor.moveToFirst()){
            String megafonSessionId;
            try {
                // Uses the same by-name lookup as isLauncherSet. An empty string means no stored
                // id, since the provider defaults each key to empty.
                megafonSessionId = cursor.getString(cursor.getColumnIndex(ProviderContract.MEGAFON_SESSION_ID));
                cursor.close();
            }catch (Exception e){
                e.printStackTrace();
                return "";
            }

            return megafonSessionId;
        }

        return "";
    }

    private static Uri buildUri(String path){
        return ProviderContract.BASE_CONTENT_URI.buildUpon()
                .appendPath(path)
                .build();
    }
}
