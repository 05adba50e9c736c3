/*
 * Plays one video from a URL passed in the launching intent, full screen with a MediaController,
 * and reports playback to a tracking manager singleton. onCreate reads the URL, id and date
 * extras, then initVideo attaches the prepared, play/pause, completion, info and error listeners
 * to the custom video view. These listeners share flags and timestamps (isVideoEnded,
 * isPlayheadPosition, the buffering times) that decide when play, stop, end, playHeadPosition and
 * sendContentType are called. onPause, onResume and onBackPressed pass activity lifecycle changes
 * into the same calls, and screenshot detection runs between onStart and onStop.
 */
package com.calterel.android.calterel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;

import com.calterel.android.calterel.manager.AppSDKNielsenManager;
import com.calterel.android.calterel.manager.ScreenshotDetectionDelegate;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.utils.VideoViewPlayPauseView;

import java.util.Map;

public class VideoPlayerActivity extends Activity implements ScreenshotDetectionDelegate.ScreenshotDetectionListener {

    private static final String TAG = "VideoPlayerActivity";
    private static final boolean TEST_MODE = false;

    private VideoViewPlayPauseView videoview;
    private ProgressDialog pDialog;
    private Uri video;
    private String videoURL;
    private String idVideo;
    private String dateVideo;

    /**
     * Set in onPause and read in onResume, so that only a video that was actually playing is
     * resumed.
     */
    private boolean playingBeforeActivityPause = false;
    private boolean isFirstTimeVideoPlay = true;

    private ScreenshotDetectionDelegate mScreenshotDetectionDelegate;

    /**
     * Set by onBackPressed, read by onPause to end the tracked session, and cleared again in
     * onResume.
     */
    private boolean isBackButtonPressed = false;

    /**
     * The container for the ad's UI.
     */
    private ViewGroup mAdUiContainer;

    /**
     * Whether an ad is displayed.
     */
    private boolean mIsAdDisplayed;
    private boolean adRequested = false;

    /**
     * Last whole second reported as the playhead; it starts at 0, so second 0 is never reported.
     */
    private long mOldSecond = 0;
    /**
     * True before the first play and after completion, so onPlay calls play(videoURL) only at the
     * start of a run, not after every pause.
     */
    private boolean isVideoEnded = true;

    /**
     * Length in whole seconds, taken in onPlay and sent as a string by sendContentType; it stays 0
     * until the first play.
     */
    private int duration = 0;
    private long bufferingStartTimestamp = 0;
    private long bufferingEndTimestamp = 0;
    /**
     * Becomes true after the first playhead report, and only then does the delayed buffering task
     * call stop.
     */
    private boolean isPlayheadPosition = false;
    private Handler bufferingHandler;

    public VideoPlayerActivity() {
        mScreenshotDetectionDelegate = new ScreenshotDetectionDelegate(this, this);
    }

