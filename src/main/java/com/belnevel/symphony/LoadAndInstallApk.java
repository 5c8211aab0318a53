/*
 * Downloads a file from a URL in the background into the app's private files directory under the
 * given name and, if that succeeds, opens it with the package installer. doInBackground fetches
 * the file with a GET and copies the body through inputStreamToFile. onPostExecute then receives
 * that result on the main thread and calls startUpdate only when it is true. A non-200 status, an
 * exception or a write error yields false, and nothing is shown.
 */
package com.belnevel.symphony;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class LoadAndInstallApk extends AsyncTask<String, Integer, Boolean> {
    private final String mCacheFileName;
    private final Context mContext;


    public LoadAndInstallApk(Context context, String cacheFileName) {
        mContext = context;
        mCacheFileName = cacheFileName;
    }

    @Override
    protected Boolean doInBackground(String... sUrl) {
        try {

            // Only the first argument given to execute is used as the URL.
            URL url = new URL(sUrl[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);

            connection.setRequestMethod("GET");
            // Connecting may take up to 5 s and each read up to 30 s; a timeout throws, and the
            // catch turns it into false.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30000);
            connection.connect();
            // Any status other than 200 counts as failure, and the connection is closed before
            // returning.
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return false;
            }

            InputStream input = connection.getInputStream();

            if(!inputStreamToFile(mContext, input, mCacheFileName)) {
                connection.disconnect();
                return false;
            }

            connection.disconnect();
        }
        catch (Exception e)
        {
            // Exceptions from URL parsing, connecting or reading all end here, so no install is
            // started.
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(!result)
            return;

        startUpdate(mContext, mCacheFileName);
    }

    private static boolean inputStreamToFile(Context context, InputStream inputStream, String cacheFileName) {
        // From Android 7 the installer reads the file through FileProvider, and world-readable
        // files are refused; before that it reads the file itself.
        int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE;
        // Without MODE_APPEND, openFileOutput replaces any earlier file of that name;
        // try-with-resources closes it even when a write fails.
        try (FileOutputStream outputStream = context.openFileOutput(cacheFileName, mode))
        {
            byte[] buffer = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream; each chunk of up to 1024 bytes is written with its
            // actual length.
            while ((len = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, len);
            }
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    private static void startUpdate(Context context, String cacheFileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // From Android 7 a file:// URI may not leave the app, so the file goes through FileProvider.
        Uri apkUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", context.getFileStreamPath(cacheFileName))
                : Uri.fromFile(context.getFileStreamPath(cacheFileName));
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK allows starting from a non-activity context, and the read grant lets the
        // installer open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setPackage("com.android.packageinstaller");
        // Where the installer has another package name, whichever one handles the file is used.
        if (intent.resolveActivity(context.getPackageManager()) == null)
            intent.setPackage(null);

        context.startActivity(intent);
    }
}
