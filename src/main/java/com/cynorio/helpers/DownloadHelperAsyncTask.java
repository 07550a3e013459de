/*
 * Copies one URL's body into a fixed file on AsyncTask's background thread and reports the file
 * back through AsyncTaskResponse.
 */
package com.cynorio.helpers;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the URL given to execute into the file; on success hands the file to the callback on
 * the main thread. A failure is logged and the callback is not called.
 */
public class DownloadHelperAsyncTask extends AsyncTask<String, Void, File> {
    private static final String TAG = DownloadHelperAsyncTask.class.getSimpleName();
    private final AsyncTaskResponse delegate;
    private final File file;

    public DownloadHelperAsyncTask(AsyncTaskResponse delegate, File file) {
        this.delegate = delegate;
        this.file = file;
    }

    @Override
    protected File doInBackground(String... urls) {
        // Creates any missing parent directories so that FileOutputStream can open the file. The
        // result is ignored, since directories that already exist are fine.
        file.getParentFile().mkdirs();
        // Only the first URL is used. Try-with-resources closes both streams even when the copy
        // fails.
        try (InputStream in = new URL(urls[0]).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at end of stream. An existing file is
            // overwritten.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            Log.e(TAG, "download " + urls[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File result) {
        if (result != null) {
            delegate.processFinish(result);
        }
    }
}