    /**
     * Constructs the custom parameters for an ad request.
     */
    private Bundle createDFPCustomParams(Meteo forecast) {
        // Fills a Bundle with the day's launch count under "start", the locality's name and pid
        // plus an optional rid, today's min and max with the degree sign removed, the forecast
        // symbol, and every advTargeting entry. An exception stops the filling but keeps the keys
        // already put, so an unparsable symbol still returns start, the locality keys and the
        // temperatures.
        Bundle customParams = new Bundle();
        int todayLaunchCount = MainActivity.getTodayLaunchCount(this);
        customParams.putInt("start", todayLaunchCount);

        try {
            if (forecast != null) {
                customParams.putString("com", forecast.getLocalita().get("nome"));
                customParams.putString("pid", forecast.getLocalita().get("pid"));
                if (forecast.getLocalita().get("rid") != null) {
                    customParams.putString("rid", forecast.getLocalita().get("rid"));
                }

                if (forecast.getDaily() != null) {
                    String tmin = (String) forecast.getDaily().get(0).get("min");
                    tmin = tmin.replaceAll("°", "");
                    customParams.putString("tmin", tmin);
                    String tmax = (String) forecast.getDaily().get(0).get("max");
                    tmax = tmax.replaceAll("°", "");
                    customParams.putString("tmax", tmax);

                    int forecastSymbol = Integer.parseInt((String) forecast.getDaily().get(0).get("simbolo"));
                    // Symbols of 100 or more are reduced by 100, so 112 becomes 12 while 7 stays
                    // 7.
                    if(forecastSymbol >= 100) {
                        forecastSymbol -= 100;
                    }
                    customParams.putInt("previsione", forecastSymbol);
                }

                if (forecast.getAdvTargeting() != null && forecast.getAdvTargeting().size() > 0) {
                    // Each value is cast to String, and a key that matches one put earlier, such
                    // as "com", overwrites it.
                    for (String key : forecast.getAdvTargeting().keySet()) {
                        customParams.putString(key, (String) forecast.getAdvTargeting().get(key));
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return customParams;
    }

    private VideoViewPlayPauseView.PlayPauseListener createPlayPauseListener() {
        return new VideoViewPlayPauseView.PlayPauseListener() {
            @Override
            public void onPlay(VideoViewPlayPauseView view) {
                if(isVideoEnded){
                    AppSDKNielsenManager.getInstance().play(videoURL);
                    isVideoEnded = false;
                }
                // getDuration is in milliseconds, and integer division gives whole seconds, so
                // 125400 becomes 125.
                duration = view.getDuration() / 1000;

                if (isFirstTimeVideoPlay == true) {
                    isFirstTimeVideoPlay = false;
                }

                // Metadata is sent on every play, including resumes after a pause, and this needs
                // the date extra (see formatDateForIDVideo).
                sendContentType();
            }

            @Override
            public void onPause() {
                Log.d(TAG, "Stop: Pausa Video");
                AppSDKNielsenManager.getInstance().stop();
            }

            @Override
            public void onSecondElapsed(int mSecondElapsed) {
                // The integer division already yields a whole number before round, so 2999 ms
                // gives second 2.
                long currentSecond = Math.round(mSecondElapsed / 1000);

                // Each new whole second is reported once; repeated callbacks within the same
                // second and second 0 are skipped.
                if(mOldSecond != currentSecond && currentSecond != 0){
                    mOldSecond = currentSecond;

                    Log.d(TAG, "onSecondElapsed: "+mOldSecond);
                    /**
                     * I metodi PlayHeadPosition e sendEvent possono essere chiamati una volta al secondo per un semplice tracciamento
                     * sporadico dell’asset al fine di inviare un heartbeat per statistiche personalizzate.
                     */

                    AppSDKNielsenManager.getInstance().playHeadPosition(mOldSecond);
                    isPlayheadPosition = true;
                }
            }
        };
    }


    /**
     * Airdate is the video date followed by midnight, with a fixed epoch default when the extra is
     * missing.
     */
    private String formatAirdateContentMetadata() {
        String mAirdate = "19700101 00:00:00";
        if(dateVideo != null){
            mAirdate = String.format("%s 00:00:00",dateVideo);
        }

        return mAirdate;
    }

    /**
     * Expects dateVideo as eight digits of year, month and day. The pieces are put back in the
     * same order, so the result is those eight digits, a hyphen and the id. A null or shorter date
     * throws here.
     */
    private String formatDateForIDVideo(String mIdVideo) {
        String vDay = dateVideo.substring(6, 8);
        String vMonth = dateVideo.substring(4, 6);
        String vYear = dateVideo.substring(0, 4);

        return String.format("%s%s%s-%s", vYear, vMonth, vDay, mIdVideo);
    }

    /**
     * Uses the same date layout as formatDateForIDVideo. The month digits pick an Italian month
     * name, and any value outside 01 to 12 leaves the name empty, giving a double space in the
     * title.
     */
    private String formatTitleContentMetadata() {
        String vDay = dateVideo.substring(6, 8);
        String vMonth = dateVideo.substring(4, 6);
        String vYear = dateVideo.substring(0, 4);

        String vMeseDesc = "";
        switch (vMonth) {
            case "01":
                vMeseDesc = "Gennaio";
                break;
            case "02":
                vMeseDesc = "Febbraio";
                break;
            case "03":
                vMeseDesc = "Marzo";
                break;
            case "04":
                vMeseDesc = "Aprile";
                break;
            case "05":
                vMeseDesc = "Maggio";
                break;
            case "06":
                vMeseDesc = "Giugno";
                break;
            case "07":
                vMeseDesc = "Luglio";
                break;
            case "08":
                vMeseDesc = "Agosto";
                break;
            case "09":
                vMeseDesc = "Settembre";
                break;
            case "10":
                vMeseDesc = "Ottobre";
                break;
            case "11":
                vMeseDesc = "Novembre";
                break;
            case "12":
                vMeseDesc = "Dicembre";
                break;
        }

        return String.format("Previsioni del %s %s %s", vDay, vMeseDesc, vYear);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Set after super, which finishes the activity; onPause runs later, so it still sees the
        // flag and ends the session.
        isBackButtonPressed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hide the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features and flags have to be set before setContentView for the title to be
        // hidden and the window to be full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        ThemeUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_video_player);

        mAdUiContainer = findViewById(R.id.videoPlayerWithAdPlayback);
        videoview = findViewById(R.id.video_surface);
        // getExtras() is taken as non-null, so launching without extras throws here, outside the
        // try.
        videoURL = getIntent().getExtras().getString("video_url");
        idVideo = getIntent().getExtras().getString("video_id");
        dateVideo = getIntent().getExtras().getString("video_date");

        try {
            // Making progress bar
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoview);
            pDialog = new ProgressDialog(VideoPlayerActivity.this);
            pDialog.setMessage("Loading...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            // A failure while parsing falls to the catch below, which closes the activity instead
            // of starting playback.
            video = Uri.parse(videoURL);
            videoview.setMediaController(mediaController);
        } catch (Exception e) {
            Log.d("calteRelVideoView", "Errore: " + e.getMessage());
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
            Toast.makeText(this, "Errore: video non ancora disponibile!", Toast.LENGTH_LONG).show();
            // finish() does not stop this method, so it returns here and initVideo does not run
            // after a failure.
            finish();
            return;
        }

        initVideo();
    }


    private void initVideo() {
        // The dialog stays up until the prepared listener dismisses it.
        pDialog.setMessage("buffering...");
        if (!pDialog.isShowing())
            pDialog.show();

        videoview.setVideoURI(video);
        videoview.requestFocus();
        videoview.setOnPreparedListener(mp -> {
            // Hiding Progress Dialog after the video is ready to start
            pDialog.dismiss();
            videoview.start();
        });

        videoview.setPlayPauseListener(createPlayPauseListener());

        // Resets the play state so the next onPlay opens a new tracked run with play(videoURL).
        videoview.setOnCompletionListener(mp -> {
            videoview.stopTimer();
            videoview.setStarted(false);
            AppSDKNielsenManager.getInstance().end();
            isVideoEnded = true;
            isFirstTimeVideoPlay = true;
        });

        videoview.setOnInfoListener((mp, what, extra) -> {
            boolean result = true;
            //Begin buffering
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                //The first buffer started
                bufferingStartTimestamp = System.currentTimeMillis();

                // The elapsed-second timer is halted during buffering, so no playhead seconds are
                // reported while stalled.
                videoview.stopTimer();
                bufferingHandler = new Handler();
                // Stop is delayed by one second, so a short stall never reaches the tracker.
                bufferingHandler.postDelayed(() -> {

                    AppSDKNielsenManager.getInstance().resetStopIsAlready();
                    Log.d(TAG, "Stop: Buffering delayed (start)");

                    if(isPlayheadPosition == true){
                        AppSDKNielsenManager.getInstance().stop();
                    }
                }, 1000 );
            }
            //Begin playing
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                //The buffer finished
                bufferingEndTimestamp = System.currentTimeMillis();

                // A stall of at least 1000 ms has already let the delayed task run, so the
                // metadata is sent again; a shorter stall cancels the pending task instead. For
                // example, 1200 ms resends and 400 ms cancels.
                if((bufferingEndTimestamp - bufferingStartTimestamp) >= 1000){
                    sendContentType();
                }else{
                    if (bufferingHandler != null) {
                        bufferingHandler.removeCallbacksAndMessages(null);
                    }
                }

                videoview.startTimer();
            }
            return result;
        });
        // Returning true tells VideoView the error is handled, so it shows no dialog of its own
        // and the completion listener, with its end call, is not run.
        videoview.setOnErrorListener((mp, arg1, arg2) -> {
            Toast.makeText(this, "Errore: video non ancora disponibile!", Toast.LENGTH_LONG).show();
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            Log.d(TAG, "Stop: Errore");
            AppSDKNielsenManager.getInstance().stop();
            return true;
        });
    }

    /**
     * Called from onPlay and after long buffering; both date formatters need video_date, so a
     * missing date throws here.
     */
    private void sendContentType(){
        String mAirdate = formatAirdateContentMetadata();
        String mTitle = formatTitleContentMetadata();
        String mIdVideoFormatted = formatDateForIDVideo(idVideo);

        /**
         * Sending Content MetaData
         * il metodo sendContentType dovrebbe essere invocato ad ogni cambio video che avviene per motivi diversi
         * dal natural play (1- al click utente sul singolo player (skip), 2- al termine di un video e successivamente di una pubblicità ...)
         */
        AppSDKNielsenManager.getInstance().sendContentType(mIdVideoFormatted, mTitle, String.valueOf(duration), mAirdate);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The playing state is recorded before pausing so that onResume restarts only a video that
        // was playing.
        if (videoview.isPlaying()) {
            playingBeforeActivityPause = true;
            videoview.pause();
        } else
            playingBeforeActivityPause = false;

        Log.d(TAG, "Stop: onPause Activity");
        //Quando l'activity va in background ferma il tracciamento
        AppSDKNielsenManager.getInstance().stop();

        // A back press also ends the tracked session, on top of the stop above.
        if (isBackButtonPressed == true) {
            AppSDKNielsenManager.getInstance().end();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (playingBeforeActivityPause)
            videoview.resume();

        // Cleared so that a later ordinary pause stops tracking without ending the session.
        isBackButtonPressed = false;
    }

    @Override
    public void onScreenCaptured(String path) {
        Log.d(TAG, "onScreenCaptured: Screen captured");
        AnalyticsUtils.getInstance().sendScreenshotGestureEvent();
    }

    @Override
    public void onScreenCapturedWithDeniedPermission() {
        Log.d(TAG, "onScreenCapturedWithDeniedPermission: Screen captured");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Detection runs only while the activity is visible and is turned off again in onStop.
        mScreenshotDetectionDelegate.startScreenshotDetection();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mScreenshotDetectionDelegate.stopScreenshotDetection();
    }

}
