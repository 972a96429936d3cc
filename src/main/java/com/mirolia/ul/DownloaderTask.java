/*
 * Does the download on AsyncTask's background thread, returning the saved file or null; on the
 * main thread it then builds a view intent typed by the file's extension and starts it from
 * sActivity.
 */
package com.mirolia.ul;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the file a web page offers into the external Download folder, then opens it.
 */
public class DownloaderTask extends AsyncTask<String, Void, File> {

    @Override
    protected File doInBackground(String... params) {
        String url = params[0];
        // The name is everything after the last slash, query string included: a URL ending in
        // /app.apk gives app.apk, and one ending in a slash gives an empty name, hence the
        // fallback.
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        if (fileName.isEmpty()) {
            fileName = "download";
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // A file of the same name already there is overwritten.
        File file = new File(dir, fileName);
        try {
            dir.mkdirs();
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return file;
        } catch (Exception e) {
            Log.e("DownloaderTask", "download fail: " + url + " " + e);
            // The partial file is deleted so a failed download leaves nothing behind; null tells
            // onPostExecute to do nothing.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            return;
        }
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        // An apk gets the package-archive type directly, so the package installer is the one asked
        // to open it.
        String type = "apk".equals(extension) ? "application/vnd.android.package-archive"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonBaseSdk.sActivity.startActivity(intent);
    }
}
