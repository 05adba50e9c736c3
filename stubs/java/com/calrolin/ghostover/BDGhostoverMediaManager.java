// Stands in for the Ghostover SDK's media cache (com.calrolin.ghostover.BDGhostoverMediaManager), which
// the bundled SDK sources lack: it reads the Ghostover description that a VAST media file points at,
// keeps the clips it names in the media directory (BDGhostover.getMediaDirectoryPath) and downloads
// the missing ones with BDGhostoverFileDownloadManager.
package com.calrolin.ghostover;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class BDGhostoverMediaManager {

    private static final String TAG = "BDGOMediaManager";

    /**
     * Answers of checkMediaFilesAvailability, on the main thread.
     */
    interface BDArenaGhostOverMediaManagerListener {
        void mediaSuccess(JSONObject result);
        void mediaFailure();
        void mediaNotAvailable();
    }

    private final Context context;
    private final File mediaDirectory;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    BDGhostoverMediaManager(Activity activity) {
        this.context = activity.getApplicationContext();
        this.mediaDirectory = new File(BDGhostover.getMediaDirectoryPath(context));
        this.mediaDirectory.mkdirs();
    }

    /**
     * Deletes the cached files older than BDGhostover.MEDIA_DIRECTORY_PURGE_FILE_TTL_IN_SECS, or all
     * of them when forced.
     */
    void purgeMediaDirectory(boolean force) {
        File[] files = mediaDirectory.listFiles();
        if (files == null) return;
        long oldest = System.currentTimeMillis() - BDGhostover.MEDIA_DIRECTORY_PURGE_FILE_TTL_IN_SECS * 1000;
        for (File file : files) {
            if (force || file.lastModified() < oldest) {
                file.delete();
            }
        }
    }

    /**
     * Reads the Ghostover description at url. When the portrait and landscape clips it names are all
     * in the media directory the answer is mediaSuccess with the description; otherwise the missing
     * ones are downloaded and the answer is mediaNotAvailable. A description that can't be fetched
     * or read gives mediaFailure.
     */
    void checkMediaFilesAvailability(final URL url, final BDArenaGhostOverMediaManagerListener listener) {
        new Thread(() -> {
            final JSONObject description;
            List<BDGhostoverMediaData> missing = new ArrayList<>();
            try {
                description = new JSONObject(fetch(url));
                JSONObject mediaFiles = description.getJSONObject("ghostover").getJSONObject("media_files");
                for (String orientation : new String[] {"portrait", "landscape"}) {
                    if (!mediaFiles.has(orientation)) continue;
                    BDGhostoverMediaData mediaData = new BDGhostoverMediaData(mediaFiles.getJSONObject(orientation));
                    if (!new File(mediaDirectory, mediaData.getUniqueMediaFilename()).exists()) {
                        missing.add(mediaData);
                    }
                }
            } catch (Exception e) {
                BDGhostover.log(TAG, "Description error: " + e.getMessage());
                mainHandler.post(listener::mediaFailure);
                return;
            }
            if (missing.isEmpty()) {
                mainHandler.post(() -> listener.mediaSuccess(description));
                return;
            }
            BDGhostoverFileDownloadManager downloadManager = new BDGhostoverFileDownloadManager(context, mediaDirectory.getAbsolutePath());
            for (BDGhostoverMediaData mediaData : missing) {
                downloadManager.retrieveMediaForData(mediaData);
            }
            mainHandler.post(listener::mediaNotAvailable);
        }).start();
    }

    private static String fetch(URL url) throws Exception {
        URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        connection.setConnectTimeout(20 * 1000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int numRead;
            while ((numRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, numRead);
            }
            return out.toString("UTF-8");
        }
    }
}
