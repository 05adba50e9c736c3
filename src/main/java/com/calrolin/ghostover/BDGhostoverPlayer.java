/*
 * Plays a frame-by-frame overlay clip, with optional audio and tappable regions, in a transparent
 * full-screen window laid over an activity. setupPlayer reads the options and parses portrait and
 * landscape clips on a background thread. SetupWorker then posts initializeSurface, which adds the
 * view to the window; the first surfaceCreated marks the player ready, and after that play can
 * start a RenderThread and the audio. Each onDraw that passes its early checks advances one frame,
 * fires the progress callbacks and draws the PNG for the clip that surfaceChanged picked from the
 * surface shape. An application lifecycle listener removes the view and starts a 5-second break
 * timer when an activity pauses, and re-adds the view when one resumes. State is shared between
 * the main thread, the setup thread and Timer threads, and their callbacks are posted to the main
 * looper.
 */
package com.calrolin.ghostover;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the overlay view and the playback controller; the listener receives every
 * playback, tracking, tap and failure event.
 */
@SuppressLint("NewApi")
class BDGhostoverPlayer extends SurfaceView {
	
	private static final String TAG = "BDGOPlayer";
	private Activity activity;
	private int totalFrameCount = 0;
	/**
	 * Starts at -1 so the first advancing onDraw shows frame 0; touch handling and the break
	 * timeout also read it to work out the elapsed time.
	 */
	private int currentFrameIndex = -1;
	private BDGhostoverPlayerListener listener;
	/**
	 * Each of these five flags lets its listener callback fire once per setup; setupPlayer resets
	 * them all to false.
	 */
	private boolean startReached;
	private boolean firstQuartileReached;
	private boolean midPointReached;
	private boolean thirdQuartileReached;
	private boolean completionReached;
	private Handler mainHandler;
	private SurfaceCallback surfaceCallback = null;
	private RenderThread renderThread;
	/**
	 * Set by SetupWorker once parsing is done; onActivityResumed re-creates the surface only when
	 * this is true.
	 */
	private boolean playerParsed;
	/**
	 * Set on the first surfaceCreated; play returns false until then.
	 */
	private boolean playerIsReady;
	/**
	 * Volatile, so a write on one thread is seen by any other thread that reads it.
	 */
	private volatile boolean isPaused;
	/**
	 * Keeps addView from running twice on the same window; removal clears it.
	 */
	private boolean alreadyAddedOnWindow;
	/**
	 * False from the moment onActivityPaused removes the view until surfaceDestroyed fires;
	 * initializeSurface waits on it.
	 */
	private boolean surfaceCanBeInitialized = true;
	private ActivityLifecycleListener activityListener;
	private BDGhostoverClipData portraitClipData;
	private BDGhostoverClipData landscapeClipData;
	/**
	 * The clip for the current surface orientation, set in surfaceChanged; null when that
	 * orientation has no clip.
	 */
	private BDGhostoverClipData currentClipData;
	private Rect surfaceRect;
	/**
	 * Destination for frame bitmaps in surface pixels; its top can be negative and its bottom past
	 * the surface height, which crops the frame vertically.
	 */
	private Rect bitmapDrawRect;
	/**
	 * Used both to draw the mute icon and to hit-test taps on it.
	 */
	private Rect muteButtonRect;
	private boolean allowShowMuteButton;
	private MediaPlayer portraitAudioPlayer;
	private MediaPlayer landscapeAudioPlayer;
	private ArrayList<CallToActionButton> portraitButtons;
	private ArrayList<CallToActionButton> landscapeButtons;
	/**
	 * Points at portraitButtons or landscapeButtons, whichever matches currentClipData.
	 */
	private ArrayList<CallToActionButton> currentButtons;
	private boolean pauseOnUnsupportedRotation;
	private Timer orientationTimeoutPauseTimer;
	private Timer breakTimeoutPauseTimer;
	/**
	 * Seconds; 0 when the instructions omit it, so the timer then fires with no delay.
	 */
	private int pauseOnUnsupportedRotationSecTimeout;
	private boolean appInteractionEnabled;
	private boolean isMuted;
	private Bitmap muteBitmap;
	private Bitmap unmuteBitmap;
	
