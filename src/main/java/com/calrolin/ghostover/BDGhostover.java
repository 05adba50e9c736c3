/*
 * Drives one ad at a time through request, prefetch, player setup, playback and teardown, using a
 * single app-wide instance created by initialize. requestAd fills a queue of VAST tag URLs and
 * looks up the advertising identifier. callVast then hands the first tag to a VAST parser, and a
 * parsed VAST picks the media file nearest the screen's aspect ratio. startPrefetch creates a
 * player on the resumed activity and checks the media; parse, media and setup failures go to
 * handleErrorAndTryNext, which moves to the next queued tag until none are left. A non-null
 * vastParser marks a request in flight and a non-null ghostPlayer marks a player allocated for the
 * current ad; both are cleared when the ad ends or fails, and every listener callback is posted to
 * the main looper.
 */
package com.calrolin.ghostover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

@SuppressWarnings("JavadocReference")
/**
 * Main class to interact with Ghostover.
 *
 * <p>The key steps to use this SDK are:</p>
 *
 * <ul>
 *     <li>Initialize Ghostover with your Activity</li>
 *     <li>Remember calling {@link #setListener(BDGhostoverListener)} to set the delegate on Ghostover</li>
 *     <li>Call to {@link #requestAd(String...)} with your vast tag url(s) to request one or more ads</li>
 *     <li>Wait to receive {@link BDGhostoverListener#ghostOverReadyToPlay(BDGhostover)} event</li>
 *     <li>Call {@link #playAd()} to play the ad on the screen of the device</li>
 * </ul>
 *
 * <p>
 *     Ghostover tracks the VAST impressions, playback events and clicks of the ad.
 * </p>
 *
 * <p>
 *     The Advertising Identifier is obtained from the local device.
 * </p>
 *
 * @see BDGhostoverListener
 */
public class BDGhostover {

    public static final String TAG = "BDGO";

    /**
     * Time to life, value is expressed in seconds and it is used to manage the local cache.
     */
    static final long MEDIA_DIRECTORY_PURGE_FILE_TTL_IN_SECS = 1296000; // 15 days

