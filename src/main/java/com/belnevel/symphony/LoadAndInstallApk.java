package com.belnevel.symphony;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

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

            URL url = new URL(sUrl[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);

            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30000);
            connection.connect();
            if(connection.getResponseCode() != 200) {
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
        try
        {
            FileOutputStream outputStream = context.openFileOutput(cacheFileName, Context.MODE_WORLD_READABLE);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, len);
            }
            outputStream.close();
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    private static void startUpdate(Context context, String cacheFileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(Uri.fromFile(context.getFileStreamPath(cacheFileName)), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setPackage("com.android.packageinstaller");

        context.startActivity(intent);
    }
}
