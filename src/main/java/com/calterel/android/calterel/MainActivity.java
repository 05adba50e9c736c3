/*
 * Hosts every screen of the app in one activity and routes whatever it is opened with to the right
 * one. onCreate wires the toolbar, both drawers and the shared views and hands the drawer to
 * FragmentsManager. On a fresh start it then shows the start screen, or runs the onboarding first.
 * onNewIntent and onActivityResult pass later intents through handleIntent. The fragments call
 * back through the public getters and setters to change the header, the search overlays, the
 * backgrounds and the banners. Static flags shared with the banner views record touches since the
 * last ad request, and instance flags decide on each resume whether an interstitial may load.
 */
package com.calterel.android.calterel;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.ump.UserMessagingPlatform;
import com.calterel.android.calterel.adv.MeteoBannerAdView;
import com.calterel.android.calterel.fragment.ExtrasFragment;
import com.calterel.android.calterel.fragment.HomeFragment;
import com.calterel.android.calterel.fragment.MenuFragment;
import com.calterel.android.calterel.fragment.SeaSnowFragment;
import com.calterel.android.calterel.fragment.search.SearchViewSnowWidgetFragment;
import com.calterel.android.calterel.fragment.search.SearchViewWebcamWidgetFragment;
import com.calterel.android.calterel.fragment.search.SearchViewWidgetFragment;
import com.calterel.android.calterel.manager.BillingManager;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.LocationManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.PushApiManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.push.PushApiBaseResponse;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.views.DialogCMPIntro;
import com.calterel.android.calterel.views.TabBarView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The launcher and the one host of the app's screens: the toolbar, the menu drawer on the left,
 * the location drawer on the right, the content frame that FragmentsManager fills, the search
 * overlays, the tab bar, the floor banner and the weather video behind the content.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Actions the app is opened with from its own links (the data is then a
     * calterel://weather/&lt;lid&gt; style address).
     */
    public enum TypeDeepLinks {
        LAUNCH_APP
    }

    /**
     * Request codes read back in onActivityResult: the onboarding's result decides whether the app
     * starts or closes, and a sent report opens the list of reports.
     */
    private static final int REQUEST_ONBOARDING = 1000;
    private static final int REQUEST_SEND_REPORT = 1001;

    /**
     * Set in every onCreate to the application context, not the activity, so the static
     * saveFavourites can build a WSManager with no activity at hand.
     */
    private static Context appContext;

    /**
     * The banners ask for a new ad only after the user has touched the app since the last one;
     * touches count only while a banner is waiting for one.
     */
    private static boolean canRegisterUserInteractionForBanner = false;
    private static boolean userHasInteractedSinceLastBannerRequest = false;
    /**
     * The same pair for the rectangle banner, kept apart so each banner's request cycle is counted
     * on its own.
     */
    private static boolean canRegisterUserInteractionForRectangleBanner = false;
    private static boolean userHasInteractedSinceLastRectangleBannerRequest = false;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    private View fakeAbBG;
    private View searchButton;
    private TabBarView tabBarView;
    private MeteoBannerAdView adView;
    private View adViewContainer;
    private View floorBannerContainer;
    private VideoView videoBackground;
    private FrameLayout searchViewContainer;
    private FrameLayout fullscreenVideoContainer;

    /**
     * The search overlay shown over the content, null when none is.
     */
    private Fragment searchWidget = null;
    /**
     * Set by screens that start another activity, of the app or outside it, so the onResume on
     * return loads no interstitial; onResume clears it again.
     */
    private boolean skipLoadInterstitial = false;
    /**
     * Once true, loadInterstitial asks for nothing more for the life of this activity instance,
     * since only the setter ever clears it.
     */
    private boolean shownInterstitialOrMiddleSwipe = false;
    /**
     * Set before the home is opened from the search screen; the next onResume selects the home tab
     * and clears the flag.
     */
    private boolean goFromHomeSearch = false;
    /**
     * The first resume follows straight on from onCreate, so it never loads an interstitial.
     */
    private boolean firstResume = true;
    /**
     * Keeps the setting as read in onResume, so onPause stops exactly the updates that onResume
     * started even if the setting changed in between.
     */
    private boolean followLocation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the layout inflates with the default theme.
        ThemeUtils.setCurrentTheme(this);
        setContentView(R.layout.activity_main);
        appContext = getApplicationContext();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The screens draw their own titles, so the toolbar starts with an empty one instead of
        // the app name.
        getSupportActionBar().setTitle("");
        fakeAbBG = findViewById(R.id.fake_ab_bg);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // While a screen shows a back arrow in place of the menu icon, the arrow goes back.
        drawerToggle.setToolbarNavigationClickListener(v -> onBackPressed());
        drawerLayout.addDrawerListener(drawerToggle);
        // Draws the toggle icon in the state the drawer is in right now.
        drawerToggle.syncState();
        // The right drawer opens only once a screen has given it a fragment.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);

        searchButton = findViewById(R.id.toolbar_search_button);
        searchButton.setOnClickListener(v -> {
            setSkipLoadInterstitial(true);
            startActivity(new Intent(this, SearchHomeActivity.class));
        });
        searchViewContainer = findViewById(R.id.search_view_container);
        fullscreenVideoContainer = findViewById(R.id.fullscreen_video_container);
        videoBackground = findViewById(R.id.background_video);
        tabBarView = findViewById(R.id.tab_bar);
        adView = findViewById(R.id.ad_view);
        adViewContainer = findViewById(R.id.ad_view_container);
        floorBannerContainer = findViewById(R.id.floor_banner_container);

        // FragmentsManager gets this activity and the drawer before any fragment is set, because
        // setMenuFragment and setContentFragment follow below.
        FragmentsManager fragmentsManager = FragmentsManager.getInstance(this);
        fragmentsManager.setDrawerLayout(drawerLayout);
        ThemeUtils.setHeaderBackgroundColor(this);
        // Starts opaque, in the light or dark base colour.
        setFloorBannerBackgroundTransparent(false);

        // With a saved state the system restores the fragments itself, so the launch is not
        // counted again and no start screen is stacked on top of them.
        if (savedInstanceState == null) {
            countTodayLaunch(this);
            fragmentsManager.setMenuFragment(new MenuFragment());
            if (OnboardingActivity.isOnboardingCompleted(this)) {
                showStartScreen(getIntent());
            } else {
                // The start screen waits for this result in onActivityResult, which reads the
                // launch intent back through getIntent().
                startActivityForResult(new Intent(this, OnboardingActivity.class), REQUEST_ONBOARDING);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current, so a showStartScreen that runs after the onboarding
        // reads this intent and not the launch one.
        setIntent(intent);
        // Before the onboarding is completed the intent is only stored; onActivityResult handles
        // it later.
        if (OnboardingActivity.isOnboardingCompleted(this)) {
            handleIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // false lets the banner run again while the activity is in front; onPause passes true.
        adView.forceStopBanner(false);
        // The position follows the device while the app is in front, for the home, the widgets
        // and the push service (LocationManager does nothing without the permission).
        followLocation = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("automatic_location", true);
        if (followLocation) {
            LocationManager.getInstance().startLocationUpdates();
        }
        if (goFromHomeSearch) {
            goFromHomeSearch = false;
            tabBarView.setHomeSelected();
        }
        // Coming back from another screen of the app that asked for it (a report, a webcam, the
        // search...) shows no interstitial; coming back from anywhere else may.
        if (firstResume || skipLoadInterstitial) {
            firstResume = false;
            skipLoadInterstitial = false;
        } else {
            loadInterstitial();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.forceStopBanner(true);
        if (followLocation) {
            LocationManager.getInstance().stopLocationUpdates();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ONBOARDING) {
            // The onboarding can only be left by finishing it.
            if (resultCode == RESULT_OK) {
                showStartScreen(getIntent());
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_SEND_REPORT && resultCode == RESULT_OK) {
            // A report was sent: the users' reports of the locality follow.
            FragmentsManager.getInstance().getActualMenuFragment().showReportsList();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first: the full-screen video, then an open drawer, then a
        // search overlay, then one step of FragmentsManager's history. The activity itself
        // finishes only when that history has nothing left to go back to.
        if (fullscreenVideoContainer.getVisibility() == View.VISIBLE) {
            hideFullscreenVideo();
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END)) {
            closeMenu();
        } else if (searchWidget != null) {
            closeSearchWidget();
        } else if (!FragmentsManager.getInstance().goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch anywhere in the activity passes through here before it reaches the views.
        setUserInteraction();
    }

    /**
     * The home for the intent's locality, or the home of the default one.
     */
    private void showStartScreen(Intent intent) {
        if (!handleIntent(intent)) {
            FragmentsManager.getInstance().setContentFragment(new HomeFragment(), true);
        }
    }

    /**
     * Opens what a widget, a notification or a link asks for; false when it names no locality.
     */
    private boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        // A widget tap carries the place id and its type, with -1 meaning the extra is missing;
        // the type then chooses the screen in showLocation.
        int widgetPlaceId = intent.getIntExtra("widget_place_id", -1);
        if (widgetPlaceId != -1) {
            showLocation(widgetPlaceId, intent.getIntExtra("widget_place_type", 0));
            return true;
        }
        // The opened notification is reported to the push service; the answer is ignored and does
        // not hold up the navigation.
        String notificationId = intent.getStringExtra("notification_id");
        if (notificationId != null) {
            PushApiManager.getInstance().sendNotificationOpened(this, notificationId, new ApiCallback<PushApiBaseResponse>() {
                @Override
                public void success(PushApiBaseResponse data) {
                }

                @Override
                public void failure(String error) {
                }

                @Override
                public void onComplete() {
                }
            });
        }
        String landingUrl = intent.getStringExtra("notification_landing_url");
        if (landingUrl == null) {
            // Tapped in the tray while the app was in the background: the message's data keys.
            landingUrl = intent.getStringExtra("landing_url");
        }
        if (landingUrl != null && !landingUrl.isEmpty()) {
            Uri landing = Uri.parse(landingUrl);
            if (isAppLink(landing)) {
                return openDeepLink(landing);
            }
            // Set before leaving the app so the return shows no interstitial, and reset when no
            // app can open the address, as the activity then never left.
            setSkipLoadInterstitial(true);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, landing));
            } catch (ActivityNotFoundException e) {
                setSkipLoadInterstitial(false);
            }
            return false;
        }
        // Last of all comes the intent's own data, as when a link is opened from outside the app.
        return intent.getData() != null && openDeepLink(intent.getData());
    }

    /**
     * Only these three schemes count as app links; http and https addresses go to the system
     * viewer.
     */
    private static boolean isAppLink(Uri uri) {
        String scheme = uri.getScheme();
        return "calterel".equals(scheme) || "ilmeteofree".equals(scheme) || "ilmeteoplus".equals(scheme);
    }

    /**
     * A weather/&lt;lid&gt; or weather/&lt;slug&gt; link opens that locality's forecast.
     */
    private boolean openDeepLink(Uri uri) {
        if (!"weather".equals(uri.getHost()) || uri.getLastPathSegment() == null) {
            return false;
        }
        String place = uri.getLastPathSegment();
        int lid;
        try {
            // A numeric segment is the locality id itself; any other text, such as a slug, is
            // looked up in the local database.
            lid = Integer.parseInt(place);
        } catch (NumberFormatException e) {
            lid = DBUtils.getLocBySlug(place, this);
        }
        // An id of 0 or less, from a failed lookup or a negative number, opens nothing, and the
        // caller falls back to the default home.
        if (lid <= 0) {
            return false;
        }
        showLocation(lid, 0);
        return true;
    }

    private void showLocation(int lid, int type) {
        Bundle args = new Bundle();
        args.putInt("lid", lid);
        args.putInt("type", type);
        // Types 1 to 4 open the sea or snow screen and every other type, 0 included, opens the
        // home; the arguments carry both values either way.
        Fragment fragment = (type >= 1 && type <= 4) ? new SeaSnowFragment() : new HomeFragment();
        fragment.setArguments(args);
        FragmentsManager.getInstance().setContentFragment(fragment, true);
    }

    /**
     * Once a session, and never for a subscriber.
     */
    private void loadInterstitial() {
        String adUnit = FirebaseRemoteConfigManager.getInstance().getAdvAdUnitInterstitial();
        // Checked before any request goes out: nothing loads once an ad has been shown, when no ad
        // unit is configured, or when the user has the extra.
        if (shownInterstitialOrMiddleSwipe || adUnit.isEmpty() || BillingManager.getInstance(this).isExtraActive()) {
            return;
        }
        InterstitialAd.load(this, adUnit, new AdManagerAdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // Checked again on arrival: a second resume may have started another request while
                // this one was in flight, and only the first to arrive is shown.
                if (shownInterstitialOrMiddleSwipe) {
                    return;
                }
                // The flag is set before show, so it is already true when any later load
                // completes.
                setShownInterstitialOrMiddleSwipe(true);
                interstitialAd.show(MainActivity.this);
            }

            // A failed load is dropped; the next resume from outside the app tries again, because
            // the flag is still false.
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            }
        });
    }

    // Launch count of the day, sent with the ad requests.

    private static String today() {
        // Eight digits, year then month then day. Locale.US keeps the digits Western whatever the
        // device language, so the stored date still compares equal after a language change.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static int getTodayLaunchCount(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A count stored under any other day reads as 0, so the first launch of a new day starts
        // again from 1.
        return today().equals(prefs.getString("today_launch_date", "")) ? prefs.getInt("today_launch_count", 0) : 0;
    }

    private static void countTodayLaunch(Context context) {
        // Example: two launches stored for today give 3 here, while launches stored for yesterday
        // give 1.
        int count = getTodayLaunchCount(context) + 1;
        // apply writes in the background, so onCreate is not held up by the disk.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("today_launch_date", today())
                .putInt("today_launch_count", count)
                .apply();
    }

    /**
     * Sends the favourites to the web service, so the server-side alerts follow them.
     */
    public static void saveFavourites() {
        // Relies on appContext, which is null until a MainActivity has been created in this
        // process; no listener is passed, so the reply is not handled here.
        new WSManager(appContext, null).saveFavourites();
    }

    // Banner refresh on user interaction.

    public static void setCanRegisterUserInteractionForBanner(boolean canRegister) {
        canRegisterUserInteractionForBanner = canRegister;
    }

    public static boolean userHasInteractedSinceLastBannerRequest() {
        return userHasInteractedSinceLastBannerRequest;
    }

    public static void setUserHasInteractedSinceLastBannerRequest(boolean interacted) {
        userHasInteractedSinceLastBannerRequest = interacted;
    }

    public static void setCanRegisterUserInteractionForRectangleBanner(boolean canRegister) {
        canRegisterUserInteractionForRectangleBanner = canRegister;
    }

    public static boolean userHasInteractedSinceLastRectangleBannerRequest() {
        return userHasInteractedSinceLastRectangleBannerRequest;
    }

    public static void setUserHasInteractedSinceLastRectangleBannerRequest(boolean interacted) {
        userHasInteractedSinceLastRectangleBannerRequest = interacted;
    }

    /**
     * Counts a touch (or a page swipe) for the banners that are waiting for one.
     */
    public void setUserInteraction() {
        // A touch only sets the flags of banners that are waiting right now, so touches made
        // before a banner starts waiting do not count toward its next refresh.
        if (canRegisterUserInteractionForBanner) {
            userHasInteractedSinceLastBannerRequest = true;
        }
        if (canRegisterUserInteractionForRectangleBanner) {
            userHasInteractedSinceLastRectangleBannerRequest = true;
        }
    }

    public void setSkipLoadInterstitial(boolean skip) {
        skipLoadInterstitial = skip;
    }

    public boolean isShownInterstitialOrMiddleSwipe() {
        return shownInterstitialOrMiddleSwipe;
    }

    public void setShownInterstitialOrMiddleSwipe(boolean shown) {
        shownInterstitialOrMiddleSwipe = shown;
    }

    public void setGoFromHomeSearch(boolean fromHomeSearch) {
        goFromHomeSearch = fromHomeSearch;
    }

    // Views the screens share.

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public View getFakeAbBG() {
        return fakeAbBG;
    }

    public MeteoBannerAdView getAdView() {
        return adView;
    }

    public TabBarView getTabBarView() {
        return tabBarView;
    }

    public void closeMenu() {
        // Closes both drawers, the menu on the left and the location drawer on the right.
        drawerLayout.closeDrawers();
    }

    public void showBackButton() {
        // While the back arrow shows, taps on it reach onBackPressed through the navigation
        // listener set in onCreate.
        FragmentsManager.getInstance().setDrawerBack();
    }

    public void hideBackButton() {
        FragmentsManager.getInstance().setDrawerMenu();
    }

    public void updateSearchButtonVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so the toolbar lays out again without the button's space.
        searchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showConnectionError() {
        AnalyticsUtils.getInstance().sendConnectionErrorAlertScreen(this);
        Toast.makeText(this, R.string.noconnection_error, Toast.LENGTH_LONG).show();
    }

    public void setBottomAdViewVisibile(boolean visible) {
        adViewContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Transparent while a weather video plays behind the content, so the video shows under the
     * banner and the tab bar too.
     */
    public void setFloorBannerBackgroundTransparent(boolean transparent) {
        if (transparent) {
            floorBannerContainer.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // Night mode is read on every call, so a theme change is picked up the next time the
            // background is set.
            floorBannerContainer.setBackgroundResource(ThemeUtils.isDarkModeOn(this) ? R.color.base_background_dark : R.color.base_background_light);
        }
    }

    // Search overlays, hosted by FragmentsManager over the content (Back closes them).

    public void toggleSearchViewWidget() {
        toggleSearchViewWidget(null);
    }

    /**
     * With a target fragment the place picked is handed to it instead of being opened.
     */
    public void toggleSearchViewWidget(Fragment targetFragment) {
        // While any overlay is open, each toggle closes it whatever its kind, so two overlays are
        // never stacked.
        if (searchWidget != null) {
            closeSearchWidget();
            return;
        }
        Fragment fragment = new SearchViewWidgetFragment();
        if (targetFragment != null) {
            // The target is attached before the fragment is shown, so it is already there when the
            // overlay reports the place picked.
            fragment.setTargetFragment(targetFragment, 0);
        }
        openSearchWidget(fragment);
    }

    public void toggleSearchSnowViewWidget() {
        if (searchWidget != null) {
            closeSearchWidget();
        } else {
            openSearchWidget(new SearchViewSnowWidgetFragment());
        }
    }

    public void toggleSearchWebcamViewWidget() {
        if (searchWidget != null) {
            closeSearchWidget();
        } else {
            openSearchWidget(new SearchViewWebcamWidgetFragment());
        }
    }

    private void openSearchWidget(Fragment fragment) {
        // onBackPressed checks searchWidget, so the field and the container's visibility are set
        // together here.
        searchWidget = fragment;
        searchViewContainer.setVisibility(View.VISIBLE);
        FragmentsManager.getInstance().showCustomFragment(R.id.search_view_container, fragment);
    }

    private void closeSearchWidget() {
        searchWidget = null;
        searchViewContainer.setVisibility(View.GONE);
        // The field and the container are cleared first; then FragmentsManager steps back one
        // entry, which removes the overlay.
        FragmentsManager.getInstance().goBack();
    }

    // Consent.

    /**
     * Limited mode keeps most screens closed: the user can subscribe or give the consent.
     */
    public void showCmpFromLimitedMode() {
        DialogCMPIntro dialogCMPIntro = DialogCMPIntro.inflateAndLoad(this);
        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setView(dialogCMPIntro)
                .setCancelable(true)
                .show();
        dialogCMPIntro.setListener(new DialogCMPIntro.DialogCMPInfoListener() {
            @Override
            public void subscribeButtonPressed() {
                dialog.dismiss();
                FragmentsManager.getInstance().setContentFragment(new ExtrasFragment(), true);
            }

            @Override
            public void continueButtonPressed() {
                dialog.dismiss();
                // Continuing clears the stored consent so the form asks again, then rebuilds the
                // menu afterwards.
                handleCMPConsent(true, true);
            }
        });
    }

    /**
     * Runs the consent step of the onboarding again (the consent form, then the pay-or-accept
     * offer). With resetConsent the stored answer is cleared first so the form shows again; with
     * reloadMenu the menu is rebuilt afterwards, as limited mode may have changed.
     */
    public void handleCMPConsent(boolean resetConsent, boolean reloadMenu) {
        if (resetConsent) {
            // Clears the consent stored on the device, so the form shows as it would on a first
            // run.
            UserMessagingPlatform.getConsentInformation(this).reset();
        }
        // The callback runs only once the step has ended, and only then is the menu rebuilt.
        OnboardingCmpStep.preload(this).show(() -> {
            if (reloadMenu) {
                FragmentsManager.getInstance().getActualMenuFragment().reloadMenu();
            }
        });
    }

    // Backgrounds behind the content.

    /**
     * Plays the weather video behind the content; the image view keeps the weather picture until
     * the video runs, and gets it back if the video can't be played.
     */
    public void showVideo(String videoPath, ImageView fallback, String symbol) {
        // Made visible before the path is set, because a VideoView only gets its drawing surface
        // while it is shown.
        videoBackground.setVisibility(View.VISIBLE);
        videoBackground.setOnPreparedListener(mediaPlayer -> {
            // Looping and zero volume make the video a silent background. The picture underneath
            // is cleared only once the video is prepared, so the screen never goes blank.
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(0f, 0f);
            fallback.setImageDrawable(null);
        });
        videoBackground.setOnErrorListener((mediaPlayer, what, extra) -> {
            showImageBackground(fallback, symbol);
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own.
            return true;
        });
        videoBackground.setVideoPath(videoPath);
        videoBackground.start();
    }

    public void showImageBackground(ImageView view, String symbol) {
        // Any video is stopped first, so the picture is never left hidden under a playing one.
        stopVideoBgPlayback();
        // The drawable is looked up by name at run time; getIdentifier gives 0 when no drawable
        // has that name.
        view.setImageResource(getResources().getIdentifier("sfondow" + symbol, "drawable", getPackageName()));
    }

    public void stopVideoBgPlayback() {
        videoBackground.stopPlayback();
        // Hidden as well as stopped, so the stopped video's surface does not cover the picture
        // behind it.
        videoBackground.setVisibility(View.GONE);
    }

    /**
     * A web page's video played full screen, over everything.
     */
    public void showFullscreenVideo(View customView) {
        fullscreenVideoContainer.addView(customView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenVideoContainer.setVisibility(View.VISIBLE);
    }

    public void hideFullscreenVideo() {
        // Removes the custom view, so the next showFullscreenVideo adds its view to an empty
        // container.
        fullscreenVideoContainer.removeAllViews();
        fullscreenVideoContainer.setVisibility(View.GONE);
    }
}
