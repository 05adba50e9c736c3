/*
 * Maps a weather symbol ID to a background video file under AppConfiguration.VIDEO_BG_PATH and
 * downloads the file when no local copy exists. The singleton parses the video configuration from
 * remote config JSON once, when it is built, and every lookup reads that parsed copy. The
 * configuration holds a base URL plus a day and a night file name for each symbol. getVideoName
 * does the symbol-to-name mapping, and both the local path and the download URL are built from its
 * result. getVideo returns the local path at once when a non-empty file exists; otherwise it
 * starts a DownloadManager task, returns null, and reports the outcome through the shared listener
 * field.
 */
package com.calterel.android.calterel.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.calterel.android.calterel.config.AppConfiguration;
import com.calterel.android.calterel.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class VideoBackgroundManager {
    private static final String TAG = "calteRelVideoBGManager";

    private static VideoBackgroundManager mInstance = null;
    private Context mContext = null;
    /**
     * One listener is shared by all requests, so a download reports to whichever listener is set
     * when it finishes, not to the one passed when it started.
     */
    private VideoBackgroundManagerLister listener = null;
    /**
     * Stays null when Gson yields null for the remote config JSON, and every lookup then returns
     * null or false.
     */
    private VideoConfig videoConfig = null;

    private VideoBackgroundManager(@NonNull Context context) {
        super();
        mContext = context;
        // The folder is created up front so that downloads can open output files in it; a failed
        // mkdirs is only logged, and later file writes then fail inside the download task.
        File videoBgFolder = new File(AppConfiguration.VIDEO_BG_PATH);
        if (!videoBgFolder.exists()) {
            Log.d(TAG, "Container directory does not exist, creating");
            if (videoBgFolder.mkdirs()) {
                Log.d(TAG, "Container directory created");
            } else {
                Log.d(TAG, "Container directory creation failed");
            }
        }

        // Read once at construction, so this instance does not see later remote config changes.
        String rawConfig = FirebaseRemoteConfigManager.getInstance().getVideoBackgroundConfig();
        videoConfig = new Gson().fromJson(rawConfig, VideoConfig.class);
    }

    public static VideoBackgroundManager getInstance(@NonNull Context context) {
        if (mInstance == null) {
            // permitAll lifts StrictMode checks on the calling thread; it is set only on the first
            // call, just before the constructor touches the disk.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // The application context is kept so that the singleton does not hold on to an
            // Activity.
            mInstance = new VideoBackgroundManager(context.getApplicationContext());
        }
        return mInstance;
    }

    //region PRIVATE API

    private boolean canPlayVideo(@NonNull String symbolID) {
        // True only when a config exists, the symbol maps to a name, and a file with that name
        // exists with a length above zero; a zero-byte file counts as missing and triggers a new
        // download.
        if (videoConfig == null) { return false; }

        boolean retValue = false;
        String videoPath = getVideoPath(symbolID);
        if (videoPath == null) { return false; }
        File videoFile = new File(videoPath);

        if (videoFile.exists() && videoFile.length() > 0) {
            retValue = true;
        }

        return retValue;
    }

    private String getVideoName(@NonNull String symbolID) {
        if (videoConfig == null) { return null; }

        String newSymbol = symbolID;
        boolean globalizeID = false;
        int iSymbolID = StringUtils.parseIntSafely(newSymbol);

        // Symbols above 100 are the night variants of the base symbol
        if (iSymbolID > 100) {
            iSymbolID -= 100;
            // Example: if "103" parses to 103, iSymbolID becomes 3, the replace strips "103" and
            // leaves "", and newSymbol becomes "3", so the base entry is looked up and its night
            // name is chosen.
            newSymbol = symbolID.replaceAll(String.valueOf(iSymbolID + 100), "");
            newSymbol = iSymbolID + newSymbol;
            globalizeID = true;
        }

        String videoName = null;
        // Day symbols are looked up as given, while night symbols use the base ID computed above.
        VideoSymbolConfig symbolConfig = VideoConfig.findSymbolConfig(videoConfig, newSymbol);

        if (symbolConfig == null) {
            return null;
        }

        // The chosen name can be null when the entry lacks that variant, and callers treat a null
        // name as no video.
        if (globalizeID) {
            videoName = VideoSymbolConfig.getNightVideoName(symbolConfig);
        } else {
            videoName = VideoSymbolConfig.getDayVideoName(symbolConfig);
        }

        return videoName;
    }

    private String getVideoUrl(@NonNull String symbolID) {
        String retValue;
        String videoName = getVideoName(symbolID);

        if (videoName == null) { return null; }

        // This is plain concatenation, so base_url must end with its own separator before the file
        // name is appended.
        retValue = VideoConfig.getBaseUrl(videoConfig) + videoName;
        return retValue;
    }

    //endregion

    //region GETTER & SETTERS

    public VideoBackgroundManagerLister getListener() {
        return listener;
    }

    public void setListener(VideoBackgroundManagerLister listener) {
        this.listener = listener;
    }

    /**
     * When the file is playable it returns the cached path and clears the listener, since no
     * callback will follow; otherwise it returns null and leaves the listener set for the task's
     * onPostExecute.
     */
    public String getVideo(@NonNull String symbolID, VideoBackgroundManagerLister managerListener) {
        setListener(managerListener);
        if (canPlayVideo(symbolID)) {
            String path = getVideoPath(symbolID);
            setListener(null);

            return path;
        } else {
            // If the symbol has no configured name, both the URL and the path are null; the task
            // then fails while opening the destination file and reports videoDownloadError.
            DownloadManager downloadManager = new DownloadManager(mContext, getVideoUrl(symbolID), getVideoPath(symbolID), symbolID);
            // execute() runs tasks serially on AsyncTask's default executor, so several pending
            // downloads wait for one another.
            downloadManager.execute();
        }

        return null;
    }

    /**
     * The local path is the video folder constant followed by the configured file name, or null
     * when no name maps.
     */
    public String getVideoPath(@NonNull String symbolID) {
        String videoName = getVideoName(symbolID);

        if (videoName == null) { return null; }

        return AppConfiguration.VIDEO_BG_PATH + videoName;
    }

    //endregion

    //region Inner Classes

    private static class VideoConfig {
        /**
         * Gson fills these two fields from the base_url and simboli keys of the remote config
         * JSON.
         */
        @SerializedName("base_url")
        private String baseUrl;

        @SerializedName("simboli")
        private List<VideoSymbolConfig> symbolConfigs;

        static String getBaseUrl(@NonNull VideoConfig instance) {
            return instance.baseUrl;
        }

        static VideoSymbolConfig findSymbolConfig(@NonNull VideoConfig instance, @NonNull String symbolID) {
            return instance.getConfigForSymbol(symbolID);
        }

        private VideoSymbolConfig getConfigForSymbol(@NonNull String symbolID) {
            VideoSymbolConfig retValue = null;

            // Any exception, such as a null list or an entry with a null id, is swallowed and
            // yields null, the same result as no match.
            try {
                for (VideoSymbolConfig config : symbolConfigs) {
                    if (VideoSymbolConfig.getSymbolID(config).equalsIgnoreCase(symbolID)) {
                        retValue = config;
                        break;
                    }
                }
            } catch (Exception ignore) {}

            return retValue;
        }
    }

    /**
     * Holds one symbol entry: its ID and the file names of its day and night videos; the
     * description field is parsed but this class never reads it.
     */
    private static class VideoSymbolConfig {
        @SerializedName("id")
        private String symbolID;

        @SerializedName("nome")
        private String description;

        @SerializedName("anim_diurno")
        private String dayVideoName;

        @SerializedName("anim_notturno")
        private String nightVideoName;

        static String getSymbolID(@NonNull VideoSymbolConfig instance) {
            return instance.symbolID;
        }

        static String getDayVideoName(@NonNull VideoSymbolConfig instance) {
            return instance.dayVideoName;
        }

        static String getNightVideoName(@NonNull VideoSymbolConfig instance) {
            return instance.nightVideoName;
        }
    }

    /**
     * Receives the result of a finished download from onPostExecute, on the main thread, together
     * with the symbol ID that was originally requested.
     */
    public interface VideoBackgroundManagerLister {

        void videoDownloadFinished(@NonNull String requestedSymbol, @NonNull String localFile);

        void videoDownloadError(@NonNull String requestedSymbol);

    }

    /**
     * The task is a non-static inner class so that onPostExecute can read the manager's current
     * listener.
     */
    private class DownloadManager extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private String videoUrl;
        private String fileDestinationName;
        private String requestedSymbol;

        DownloadManager(@NonNull Context context, @NonNull String videoUrl, @NonNull String fileDestinationName, String requestedSymbol) {
            super();
            this.context = context;
            this.videoUrl = videoUrl;
            this.fileDestinationName = fileDestinationName;
            this.requestedSymbol = requestedSymbol;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                BufferedOutputStream bos;
                // Copies the response in 2048-byte chunks; the loop stops at the first read that
                // returns zero or less, which includes end of stream (-1).
                byte[] buffer = new byte[2048];
                int bytesRead;

                File file = new File(fileDestinationName);
                // The destination file is created or truncated before connecting; a failed
                // request removes it again in the catch below.
                bos = new BufferedOutputStream(new FileOutputStream(file));

                URL url = new URL(videoUrl);
                // The connection is wrapped by Firebase Performance so that the request is
                // recorded in its network traces.
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                connection.connect();
                // A 4xx or 5xx status makes getInputStream throw, which leads to the catch and
                // deletes the file.
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());

                while ((bytesRead = inputStream.read(buffer, 0, 2048)) > 0) {
                    bos.write(buffer, 0, bytesRead);
                }

                // On an exception the streams are not closed; the partially written file is
                // deleted in the catch.
                bos.close();
                inputStream.close();

                return true;
            } catch (Exception e) {
                Log.d(TAG, "Download file error: " + e.getMessage());
                // Guards a null destination, which happens when the symbol had no configured name.
                if (fileDestinationName != null) {
                    new File(fileDestinationName).delete();
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean isOk) {
            // Without a listener the result is dropped, but the downloaded file stays on disk, so
            // the next getVideo call finds it.
            if (listener == null) {
                return;
            }

            if (isOk) {
                listener.videoDownloadFinished(requestedSymbol, fileDestinationName);
            } else {
                listener.videoDownloadError(requestedSymbol);
            }
        }

    }

    //endregion
}