    private static final String MEDIA_DIRECTORY_NAME = "GhostOverMedia";
    /**
     * Cached media lives in a subdirectory of the app's internal files directory, e.g.
     * <filesDir>/GhostOverMedia.
     */
    static String getMediaDirectoryPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/" + MEDIA_DIRECTORY_NAME;
    }
    private static final boolean DEBUG = false;
    /**
     * Messages reach logcat only when DEBUG is true; with DEBUG false as set here, these calls
     * print nothing.
     */
    static void log(String tag, String message) {
        if(DEBUG) {
            Log.d(tag,message);
        }
    }

    // Instance
    private static BDGhostover mInstance = null;

    // Properties
    private Context context;
    /**
     * Queue of VAST tag URLs still to try for the current request; callVast removes from index 0,
     * so tags are tried in the order given to requestAd.
     */
    private ArrayList<String> tagUrlList;
    private BDGhostoverMediaManager mediaManager;
    private BDGhostoverVASTParser vastParser;
    private BDGhostoverPlayer ghostPlayer;
    /**
     * Package-private so BDGhostoverFailNotifier can read it; it may be null, and every
     * notification checks it only when the posted runnable runs on the main thread.
     */
    BDGhostoverListener listener;
    private ActivityLifecycleListener activityLifecycleListener;

    private BDGhostoverTracker tracker;
    /**
     * Last VAST for which a media file was chosen, kept for impression, event and click tracking
     * and for click-through lookup during playback.
     */
    private BDGhostoverVAST vastObject;
    /**
     * Advertising identifier from the most recent successful lookup; it keeps its previous value
     * (null at first) when a lookup errors, and is passed to the parser and to click-through macro
     * replacement.
     */
    private String adid = null;
    /**
     * Only ever set to true here, so once enableTestingMode is called every later requestAd uses
     * the built-in test tag.
     */
    private boolean isInTestMode = false;

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread the
     * parser, media manager or player calls back from.
     */
    private Handler mainHandler;

    /**
     * Internal constructor
     */
    private BDGhostover(Activity activity) {
        // Only the application context is stored; the activity itself goes to the media manager,
        // the tracker and the lifecycle listener.
        this.context            = activity.getApplicationContext();
        this.mediaManager       = new BDGhostoverMediaManager(activity);
        this.vastParser         = null;
        this.tracker            = new BDGhostoverTracker(activity);
        this.tagUrlList         = new ArrayList<>();
        this.mainHandler        = new Handler(Looper.getMainLooper());

        this.mediaManager.purgeMediaDirectory(false);

        this.activityLifecycleListener = new ActivityLifecycleListener(activity);

        // Registering on the Application delivers callbacks for every activity of the app, so
        // currentActivity follows whichever one is resumed, not only the activity passed in.
        this.activityLifecycleListener.currentActivity.getApplication().registerActivityLifecycleCallbacks(this.activityLifecycleListener);
    }

    /**
     * Tracks the activity currently in front: it starts as the activity given to initialize,
     * becomes null on any pause and is set again on resume; allocatePlayer refuses to build a
     * player while it is null.
     */
    @SuppressLint("NewApi")
    private class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

        Activity currentActivity;

        ActivityLifecycleListener(Activity currentActivity) {
            this.currentActivity = currentActivity;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            log(TAG, "Activity paused: " + activity.getLocalClassName());
            // Any activity's pause clears it, so between one activity pausing and the next
            // resuming no player can be allocated.
            this.currentActivity = null;
        }
        @Override
        public void onActivityResumed(Activity activity) {
            log(TAG, "Activity resumed: " + activity.getLocalClassName());
            this.currentActivity = activity;
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
        @Override
        public void onActivityStarted(Activity activity) {
        }
        @Override
        public void onActivityStopped(Activity activity) {
        }

    }

    /**
     * Initialize the SDK.
     * <ul>
     *   <li>create an instance of the SDK</li>
     *   <li>purge previously stored media files</li>
     * </ul>
     * @param activityToBeUsed The SDK will keep an eye on this activity to detect when it is in front of the user.
     */
    public static void initialize(final Activity activityToBeUsed){
        // A second call keeps the first instance and its activity; the new activity is ignored
        // apart from the error log.
        if(mInstance == null) {
            mInstance = new BDGhostover(activityToBeUsed);
        } else {
            Log.e(TAG, "BDGhostOver already initialized!");
        }
    }

    /**
     * Takes effect at the next requestAd; a request already running keeps its queue.
     */
    public void enableTestingMode(){
        this.isInTestMode = true;
    }

    /**
     * Return the current unique instance of the SDK.
     *
     * @return the current unique instance of the SDK or null if the SDK has not yet been initialized.
     */
    public static BDGhostover getInstance(){
        if (mInstance == null)
            Log.e(TAG, "BDGhostOver not initialized yet!!");
        return mInstance;
    }

    /**
     * Returns the current SDK version.
     *
     * @return the current SDK version
     */
    public static String getSdkVersion() {
        return "10.0.0";
    }

    // --------------
    // request
    // --------------

    /**
     * @param tags one or more vast tag urls, tried in order until one of them provides an ad.
     *             In testing mode they are ignored and a test tag is used instead.
     */
    public void requestAd(String... tags ) {
        // An allocated player means an ad is prepared or showing, so a new request is rejected
        // with 805 instead of replacing it; the error is posted, so it reaches the listener after
        // this call returns.
        if (ghostPlayer != null) {
            final BDGhostoverError e = new BDGhostoverError("ArenaErrorDomain", 805);
            e.addParam("description", "Ad is ready to playAd or is already on screen");

            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.ghostOverDidFailToReceiveAd(BDGhostover.this, e);
                    }
                }
            });

            return;
        }
        // vastParser stays non-null from callVast until the ad ends or a failure clears it, so
        // overlapping requests get 806.
        if (vastParser != null) {
            final BDGhostoverError e = new BDGhostoverError("ArenaErrorDomain", 806);
            e.addParam("description", "A previous ad request is currently ongoing");

            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.ghostOverDidFailToReceiveAd(BDGhostover.this, e);
                    }
                }
            });

            return;
        }

        // The queue is replaced by the new tags, which callVast consumes from the front, trying one
        // tag after another.
        tagUrlList.clear();
        if (isInTestMode == false) {
            tagUrlList.addAll(Arrays.asList(tags));
        } else {
            tagUrlList.add("https://pubads.g.doubleclick.net/gampad/ads?iu=/21871796829/test_mode/android&tfcd=0&npa=0&sz=1x1%7C360x640%7C640x360&gdfp_req=1&output=vast&unviewed_position_start=1&env=vp&correlator=%%BDGORANDOM%%&nofb=1&vpmute=0&vpa=0&vad_format=linear&vpos=preroll&rdid=%%BDGOADVID%%&is_lat=%%BDGOISLAT%%&idtype=adid&cust_params=sdk_ver%3D%%BDGOSDKVER%%&gdpr=%%BDGOGDPR%%&gdpr_consent=%%BDGOGDPRCONSENT%%&addtl_consent=%%BDGOADDTLCONSENT%%");
        }

        // The lookup is asynchronous and both outcomes continue to callVast, so a failed lookup
        // only means requesting without a fresh identifier.
        BDUniqueIdentifierUtils.getInstance().getAdvertisingIdentifier(context, new BDUniqueIdentifierUtils.ADIDGeneratorCallback() {
            @Override
            public void onADIDReceived(String adid) {
                BDGhostover.this.adid = adid;
                BDGhostover.this.tracker.setAdid(BDGhostover.this.adid);
                callVast();
            }

            @Override
            public void onError() {
                callVast();
            }
        });

    }

    private void callVast() {
        // Reached only from requestAd, since handleErrorAndTryNext checks for an empty queue
        // itself; e.g. requestAd() with no arguments ends here with 801.
        if (tagUrlList == null || tagUrlList.size() == 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BDGhostoverError e = new BDGhostoverError("ArenaErrorDomain", 801);
                    e.addParam("description", "No ad available");

                    if (listener != null) {
                        listener.ghostOverDidFailToReceiveAd(BDGhostover.this, e);
                    }
                }
            });

        } else {
            // Removing from the front consumes the tag, so a retry moves on: with tags A and B, A
            // fails, B is requested, B fails, and 801 is reported.
            String currentVastTag = tagUrlList.remove(0);

            log("BDGO","Requesting: "+currentVastTag);
            // Storing the parser marks the request as in flight until the ad ends or a failure
            // clears it.
            vastParser = new BDGhostoverVASTParser(this.context, currentVastTag, adid, new VASTParserListener());
            vastParser.performTraverse();
        }
    }

    /**
     * Play the prepared ad on screen.
     *
     * @return true if the ad is played false if is not.
     */
    public boolean playAd(){
        // Returns false when no player is allocated, e.g. after the ad ended or failed; otherwise
        // the player's own play result is returned.
        if (ghostPlayer == null) {
            return false;
        }

        return ghostPlayer.play();
    }

    /**
     * Safe to call repeatedly; clearing ghostPlayer makes the PlayerListener guards ignore later
     * player events for this ad.
     */
    private void deallocatePlayer() {
        if (ghostPlayer != null) {
            ghostPlayer.stop();
            ghostPlayer = null;
        }
    }

    /**
     * Builds the player on the resumed activity; if none is resumed it resets request state and
     * reports 801 directly, without trying the remaining tags, and returns false so startPrefetch
     * stops.
     */
    private boolean allocatePlayer() {
        if (activityLifecycleListener.currentActivity == null) {
            log(TAG,"Activity not active anymore!");

            deallocatePlayer();
            vastParser = null;

            final BDGhostoverError e = new BDGhostoverError("ArenaErrorDomain", 801);
            e.addParam("description", "No ad available");

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.ghostOverDidFailToReceiveAd(BDGhostover.this, e);
                    }
                }
            });

            return false;
        }

        this.ghostPlayer = new BDGhostoverPlayer(activityLifecycleListener.currentActivity, new PlayerListener());
        return true;
    }

    private class VASTParserListener implements BDGhostoverVASTParser.BDArenaGhostOverVASTParserListener {

        @Override
        public void parserSuccess(BDGhostoverVAST vast) {
            // A VAST with no media files counts as a failed tag and moves on to the next queued
            // one.
            if (vast.getMediaFiles().size() == 0) {
                deallocatePlayer();
                vastParser = null;

                final BDGhostoverError e = new BDGhostoverError("ArenaErrorDomain", 801);
                e.addParam("description", "No ad available");

                handleErrorAndTryNext(e);

                return;
            }

            // pick the media file whose aspect ratio is closest to the display's
            float diff = -1;
            // Screen ratio is width over height times 100, rounded: a 1080x1920 portrait screen
            // gives 0.5625, then 56.25, then 56, and each file's getAspectRatio is compared
            // against this number.
            float adRatio = (float)BDUtils.getDisplayWidth(context) / (float)BDUtils.getDisplayHeight(context);
            adRatio = (float)(Math.round(adRatio * 100));

            BDGhostoverVASTMediaFile selectedVastMediaFile = null;
            for (int i = 0; i < vast.getMediaFiles().size(); i++){
                BDGhostoverVASTMediaFile vastMediaFile = vast.getMediaFiles().get(i);

                // diff == -1 means nothing is chosen yet, so the first file is taken; a later file
                // replaces it only when strictly closer, so ties keep the earlier file, and an
                // exact match stops the scan.
                if (diff == -1 || diff > Math.abs(vastMediaFile.getAspectRatio() - adRatio)) {
                    diff = Math.abs(vastMediaFile.getAspectRatio() - adRatio);
                    selectedVastMediaFile = vastMediaFile;

                    if (diff == 0) {
                        break;
                    }
                }
            }

            if (selectedVastMediaFile == null) {
                deallocatePlayer();
                vastParser = null;

                final BDGhostoverError e = new BDGhostoverError("ArenaErrorDomain", 801);
                e.addParam("description", "No ad available");

                handleErrorAndTryNext(e);

                return;
            }

            // begin download
            BDGhostover.this.vastObject = vast;
            // vastObject is set before prefetching, so tracking and click handling have it once
            // playback starts.
            startPrefetch(selectedVastMediaFile.getUrl());
        }

        @Override
        public void parserError() {
            // Parse failure of the current tag: state is reset and the next queued tag, if any, is
            // tried.
            deallocatePlayer();
            vastParser = null;

            final BDGhostoverError e = new BDGhostoverError("ArenaErrorDomain", 801);
            e.addParam("description", "No ad available");

            handleErrorAndTryNext(e);
        }
    }

    /**
     * The player is created before the media check so the result can be handed to it; with no
     * resumed activity the method returns before any media check.
     */
    private void startPrefetch(String vastMediaFileUrl) {
        if (!allocatePlayer()) {
            return;
        }

        try {
            URL url = new URL(vastMediaFileUrl);
            mediaManager.checkMediaFilesAvailability(url, new BDGhostoverMediaManager.BDArenaGhostOverMediaManagerListener() {
                @Override
                public void mediaSuccess(JSONObject result) {
                    log(TAG, "Media ready!");

                    // Skips setup if ghostPlayer was cleared while the media check was running.
                    if (ghostPlayer != null) {
                        ghostPlayer.setupPlayer(result.optJSONObject("ghostover"));
                    }
                }

                @Override
                public void mediaFailure() {
                    log(TAG, "Media failure!");

                    deallocatePlayer();
                    vastParser = null;

                    final BDGhostoverError e = new BDGhostoverError("ArenaErrorDomain", 801);
                    e.addParam("description", "No ad available");

                    handleErrorAndTryNext(e);
                }

                @Override
                public void mediaNotAvailable() {
                    log(TAG, "Media not available!");

                    deallocatePlayer();
                    vastParser = null;

                    final BDGhostoverError e = new BDGhostoverError("ArenaErrorDomain", 801);
                    e.addParam("description", "No ad available");
                    // The extra details parameter is what tells this case apart from the other 801
                    // failures in this class.
                    e.addParam("details", "Prefetching in progress");

                    handleErrorAndTryNext(e);
                }
            });
        } catch (MalformedURLException e) {
            // A malformed media URL is handled like any other failed tag.
            deallocatePlayer();
            vastParser = null;

            final BDGhostoverError ee = new BDGhostoverError("ArenaErrorDomain", 801);
            ee.addParam("description", "No ad available");

            handleErrorAndTryNext(ee);
        }
    }

    /**
     * With tags left it starts the next one via callVast, and only once the queue is empty does
     * this error, the last one, reach the listener; earlier errors are not reported.
     */
    private void handleErrorAndTryNext(final BDGhostoverError e){
        if (tagUrlList.size() == 0){
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.ghostOverDidFailToReceiveAd(BDGhostover.this, e);
                    }
                }
            });

        } else {
            callVast();
        }
    }

    //
    // Player listener
    //

    private class PlayerListener implements BDGhostoverPlayerListener {

        @Override
        public void playerDidBreak(final long playbackTime) {
            // Terminal events check ghostPlayer first, so a late or repeated event after teardown
            // causes no second teardown or listener call.
            if (ghostPlayer == null) {
                return;
            }

            log(TAG, "Player did break at time: " + playbackTime);

            // Clearing both fields returns the SDK to idle, so requestAd is accepted again.
            deallocatePlayer();
            vastParser = null;

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.ghostOverDidBreak(BDGhostover.this, playbackTime);
                    }
                }
            });
        }

        @Override
        public void playerDidChangeMuteState(final boolean isMuted) {
            // Mute changes are tracked against the current VAST and then forwarded, without the
            // ghostPlayer guard the terminal events use.
            if (isMuted) {
                tracker.trackEvent(vastObject, "mute");
            } else {
                tracker.trackEvent(vastObject, "unmute");
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.ghostOverDidChangeMuteState(BDGhostover.this, isMuted);
                    }
                }
            });
        }

        @Override
        public void playerDidReachCompletion(final long playbackTime) {
            if (ghostPlayer == null) {
                return;
            }

            // The complete event is tracked before the player is torn down.
            tracker.trackEvent(vastObject, "complete");

            deallocatePlayer();
            vastParser = null;

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.ghostOverDidReachCompletion(BDGhostover.this, 0L);
                    }
                }
            });
        }

        /**
         * Quartile and midpoint events are only tracked, not forwarded to the listener.
         */
        @Override
        public void playerDidReachFirstQuartile(final long playbackTime) {
            tracker.trackEvent(vastObject, "firstQuartile");
        }

        @Override
        public void playerDidReachMidPoint(final long playbackTime) {
            tracker.trackEvent(vastObject, "midpoint");
        }

        @Override
        public void playerDidReachThirdQuartile(final long playbackTime) {
            tracker.trackEvent(vastObject, "thirdQuartile");
        }

        @Override
        public void playerDidStartPlaybackAd(final long duration) {
            log(TAG, "Playback started with duration: " + duration);

            // Impressions are sent before the start event, both at the moment playback begins
            // rather than when the ad was prepared.
            tracker.trackImpressions(vastObject);
            tracker.trackEvent(vastObject, "start");

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.ghostOverDidStartPlayback(BDGhostover.this, duration);
                    }
                }
            });
        }

        @Override
        public void playerDidTapCallToActionClose(final long playbackTime) {
            if (ghostPlayer == null) {
                return;
            }

            log(TAG, "Player did close");

            deallocatePlayer();
            vastParser = null;

            // Closing through the call to action is reported to the listener as a break at the
            // current playback time.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.ghostOverDidBreak(BDGhostover.this, playbackTime);
                    }
                }
            });
        }

        @Override
        public void playerDidTapCallToActionOpenLanding(String actionId) {
            if (ghostPlayer == null) {
                return;
            }

            // The action-specific click-through from the VAST extension, keyed by actionId, wins;
            // the ad-level click-through is the fallback, and empty strings count as missing.
            String finalCTAUrl = null;
            if (vastObject.getExtensionActionClicks() != null) {
                BDGhostoverVASTActionClick click = vastObject.getExtensionActionClicks().get(actionId);
                if (click != null && click.getClickThrough() != null && click.getClickThrough().isEmpty() == false) {
                    finalCTAUrl = click.getClickThrough();
                }
            }

            if (finalCTAUrl == null && vastObject.getClickThrough() != null && vastObject.getClickThrough().isEmpty() == false) {
                finalCTAUrl = vastObject.getClickThrough();
            }

            // Without any URL the tap does nothing: no click is tracked and the player stays
            // allocated.
            if (finalCTAUrl != null) {

                tracker.trackClick(vastObject, actionId);

                deallocatePlayer();
                vastParser = null;

                // Being posted, this can run after the startActivity call below has already been
                // made.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.ghostOverWillPresentLandingScreen(BDGhostover.this);
                        }
                    }
                });

                // BDUtils.replaceMacroInUrl receives the advertising identifier, which is still
                // null if no lookup has succeeded.
                finalCTAUrl = BDUtils.replaceMacroInUrl(context, finalCTAUrl, adid);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalCTAUrl));
                    // context holds the application context, which is not an Activity, so
                    // FLAG_ACTIVITY_NEW_TASK is added, as starting an activity from outside an
                    // activity context requires.
                    if(!(context instanceof Activity)){
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);

                } catch (ActivityNotFoundException e) {
                }
            }
        }

        @Override
        public void playerDidUpdateAdPlaybackTime(final long timeElapsed, final long adDuration) {
            // Progress updates are forwarded as they come, with no tracking and no ghostPlayer
            // guard.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.ghostOverDidUpdatePlaybackTime(BDGhostover.this, timeElapsed, adDuration);
                    }
                }
            });
        }

        @Override
        public void playerPauseOnUnsupportedOrientationTimedOut(final long timeElapsed) {
            // Same teardown as a break, reported through its own listener event.
            if (ghostPlayer == null) {
                return;
            }

            log(TAG, "Timeout on unsupported orientation");

            deallocatePlayer();
            vastParser = null;

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.ghostOverPauseOnUnsopportedOrientationTimedOut(BDGhostover.this, timeElapsed);
                    }
                }
            });
        }

        @Override
        public void playerSetupDidFail() {
            // A failure while preparing the player counts as a failed tag, so the next queued tag
            // is tried.
            deallocatePlayer();
            vastParser = null;

            final BDGhostoverError e = new BDGhostoverError("ArenaErrorDomain", 801);
            e.addParam("description", "No ad available");

            handleErrorAndTryNext(e);
        }

        @Override
        public void playerSetupDidSucceed() {
            // Only here does the caller learn the ad can be played; request state stays set, so
            // requestAd answers 805 until the ad ends.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.ghostOverReadyToPlay(BDGhostover.this);
                    }
                }
            });
        }
    }

    /**
     * {@link BDGhostoverListener}
     *
     * @param listener the listener to be used.
     */
    public void setListener(BDGhostoverListener listener) {
        // Can be called at any time; posted events read the field when they run, so the newest
        // listener receives them.
        this.listener = listener;
    }
}
