/*
 * Downloads media files on background threads into a destination directory, allowing one download
 * per file at a time across every instance in the process. retrieveMediaForData builds a session
 * key from the package name and the media's unique filename. It skips the call if that key is
 * already running, and otherwise records the key and starts a FileDownloader thread. The thread
 * streams the content URL into a .temp file, then moves it under the final name and removes the
 * key whether it succeeded or failed, so a later call can retry.
 */
package com.calrolin.ghostover;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

class BDGhostoverFileDownloadManager {

    /**
     * Static, so duplicate detection spans all manager instances; Vector synchronizes each add,
     * remove and contains call.
     */
    private static Vector<String> runningSessionsIdentifiers = new Vector<>();

    private static final String TAG = "BDGOFileDownloadManager";

    private Context context;
    private String destinationDirectory;

    BDGhostoverFileDownloadManager(Context context, String destinationDirectory) {
        this.context = context;
        this.destinationDirectory = destinationDirectory;
    }

    /**
     * synchronized keeps two calls on the same manager from both passing the contains check before
     * either adds the key.
     */
    synchronized void retrieveMediaForData(BDGhostoverMediaData mediaData) {
        String sessionId = BDUtils.getAppPackageName(this.context) + "|" + mediaData.getUniqueMediaFilename() + "|download_session";

        if (runningSessionsIdentifiers.contains(sessionId)) {
            BDGhostover.log(TAG, "Download already started for " + sessionId);
            return;
        }

        BDGhostover.log(TAG, "Start download for " + sessionId);

        runningSessionsIdentifiers.add(sessionId);
        new Thread(new FileDownloader(sessionId, mediaData)).start();
    }

    private class FileDownloader implements Runnable {

        private String sessionIdentifier;
        private BDGhostoverMediaData mediaData;

        public FileDownloader(String sessionIdentifier, BDGhostoverMediaData mediaData) {
            this.sessionIdentifier = sessionIdentifier;
            this.mediaData = mediaData;
        }

        @Override
        public void run() {

            try {

                // download into a temporary file, then move it into place
                String filenameTemp = mediaData.getUniqueMediaFilename() + ".temp";
                File fileTemp = new File(destinationDirectory, filenameTemp);

                URL url = new URL(mediaData.getContentUrl());
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fileTemp));
                // The connection is wrapped by Firebase Performance Monitoring; the cast expects
                // an HTTP or HTTPS URL, and anything else ends in the catch below.
                URLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // 15000 ms gives a 15-second limit for establishing the connection.
                conn.setConnectTimeout(15000);
                conn.connect();
                InputStream in = new BufferedInputStream(conn.getInputStream());
                byte[] buffer = new byte[4096];
                int numRead;

                // read returns -1 at the end of the stream, ending the loop; each pass copies up
                // to 4096 bytes.
                while ((numRead = in.read(buffer, 0, 4096)) > 0) {
                    out.write(buffer, 0, numRead);
                }
                out.close();
                in.close();

                File fileMediaData = new File(destinationDirectory, mediaData.getUniqueMediaFilename());

                if (fileMediaData.exists()) {
                    fileMediaData.delete();
                }

                // The final name appears only after the whole body was written to the temp file; a
                // failed rename is only logged.
                boolean mv = fileTemp.renameTo(fileMediaData);
                if (!mv) {
                    BDGhostover.log(TAG, "Download file error: " + "Cannot move file");
                } else {
                    BDGhostover.log(TAG, "Download file succeed");
                }

                // Removing the key allows this file to be downloaded again.
                runningSessionsIdentifiers.remove(sessionIdentifier);

            } catch (Exception e) {
                BDGhostover.log(TAG, "Download file error: " + e.getMessage());

                // The key is also removed on failure, so the download can be retried; the next
                // attempt's FileOutputStream truncates any leftover .temp file.
                runningSessionsIdentifiers.remove(sessionIdentifier);
            }
        }

    }

}