	/**
	 * Loads both mute icons by drawable name from the app package, then registers for lifecycle
	 * callbacks of every activity in the application; stop unregisters them.
	 */
	BDGhostoverPlayer(Activity parentActivity, BDGhostoverPlayerListener listener) {
		super(parentActivity);
		activity = parentActivity;
		this.listener = listener;
		playerParsed = false;
		playerIsReady = false;
		isPaused = true;
		alreadyAddedOnWindow = false;
		portraitButtons = new ArrayList<CallToActionButton>();
		landscapeButtons = new ArrayList<CallToActionButton>();
		int resource;
		resource = getResources().getIdentifier("ghostover_mute_button", "drawable", activity.getPackageName());
		muteBitmap = BitmapFactory.decodeResource(getResources(), resource);
		resource = getResources().getIdentifier("ghostover_unmute_button", "drawable", activity.getPackageName());
		unmuteBitmap = BitmapFactory.decodeResource(getResources(), resource);
		mainHandler = new Handler(Looper.getMainLooper());
		
		activityListener = new ActivityLifecycleListener();
		activity.getApplication().registerActivityLifecycleCallbacks(activityListener);
	}
	
	/**
	 * Scales the index by duration per frame, truncating. With 30 frames and a duration of 3000,
	 * frame 15 gives 15 * 3000 / 30 = 1500.
	 */
	private long convertFrameIndexToTime(BDGhostoverClipData clipData, int frameIndex) { // returns millis
		long response = (long)(frameIndex * clipData.getDuration() / clipData.getNumberOfFrames());
		return response;
	}
	
	/**
	 * Inverse of convertFrameIndexToTime, truncating toward zero. With 300 frames and a duration
	 * of 10, a time of 2.5 gives 300 * 2.5 / 10 = 75.
	 */
	private int convertTimeToFrameIndex(BDGhostoverClipData clipData, double secondsTime) {
		float clipTotalDuration = clipData.getDuration();
		return (int)(clipData.getNumberOfFrames() * secondsTime / clipTotalDuration);
	}
	
	/**
	 * Prefers the clip of the current orientation, then portrait, then landscape; it returns null
	 * only when neither clip was parsed.
	 */
	private BDGhostoverClipData getTimingClipData() {
		if (currentClipData != null) return currentClipData;
		return (portraitClipData == null) ? landscapeClipData : portraitClipData;
	}
	
	/**
	 * Runs on the main thread; it is re-entered from lifecycle resumes and from its own retries.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initializeSurface() {
		// The old window view is still being torn down, so this retries every 100 ms on the main
		// looper until surfaceDestroyed sets the flag.
		if (!surfaceCanBeInitialized) {
			BDGhostover.log(TAG, "Delay initializing surface because previous surface not destroyed");
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initializeSurface();
				}
			}, 100);
		} else {
			BDGhostover.log(TAG, "Initializing surface");
			
			// A finishing activity cannot host the overlay, so playback is reported as broken at
			// the current position (0 if no orientation clip is chosen yet) and torn down.
			if (activity.isFinishing()) {
				BDGhostoverClipData clip = currentClipData;
				long ms = 0;
				if (clip != null) {
					ms = convertFrameIndexToTime(clip, currentFrameIndex);
				}
				if (listener != null) listener.playerDidBreak(ms);
				BDGhostover.log(TAG, "Stopping because activity finishing");
				stop();
				return;
			}
			
			WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams mainParams = new WindowManager.LayoutParams();
			// The window is full-screen and transparent; its flags value differs from the one that
			// play and resume set later.
			mainParams.format = PixelFormat.TRANSPARENT;
			
			mainParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			mainParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			mainParams.flags = 65816;
			
			mainParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			
			// Copying the activity's system UI visibility keeps the overlay from changing how the
			// activity's system bars are shown.
			mainParams.systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
			
			try {
				// A failure here is only logged, and the flag stays false so a later call can try
				// again.
				if (!alreadyAddedOnWindow) {
					wm.addView(this, mainParams);
					alreadyAddedOnWindow = true;
					BDGhostover.log(TAG, "Surface added to window");
				}
			} catch (Exception e) {
				BDGhostover.log(TAG, "Surface not added to window because: " + e.getLocalizedMessage());
			}
			
			this.setZOrderOnTop(true);
			SurfaceHolder holder = this.getHolder();
			holder.setFormat(PixelFormat.TRANSPARENT);
			// The callback is registered only once, since the same holder is reused each time the
			// view is re-added.
			if (surfaceCallback == null) {
				surfaceCallback = new SurfaceCallback();
				holder.addCallback(surfaceCallback);
			}
		}
	}
	
	/**
	 * Does nothing before play has created the render thread; the audio is paused first, then
	 * frame advance stops through isPaused.
	 */
	private void pause() {
		if (renderThread == null) return;
		if ((portraitAudioPlayer != null) && portraitAudioPlayer.isPlaying()) portraitAudioPlayer.pause();
		if ((landscapeAudioPlayer != null) && landscapeAudioPlayer.isPlaying()) landscapeAudioPlayer.pause();
		isPaused = true;
	}
	
