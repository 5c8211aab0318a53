/*
 * Exposes six string settings, three user values and three launcher values, through a content
 * provider backed by a JSON file in the app's files directory. onCreate loads the file into
 * providerMap, and query returns that map as a single-row cursor. insert updates the map and
 * merges the inserted keys into the file, keeping any keys the insert did not carry. providerMap
 * is the shared state, and query and insert are synchronized on the provider so a read never sees
 * a half-applied insert. onCreate must run before query or insert, because both rely on
 * providerFile and providerMap.
 */
package com.belnevel.mediaapp.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaAppCP extends ContentProvider {
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int USER = 1;
    private static final int LAUNCHER = 2;
    static {
        uriMatcher.addURI(ProviderContract.CONTENT_AUTHORITY, ProviderContract.PATH_USER, USER);
        uriMatcher.addURI(ProviderContract.CONTENT_AUTHORITY, ProviderContract.PATH_LAUNCHER, LAUNCHER);
    }

    private File providerFile;
    private Map<String, String> providerMap;

    @Override
    public boolean onCreate() {
        // Without a context the provider reports a failed start, and both fields stay null.
        if(getContext() == null) return false;
        File filesDir = getContext().getFilesDir();

        providerFile = new File(filesDir, ProviderContract.PROVIDER_FILE);
        providerMap = new HashMap<>();

        initProviderMap(providerFile.getPath(), providerMap);
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case USER:
            // Both paths return the same cursor holding all six keys. Projection, selection and
            // sort order are ignored.
            case LAUNCHER: return getProviderData();
            default: throw new UnsupportedOperationException();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)){
            case USER: saveUserData(values); break;
            case LAUNCHER: saveLauncherData(values); break;
            default: throw new UnsupportedOperationException();
        }
        // Returns null instead of an item URI, so callers get no confirmation of the write.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows cannot be deleted through the provider, and update below is likewise a no-op, so
        // values change only through insert.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private void saveUserData(ContentValues values){
        JSONObject json = new JSONObject();
        try {
            // Only the keys the insert holds are written, so the other stored value stays.
            for(String key : new String[]{ProviderContract.USER_LOGIN, ProviderContract.USER_OPERATOR, ProviderContract.USER_REGION}){
                if(values.containsKey(key)){
                    String value = values.getAsString(key);
                    json.put(key, value);
                    providerMap.put(key, value);
                }
            }
        }catch (JSONException e){
            // A JSON error abandons the file write, though keys handled before it are already in
            // providerMap.
            return;
        }

        // An insert with none of the three user keys touches neither the file nor the map.
        if(json.length() > 0){
            mergeJsonToProviderFile(json);
        }
    }

    private void saveLauncherData(ContentValues values){
        String startupBehaviour = "";
        String packageId = "";
        String megafonSessionId = "";

        JSONObject json = new JSONObject();

        try {
            if(values.containsKey(ProviderContract.LAUNCHER_STARTUP_BEHAVIOR)){
                startupBehaviour = values.getAsString(ProviderContract.LAUNCHER_STARTUP_BEHAVIOR);
                json.put(ProviderContract.LAUNCHER_STARTUP_BEHAVIOR, startupBehaviour);
            }
            if(values.containsKey(ProviderContract.LAUNCHER_PACKAGE_ID)){
                packageId = values.getAsString(ProviderContract.LAUNCHER_PACKAGE_ID);
                json.put(ProviderContract.LAUNCHER_PACKAGE_ID, packageId);
            }
            if(values.containsKey(ProviderContract.MEGAFON_SESSION_ID)){
                megafonSessionId = values.getAsString(ProviderContract.MEGAFON_SESSION_ID);
                json.put(ProviderContract.MEGAFON_SESSION_ID, megafonSessionId);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The map is updated only for keys that reached json, so launcher keys absent from the
        // insert keep their loaded values.
        if(json.has(ProviderContract.LAUNCHER_STARTUP_BEHAVIOR)){
            providerMap.put(ProviderContract.LAUNCHER_STARTUP_BEHAVIOR, startupBehaviour);
        }
        if(json.has(ProviderContract.LAUNCHER_PACKAGE_ID)){
            providerMap.put(ProviderContract.LAUNCHER_PACKAGE_ID, packageId);
        }
        if(json.has(ProviderContract.MEGAFON_SESSION_ID)){
            providerMap.put(ProviderContract.MEGAFON_SESSION_ID, megafonSessionId);
        }

        if(json.length() > 0){
            mergeJsonToProviderFile(json);
        }
    }

    private void initProviderMap(String filePath, Map<String, String> map){
        // A missing or unreadable file gives an empty string, which the JSONObject constructor
        // rejects, so all six values fall back to empty strings.
        String providerJson = JsonFileUtils.loadStrFromFile(filePath);

        String userLogin = "";
        String userOperator = "";
        String userRegion = "";
        String launcherStartupBehaviour = "";
        String launcherPackageId = "";
        String megafonSessionId = "";

        try{
            JSONObject json = new JSONObject(providerJson);
            if(json.has(ProviderContract.USER_LOGIN)) userLogin = json.getString(ProviderContract.USER_LOGIN);
            if(json.has(ProviderContract.USER_OPERATOR)) userOperator = json.getString(ProviderContract.USER_OPERATOR);
            if(json.has(ProviderContract.USER_REGION)) userRegion = json.getString(ProviderContract.USER_REGION);
            if(json.has(ProviderContract.LAUNCHER_STARTUP_BEHAVIOR)) launcherStartupBehaviour = json.getString(ProviderContract.LAUNCHER_STARTUP_BEHAVIOR);
            if(json.has(ProviderContract.LAUNCHER_PACKAGE_ID)) launcherPackageId = json.getString(ProviderContract.LAUNCHER_PACKAGE_ID);
            if(json.has(ProviderContract.MEGAFON_SESSION_ID)) megafonSessionId = json.getString(ProviderContract.MEGAFON_SESSION_ID);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // All six keys are always put, so the cursor from query has six columns even before
        // anything has been saved.
        map.put(ProviderContract.USER_LOGIN, userLogin);
        map.put(ProviderContract.USER_OPERATOR, userOperator);
        map.put(ProviderContract.USER_REGION, userRegion);
        map.put(ProviderContract.LAUNCHER_STARTUP_BEHAVIOR, launcherStartupBehaviour);
        map.put(ProviderContract.LAUNCHER_PACKAGE_ID, launcherPackageId);
        map.put(ProviderContract.MEGAFON_SESSION_ID, megafonSessionId);
    }

    private Cursor getProviderData(){
        return mapToCursor(providerMap);
    }

    private Cursor mapToCursor(Map<String, String> map){
        // Builds one column per map entry and a single row. HashMap iteration order is
        // unspecified, so column positions are not fixed and readers must look columns up by name.
        String[] columnNames = new String[map.size()];
        String[] row = new String[map.size()];

        int index = 0;
        for(Map.Entry<String, String> entry : map.entrySet()){
            columnNames[index] = entry.getKey();
            row[index] = entry.getValue();
            index++;
        }
        MatrixCursor cursor = new MatrixCursor(columnNames);
        cursor.addRow(row);

        return cursor;
    }

    private void mergeJsonToProviderFile(JSONObject newJson){
        try {
            // Reads the current file so the merge keeps keys this insert did not include. For
            // example, a stored login survives an insert that sets only the region.
            String jsonStr = JsonFileUtils.loadStrFromFile(providerFile);
            if (jsonStr.isEmpty()) {
                JsonFileUtils.saveToFile(providerFile.getAbsolutePath(), newJson.toString());
            } else {
                JSONObject entityJson = new JSONObject(jsonStr);
                JSONObject mergedJson = merge(entityJson, newJson);
                JsonFileUtils.saveToFile(providerFile.getAbsolutePath(), mergedJson.toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies keys from each object in argument order, so later objects win on a shared key.
     * Merging {"a":"1","b":"2"} with {"b":"3"} gives {"a":"1","b":"3"}.
     */
    private static JSONObject merge(JSONObject... jos) throws JSONException {
        JSONObject result = new JSONObject();
        for (JSONObject jo : jos) {
            Iterator<String> it = jo.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object value = jo.get(key);
                result.put(key, value);
            }
        }
        return result;
    }
}
