/*
 * Reads and writes whole text files for the provider's JSON store: saveToFile replaces a file's
 * content with a string, and the two loadStrFromFile overloads, one taking a path and one taking a
 * File, read a file back as a single string. Every failure is swallowed, so callers get an empty
 * string when a read fails and no signal when a write fails.
 */
package com.belnevel.mediaapp.provider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class JsonFileUtils {
    private static final String TAG = JsonFileUtils.class.getName();

    /**
     * Writes through a new FileOutputStream, which truncates any existing file, so the string
     * replaces the old content rather than being appended. An empty or null path does nothing, and
     * a null json leaves an empty file.
     */
    public static void saveToFile(String filePath, String json) {
        if (filePath == null || filePath.isEmpty()) {
            return;
        }

        if (json == null) {
            json = "";
        }

        FileOutputStream fos = null;
        File file = new File(filePath);
        try {
            fos = new FileOutputStream(file);
            // getBytes uses the platform default charset.
            fos.write(json.getBytes());
        } catch (IOException e) {
            // write failures are ignored
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    public static String loadStrFromFile(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return "";
        }

        String lineText;
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            StringBuilder sb = new StringBuilder();
            // Lines are joined with their terminators dropped. For JSON text this removes only
            // whitespace, because JSON strings cannot hold raw newlines.
            while ((lineText = br.readLine()) != null) {
                sb.append(lineText);
            }

            return sb.toString();
        } catch (IOException e) {
            // read failures fall through to an empty result
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        return "";
    }

    public static String loadStrFromFile(File file) {
        // A null or missing file yields an empty string, which callers treat as no stored data.
        if (file == null || !file.exists()) {
            return "";
        }

        String lineText;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            StringBuilder sb = new StringBuilder();
            while ((lineText = br.readLine()) != null) {
                sb.append(lineText);
            }

            return sb.toString();
        } catch (IOException e) {
            // read failures fall through to an empty result
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        return "";
    }
}
