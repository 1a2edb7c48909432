/*
 * Asks the system media scanner to index a single file. The constructor stores the file and
 * connects. The connected callback starts the scan of that path, and the completion callback
 * disconnects, so each instance goes through connect, scan and disconnect once.
 */
package obbevel.hossin.whatsappdownloader.Utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private File file;
    private MediaScannerConnection scanner;

    /**
     * Connecting here starts the sequence; the scan itself waits for onMediaScannerConnected.
     */
    public MediaScanner(Context context, File f) {
        file = f;
        scanner = new MediaScannerConnection(context, this);
        scanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        scanner.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String s, Uri uri) {
        scanner.disconnect();
    }
}
