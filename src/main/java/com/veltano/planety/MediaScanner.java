/*
 * Sends a single path to the platform media scanner, using the context captured when the instance
 * was made. It logs each scanned path together with the content URI returned for it.
 */
package com.veltano.planety;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

/**
 * Scans one file into the media store, so the gallery sees it.
 */
public class MediaScanner
{
    private static final String DEBUG_TAG = "plugin";

    private final Context context;

    private MediaScanner(Context context) {
        this.context = context;
    }

    public static MediaScanner newInstance(Context context) {
        return new MediaScanner(context);
    }

    public void mediaScanning(String path) {
        // With no MIME types passed, the scanner infers the type from the file itself. The
        // callback may run after this method has returned.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, (scannedPath, uri) ->
                Log.d(DEBUG_TAG, "scanned " + scannedPath + " = " + uri));
    }
}