	/**
	 * Both audio players are started, because the volume set in surfaceChanged decides which one
	 * can be heard. The window flags are updated on the main looper, and any failure is ignored.
	 */
	private void resume() {
		if (renderThread == null) return;
		if ((portraitAudioPlayer != null) && !portraitAudioPlayer.isPlaying()) portraitAudioPlayer.start();
		if ((landscapeAudioPlayer != null) && !landscapeAudioPlayer.isPlaying()) landscapeAudioPlayer.start();
		
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (activity != null) {
					try {
						WindowManager.LayoutParams myParams = (WindowManager.LayoutParams)BDGhostoverPlayer.this.getLayoutParams();
						myParams.flags = 65800;
						WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
						wm.updateViewLayout(BDGhostoverPlayer.this, myParams);
					} catch (Exception e) {
					}
				}
			}
		});
		
		isPaused = false;
	}
	
	/**
	 * Cancels any earlier break timer first, so at most one is pending; onActivityResumed cancels
	 * it if an activity resumes within 5 seconds.
	 */
	private void startBreakTimerOnActivityPause() {
		int secs = 5;
		BDGhostover.log(TAG, "Pause on activity pause, timeout: " + secs);
		stopBreakTimerOnActivityPause();
		breakTimeoutPauseTimer = new Timer();
		breakTimeoutPauseTimer.schedule(new BreakTimeoutTask(), secs * 1000);
	}
	
	/**
	 * Replaces any pending orientation timer; surfaceChanged cancels it once the orientation has a
	 * clip again.
	 */
	private void startPauseTimerOnUnsupportedOrientation() {
		BDGhostover.log(TAG, "Pause on unsupported orientation, timeout: " + pauseOnUnsupportedRotationSecTimeout);
		stopPauseTimerOnUnsopportedOrientation();
		orientationTimeoutPauseTimer = new Timer();
		orientationTimeoutPauseTimer.schedule(new PauseTimeoutTask(), pauseOnUnsupportedRotationSecTimeout * 1000);
	}
	
	private void stopBreakTimerOnActivityPause() {
		if (breakTimeoutPauseTimer != null) {
			breakTimeoutPauseTimer.cancel();
			breakTimeoutPauseTimer = null;
		}
	}
	
	private void stopPauseTimerOnUnsopportedOrientation() {
		if (orientationTimeoutPauseTimer != null) {
			orientationTimeoutPauseTimer.cancel();
			orientationTimeoutPauseTimer = null;
		}
	}
	
	/**
	 * Only ACTION_UP is tested for taps; every other action falls through to the forwarding rule
	 * at the end.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean eventConsumed = false;
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// mute button click
			if (allowShowMuteButton && (muteButtonRect != null)) {
				if (muteButtonRect.contains((int)event.getX(), (int)event.getY())) {
					BDGhostover.log(TAG, "Mute pressed");
					// When unmuting, only the player that matches the current orientation gets
					// full volume, so the other one stays silent. A mute tap is always consumed
					// and never reaches the activity.
					isMuted = !isMuted;
					try {
						if (isMuted) {
							if (portraitAudioPlayer != null) portraitAudioPlayer.setVolume(0, 0);
							if (landscapeAudioPlayer != null) landscapeAudioPlayer.setVolume(0, 0);
						} else {
							if (currentClipData == portraitClipData) {
								if (portraitAudioPlayer != null) portraitAudioPlayer.setVolume(1, 1);
							} else {
								if (landscapeAudioPlayer != null) landscapeAudioPlayer.setVolume(1, 1);
							}
						}
					} catch (IllegalStateException e) {
					}
					if (listener != null) listener.playerDidChangeMuteState(isMuted);
					return true;
				}
			}
			
			// call to action buttons
			if (currentButtons != null) {
				for (CallToActionButton button : currentButtons) {
					// Only buttons whose inclusive frame range holds the current frame can be hit,
					// and the first hit wins.
					if (currentFrameIndex < button.getStartFrame()) continue;
					if (currentFrameIndex > button.getEndFrame()) continue;
					
					if (button.getDrawRect().contains((int)event.getX(), (int)event.getY())) {
						eventConsumed = true;
						BDGhostover.log(TAG, "Action pressed: " + button.getActionID() + " of type: " + button.getType());
						
						// action callback
						if (listener != null) {
							// Type 0 reports the action ID, and type 1 reports the current
							// playback time; a hit with any other type is consumed with no
							// callback.
							if (button.getType() == 0) {
								listener.playerDidTapCallToActionOpenLanding(button.getActionID());
							} else if (button.getType() == 1) {
								long time = convertFrameIndexToTime(currentClipData, currentFrameIndex);
								listener.playerDidTapCallToActionClose(time);
							}
						}
						
						break;
					}
				}
			}
		}
		
		// Unconsumed events reach the activity only when app interaction is enabled, and then
		// false is returned; otherwise they are swallowed.
		if (!eventConsumed && appInteractionEnabled) {
			BDGhostover.log(TAG, "Touch event to Activity");
			activity.dispatchTouchEvent(event);
			return false;
		}
		
		return true;
	}

	boolean isPlayerReady() {
		return playerIsReady;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The canvas is cleared to transparent first, so each early return leaves an empty overlay
		// rather than a stale frame.
		if (canvas == null) return;
		
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		if (surfaceRect == null) return;
		if ((portraitClipData == null) && (landscapeClipData == null)) return;
		if (isPaused) return;
		
		// get current frame index and check if we reached completion
		currentFrameIndex++;
		// Timing always follows one clip even when the current orientation has none, so the
		// tracking events keep firing while nothing is drawn.
		BDGhostoverClipData timingClip = getTimingClipData();
		long adPlaybackTime = convertFrameIndexToTime(timingClip, currentFrameIndex);
		
		// fire tracking event on ad start reach
		if (!startReached) {
			startReached = true;
			if (listener != null) listener.playerDidStartPlaybackAd((long)timingClip.getDuration());
		}
		
		// fire tracking event on 1st quartile reach
		if (!firstQuartileReached) {
			// With a duration of 10000, this first holds at 2500, and the midpoint and third
			// quartile below at 5000 and 7500.
			if (adPlaybackTime >= (timingClip.getDuration() / 4.0f)) {
				firstQuartileReached = true;
				if (listener != null) listener.playerDidReachFirstQuartile(adPlaybackTime);
			}
		}
		
		// fire tracking event on mid point reach
		if (!midPointReached) {
			if (adPlaybackTime >= (timingClip.getDuration() / 2.0f)) {
				midPointReached = true;
				if (listener != null) listener.playerDidReachMidPoint(adPlaybackTime);
			}
		}
		
		// fire tracking event on 3rd quartile reach
		if (!thirdQuartileReached) {
			if (adPlaybackTime >= (timingClip.getDuration() * 3.0f / 4.0f)) {
				thirdQuartileReached = true;
				if (listener != null) listener.playerDidReachThirdQuartile(adPlaybackTime);
			}
		}
		
		// fire tracking event on completion reach
		if (!completionReached) {
			// Completion tears everything down and returns before drawing the last frame.
			if (adPlaybackTime >= timingClip.getDuration()) {
				completionReached = true;
				if (listener != null) listener.playerDidReachCompletion(adPlaybackTime);
				stop();
				return;
			}
		}
		
		// report playback progress
		if (listener != null) listener.playerDidUpdateAdPlaybackTime(adPlaybackTime, (long)timingClip.getDuration());
		
		// draw current frame's file
		if (currentClipData != null) {
			// Each frame is decoded from its own PNG in the media directory, named after the
			// clip's media file name and the frame index. A missing or unreadable file leaves the
			// cleared canvas.
			String bitmapFileName = BDGhostover.getMediaDirectoryPath(getContext()) + "/" + currentClipData.getMediaFileName() + "_frame_" + currentFrameIndex + ".png";
			Bitmap bitmapFrame = BitmapFactory.decodeFile(bitmapFileName);
			if (bitmapFrame == null) return;
			Rect srcRect = null;
			// A null source rect draws the whole bitmap scaled into bitmapDrawRect.
			canvas.drawBitmap(bitmapFrame, srcRect, bitmapDrawRect, null);
			if (allowShowMuteButton) {
				// The icon drawn shows the action a tap would perform: the mute icon while sound
				// is on, the unmute icon while muted.
				if (!isMuted) {
					canvas.drawBitmap(muteBitmap, srcRect, muteButtonRect, null);
				} else {
					canvas.drawBitmap(unmuteBitmap, srcRect, muteButtonRect, null);
				}
			}
		}
	}
	
	/**
	 * The frame rate comes from the portrait clip when there is one, otherwise from landscape. A
	 * new RenderThread is created on every call that passes the ready check.
	 */
	boolean play() {
		if (!playerIsReady) return false;
		isPaused = false;
		BDGhostoverClipData clipData = (portraitClipData == null) ? landscapeClipData : portraitClipData;
		int fps = clipData.getFps();
		renderThread = new RenderThread(BDGhostoverPlayer.this, fps);
		renderThread.setRunning(true);
		renderThread.start();
		
		if (portraitAudioPlayer != null) portraitAudioPlayer.start();
		if (landscapeAudioPlayer != null) landscapeAudioPlayer.start();
		
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (activity != null) {
					try {
						// make the overlay receive touches
						WindowManager.LayoutParams myParams = (WindowManager.LayoutParams)BDGhostoverPlayer.this.getLayoutParams();
						myParams.flags = 65800;
						WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
						wm.updateViewLayout(BDGhostoverPlayer.this, myParams);
					} catch (Exception e) {
					}
				}
			}
		});
		
		return true;
	}
	
	/**
	 * The options take their defaults when missing; the parsing that follows runs on a new thread
	 * and reports back through the main looper.
	 */
	void setupPlayer(JSONObject instructions) {
		isMuted = instructions.optBoolean("is_initially_muted", false);
		allowShowMuteButton = instructions.optBoolean("show_mute_button", true);
		pauseOnUnsupportedRotation = instructions.optBoolean("pause_on_unsupported_rotation", false);
		pauseOnUnsupportedRotationSecTimeout = instructions.optInt("pause_on_unsupported_rotation_timeout_in_secs", 0);
		appInteractionEnabled = instructions.optBoolean("app_interaction_enabled", true);
		
		startReached = false;
		firstQuartileReached = false;
		midPointReached = false;
		thirdQuartileReached = false;
		completionReached = false;
		
		// subthread parse work
		new Thread(new SetupWorker(instructions)).start();
	}
	
	/**
	 * The lifecycle listener is unregistered even before playback starts, but audio and window
	 * teardown happen only if play created a render thread.
	 */
	void stop() {
		if ((activityListener != null) && (activity != null)) {
			activity.getApplication().unregisterActivityLifecycleCallbacks(activityListener);
			activityListener = null;
		}
		if (renderThread == null) return;
		renderThread.setRunning(false);
		renderThread = null;
		try {
			if (portraitAudioPlayer != null) portraitAudioPlayer.release();
			if (landscapeAudioPlayer != null) landscapeAudioPlayer.release();
		} catch (IllegalStateException e) {
		}
		// The flag is cleared at once while the removal itself is posted to the main looper;
		// removal failures are ignored.
		if (alreadyAddedOnWindow) {
			alreadyAddedOnWindow = false;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (activity != null) {
						try {
							WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
							wm.removeView(BDGhostoverPlayer.this);
						} catch (Exception e) {
						}
					}
				}
			});
		}
	}
	
	private class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks
	{
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
		@Override
		public void onActivityStarted(Activity activity) {}
		/**
		 * The resumed activity may differ from the one passed to the constructor; it becomes the
		 * host for all later window calls, and the overlay is added again once parsing is done.
		 */
		@Override
		public void onActivityResumed(Activity parentActivity) {
			BDGhostover.log(TAG, "Activity resumed: " + parentActivity.getLocalClassName());
			activity = parentActivity;
			stopBreakTimerOnActivityPause();
			if (playerParsed) initializeSurface();
		}
		@Override
		public void onActivityPaused(Activity activity) {
			BDGhostover.log(TAG, "Activity paused: " + activity.getLocalClassName());
			BDGhostoverPlayer.this.pause();
			startBreakTimerOnActivityPause();
			
			if (alreadyAddedOnWindow) {
				try {
					// Cleared before removal so initializeSurface waits for surfaceDestroyed
					// instead of re-adding too early.
					surfaceCanBeInitialized = false;
					WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
					wm.removeView(BDGhostoverPlayer.this);
				} catch (Exception e) {
					BDGhostover.log(TAG, "Unable to remove surface view: " + e.getMessage());
				}
				// Cleared even if removeView threw, so the next initializeSurface will attempt
				// addView again.
				alreadyAddedOnWindow = false;
			}
		}
		@Override
		public void onActivityStopped(Activity activity) {}
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {}
		@Override
		public void onActivityDestroyed(Activity activity) {}
	}
	
	/**
	 * Runs on a Timer thread and posts to the main looper. It only notifies the listener; playback
	 * stays paused.
	 */
	private class PauseTimeoutTask extends TimerTask {
		@Override
		public void run() {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					orientationTimeoutPauseTimer = null;
					if (listener != null) listener.playerPauseOnUnsupportedOrientationTimedOut(pauseOnUnsupportedRotationSecTimeout);
				}
			});
		}
	}
	
	/**
	 * Stops playback only if it is still running; onActivityResumed cancels this timer when an
	 * activity comes back within 5 seconds.
	 */
	private class BreakTimeoutTask extends TimerTask {
		@Override
		public void run() {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					breakTimeoutPauseTimer = null;
					if (renderThread != null) {
						long ms = convertFrameIndexToTime(getTimingClipData(), currentFrameIndex);
						if (listener != null) listener.playerDidBreak(ms);
						stop();
					}
				}
			});
		}
	}
	
	/**
	 * Runs on its own thread; its results reach the main thread through fields that the posted
	 * initializeSurface reads.
	 */
	private class SetupWorker implements Runnable {
		private JSONObject gomapData;
		
		public SetupWorker(JSONObject passedGomapData) {
			gomapData = passedGomapData;
		}
		
		private void invokeInitSurface() {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					initializeSurface();
				}
			});
		}
		
		private void invokeSetupFailure() {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.playerSetupDidFail();
				}
			});
		}
		
		@Override
		public void run() {
			try {
				JSONObject jsonMediaEntry = gomapData.getJSONObject("media_files");
				portraitClipData = null;
				landscapeClipData = null;
				
				if (jsonMediaEntry.has("portrait")) {
					JSONObject jsonMediaFile = jsonMediaEntry.getJSONObject("portrait");
					String uniqueOriginalMediaFileName = jsonMediaFile.getString("unique_media_file_name");
					// The clip ID is the file name without its extension, so "abc.ghostover"
					// becomes "abc".
					String clipUniqueId = uniqueOriginalMediaFileName.replace(".ghostover", "");
					String mediaPath = BDGhostover.getMediaDirectoryPath(getContext()) + "/" + uniqueOriginalMediaFileName;
					BDGhostoverParser cp = new BDGhostoverParser(getContext(), mediaPath, clipUniqueId);
					portraitClipData = cp.parse();
					if (portraitClipData == null) {
						BDGhostover.log(TAG, "Parse error");
						invokeSetupFailure();
						return;
					}
					// totalFrameCount ends up as the larger frame count of the two clips.
					totalFrameCount = portraitClipData.getNumberOfFrames();
				}
				
				if (jsonMediaEntry.has("landscape")) {
					JSONObject jsonMediaFile = jsonMediaEntry.getJSONObject("landscape");
					String uniqueOriginalMediaFileName = jsonMediaFile.getString("unique_media_file_name");
					String clipUniqueId = uniqueOriginalMediaFileName.replace(".ghostover", "");
					String mediaPath = BDGhostover.getMediaDirectoryPath(getContext()) + "/" + uniqueOriginalMediaFileName;
					BDGhostoverParser cp = new BDGhostoverParser(getContext(), mediaPath, clipUniqueId);
					landscapeClipData = cp.parse();
					if (landscapeClipData == null) {
						BDGhostover.log(TAG, "Parse error");
						invokeSetupFailure();
						return;
					}
					if (landscapeClipData.getNumberOfFrames() > totalFrameCount) totalFrameCount = landscapeClipData.getNumberOfFrames();
				}
				
				if ((portraitClipData != null) && portraitClipData.hasAudio()) {
					// The audio sits next to the frames, named after the clip's media file name
					// with "_audio.mp3".
					Uri uri = Uri.parse(BDGhostover.getMediaDirectoryPath(getContext()) + "/" + portraitClipData.getMediaFileName() + "_audio.mp3");
					portraitAudioPlayer = MediaPlayer.create(getContext(), uri);
					// MediaPlayer.create returns null if the player cannot be created, so the clip
					// then plays silently. Volume starts at zero, and surfaceChanged raises the
					// one for the current orientation.
					if (portraitAudioPlayer != null) portraitAudioPlayer.setVolume(0, 0);
				}
				
				if ((landscapeClipData != null) && landscapeClipData.hasAudio()) {
					Uri uri = Uri.parse(BDGhostover.getMediaDirectoryPath(getContext()) + "/" + landscapeClipData.getMediaFileName() + "_audio.mp3");
					landscapeAudioPlayer = MediaPlayer.create(getContext(), uri);
					if (landscapeAudioPlayer != null) landscapeAudioPlayer.setVolume(0, 0);
				}
				
				if ((portraitClipData != null) && (!portraitClipData.getCallToActions().isEmpty())) {
					for (BDGhostoverCallToAction cta : portraitClipData.getCallToActions()) {
						CallToActionButton newEntry = new CallToActionButton();
						newEntry.setType(cta.getType());
						newEntry.setActionID(cta.getActionId());
						newEntry.setButtonRect(cta.getPosition());
						// Start and end times are turned into frame indices once here;
						// dispatchTouchEvent compares them with currentFrameIndex.
						newEntry.setStartFrame(convertTimeToFrameIndex(portraitClipData, cta.getStartTime()));
						newEntry.setEndFrame(convertTimeToFrameIndex(portraitClipData, cta.getEndTime()));
						newEntry.setButtonRect(cta.getPosition());
						portraitButtons.add(newEntry);
					}
				}
				
				if ((landscapeClipData != null) && (!landscapeClipData.getCallToActions().isEmpty())) {
					for (BDGhostoverCallToAction cta : landscapeClipData.getCallToActions()) {
						CallToActionButton newEntry = new CallToActionButton();
						newEntry.setType(cta.getType());
						newEntry.setActionID(cta.getActionId());
						newEntry.setButtonRect(cta.getPosition());
						newEntry.setStartFrame(convertTimeToFrameIndex(landscapeClipData, cta.getStartTime()));
						newEntry.setEndFrame(convertTimeToFrameIndex(landscapeClipData, cta.getEndTime()));
						newEntry.setButtonRect(cta.getPosition());
						landscapeButtons.add(newEntry);
					}
				}
				
				// Set before the surface is requested, so an activity resume from now on also
				// re-creates it.
				playerParsed = true;
				invokeInitSurface();
				
			} catch (JSONException e) {
				BDGhostover.log(TAG, "Player setup fail");
				invokeSetupFailure();
			}
		}
	}
	
	private class SurfaceCallback implements SurfaceHolder.Callback {
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			surfaceRect = new Rect(0, 0, width, height);
			BDGhostover.log(TAG, "Surface changed");
			// A square surface counts as landscape.
			if (height > width) { // portrait
				currentClipData = portraitClipData;
				currentButtons = portraitButtons;
				try {
					if (!isMuted) {
						if (portraitAudioPlayer != null) portraitAudioPlayer.setVolume(1, 1);
						if (landscapeAudioPlayer != null) landscapeAudioPlayer.setVolume(0, 0);
					}
				} catch (IllegalStateException e) {
				}
				// A supported orientation resumes playback. An unsupported one pauses only if the
				// option asks for it; otherwise timing goes on with nothing drawn.
				if (portraitClipData != null) {
					resume();
					stopPauseTimerOnUnsopportedOrientation();
				} else {
					if (pauseOnUnsupportedRotation) {
						pause();
						startPauseTimerOnUnsupportedOrientation();
					}
				}
			} else { // landscape
				currentClipData = landscapeClipData;
				currentButtons = landscapeButtons;
				try {
					if (!isMuted) {
						if (portraitAudioPlayer != null) portraitAudioPlayer.setVolume(0, 0);
						if (landscapeAudioPlayer != null) landscapeAudioPlayer.setVolume(1, 1);
					}
				} catch (IllegalStateException e) {
				}
				if (landscapeClipData != null) {
					resume();
					stopPauseTimerOnUnsopportedOrientation();
				} else {
					if (pauseOnUnsupportedRotation) {
						pause();
						startPauseTimerOnUnsupportedOrientation();
					}
				}
			}
			
			int newWidth = surfaceRect.width();
			int newHeight = surfaceRect.height();
			if (currentClipData != null) {
				int originalFrameWidth = currentClipData.getFrameWidth();
				int originalFrameHeight = currentClipData.getFrameHeight();
				// The frame fills the surface width and is centered vertically using integer math.
				// A 720x1280 frame on a 1080x1800 surface gives an expanded height of 1920, a top
				// of -60 and a bottom of 1860, cropping 60 pixels at each edge.
				int expandedHeight = (int)Math.ceil(originalFrameHeight * newWidth / originalFrameWidth);
				int offsetTop = -((expandedHeight - newHeight) / 2);
				int offsetBottom = offsetTop + expandedHeight;
				bitmapDrawRect = new Rect(0, offsetTop, newWidth, offsetBottom);
				
				for (CallToActionButton button : currentButtons) {
					// Button rects are mapped from frame pixels to surface pixels with the same
					// scale and vertical crop offset as the frame.
					int buttonDrawLeft = (int)Math.ceil(button.getButtonRect().left * newWidth / originalFrameWidth);
					// With that same layout, a button top at 640 maps to 640 * 1920 / 1280 - 60 =
					// 900.
					int buttonDrawTop = offsetTop + (int)Math.ceil(button.getButtonRect().top * expandedHeight / originalFrameHeight);
					int buttonDrawRight = (int)Math.ceil(button.getButtonRect().right * newWidth / originalFrameWidth);
					int buttonDrawBottom = offsetTop + (int)Math.ceil(button.getButtonRect().bottom * expandedHeight / originalFrameHeight);
					button.setDrawRect(new Rect(buttonDrawLeft, buttonDrawTop, buttonDrawRight, buttonDrawBottom));
				}
			}
			
			if (allowShowMuteButton) {
				// The icon is a 30 dp square with a 10 dp margin at the bottom left. At density 2
				// on an 1800-pixel-high surface, that is (20, 1720, 80, 1780).
				int s = (int)BDUtils.convertDpToPixel(30, getContext());
				int m = (int)BDUtils.convertDpToPixel(10, getContext());
				muteButtonRect = new Rect(m, newHeight - s - m, s + m, newHeight - m);
			}
		}
		
		@Override
		@SuppressLint("WrongCall")
		public void surfaceCreated(SurfaceHolder holder)
		{
			BDGhostover.log(TAG, "Player surface created");
			
			// Only the first creation marks the player ready. Later ones, after the view is
			// re-added on resume, restart playback instead.
			if (!playerIsReady) {
				playerIsReady = true;
				// initial frame drawing
				{
					Canvas c = null;
					try {
						c = getHolder().lockCanvas();
					} catch (Exception e) {
						c = null;
					}
					if (c != null) {
						try {
							synchronized(getHolder()) {
								BDGhostoverPlayer.this.onDraw(c);
							}
						} catch (Exception e) {
						}
					}
					if (c != null) {
						try {
							getHolder().unlockCanvasAndPost(c);
						} catch (Exception e) {
						}
					}
				}
				if (listener != null) listener.playerSetupDidSucceed();
			} else {
				resume();
			}
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			BDGhostover.log(TAG, "surface destroyed");
			// Allows a pending initializeSurface retry to add the view again.
			surfaceCanBeInitialized = true;
		}
		
	}
	
	/**
	 * Holds one tappable region: buttonRect is in frame pixels, drawRect is in surface pixels and
	 * is recomputed in surfaceChanged, and the frame range is inclusive.
	 */
	private class CallToActionButton {
		
		private int type;
		private String actionID;
		private Rect buttonRect;
		private Rect drawRect;
		private int startFrame;
		private int endFrame;
		
		public String getActionID() {
			return actionID;
		}
		public Rect getButtonRect() {
			return buttonRect;
		}
		public Rect getDrawRect() {
			return drawRect;
		}
		public int getEndFrame() {
			return endFrame;
		}
		public int getStartFrame() {
			return startFrame;
		}
		public int getType() {
			return type;
		}
		public void setActionID(String actionID) {
			this.actionID = actionID;
		}
		public void setButtonRect(Rect buttonRect) {
			this.buttonRect = buttonRect;
		}
		public void setDrawRect(Rect drawRect) {
			this.drawRect = drawRect;
		}
		public void setEndFrame(int endFrame) {
			this.endFrame = endFrame;
		}
		public void setStartFrame(int startFrame) {
			this.startFrame = startFrame;
		}
		public void setType(int type) {
			this.type = type;
		}
		
	}
}
