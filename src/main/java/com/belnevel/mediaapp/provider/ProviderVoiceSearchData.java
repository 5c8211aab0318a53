/*
 * Holds the URL scheme and default server base as public constants.
 */
package com.belnevel.mediaapp.provider;

public class ProviderVoiceSearchData
{
    public static final String URL_SCHEME = "insystv";
    public static final String SERVER_PROD = "https://api.streaming.example";
}
