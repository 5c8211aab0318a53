/*
 * Shared names for the provider and its clients. It holds the authority and paths that form the
 * content URIs, the key strings used both as JSON keys in the stored file and as cursor column
 * names, and that file's name.
 */
package com.belnevel.mediaapp.provider;

import android.net.Uri;

public class ProviderContract {
    public static final String CONTENT_AUTHORITY = "tv.lfstrm.insys.mediaapp_provider";

    public static final String USER_LOGIN = "user_login";
    public static final String USER_OPERATOR = "user_operator";
    public static final String LAUNCHER_STARTUP_BEHAVIOR = "launcher_startup_behavior";
    public static final String LAUNCHER_PACKAGE_ID = "launcher_package_id";
    public static final String MEGAFON_SESSION_ID = "megafon_session_id";

    public static final String USER_REGION = "user_region";

    public static final String PROVIDER_FILE = "user.json";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String PATH_USER = "user";
    public static final String PATH_LAUNCHER = "launcher";
}
