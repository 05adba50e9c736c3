/*
 * Lets the user pick a place by typing a name, choosing from history or favourites, or using the
 * device position, and then sends that choice on. Typed text is matched in a background query
 * against the local SQLite places table. History is a Gson list stored in default
 * SharedPreferences, and favourites come from DBUtils with their weather fetched one place at a
 * time. A device position is resolved to a place through WSManager.getLocations, whose answer
 * arrives in onWSResponse. Flags read from the launching Intent in onCreate decide whether
 * goToHome returns the place as an activity result or opens HomeFragment through FragmentsManager.
 */
package com.calterel.android.calterel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calterel.android.calterel.adapter.SearchAndChronolgyHomeAdapter;
import com.calterel.android.calterel.adapter.SearchHomeFavouritesAdapter;
import com.calterel.android.calterel.adv.SingletonListHelper;
import com.calterel.android.calterel.config.AppConfiguration;
import com.calterel.android.calterel.fragment.FavouritesFragment;
import com.calterel.android.calterel.fragment.ForecastItalyFragment;
import com.calterel.android.calterel.fragment.HomeFragment;
import com.calterel.android.calterel.fragment.RadarMapsNewFragment;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.LocationManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.LocationChronology;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.MeteoLocation;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.KeyboardUtility;
import com.calterel.android.calterel.utils.LocationPermissionHelper;
import com.calterel.android.calterel.utils.ScreenUtils;
import com.calterel.android.calterel.utils.StringUtils;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.utils.VariantUtils;
import com.calterel.android.calterel.utils.WindowInsetUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SearchHomeActivity extends AppCompatActivity implements WSManager.WSManagerListener, SearchAndChronolgyHomeAdapter.OnFavouriteItemClick {

    /**
     * Analytics event names used only by the onboarding position switch: the first is sent before
     * the permission request, the second when both location permissions can no longer be
     * requested.
     */
    private static final String EVENT_ENABLE_POSITION = "onboarding_enable_position";
    private static final String EVENT_ENABLE_POSITION_DENIED = "onboarding_enable_position_denied";

    public static final int SEARCH_REQUEST_CODE = 1002;
    private EditText searchPlaceEditText;
    private ImageView searchLensImageView;
    private ImageView backArrowImageView;
    private RecyclerView favouritesRecyclerView;
    private RecyclerView chronologyRecyclerView;
    private ImageButton locationStandardButton;

    // Onboarding position UI
    private View onboardingCurrentPositionButton;
    private Switch onboardingCurrentPositionSwitch;

    /**
     * Handles the onboarding permission request. A missing key in the result map gives null, which
     * Boolean.TRUE.equals treats as not granted. When fine location is refused, the switch goes
     * back to off without firing its listener, and the app settings page opens only if the system
     * will no longer show the prompt.
     */
    private final ActivityResultLauncher<String[]> onboardingLocationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                Boolean fineGranted = result.get(Manifest.permission.ACCESS_FINE_LOCATION);
                if (Boolean.TRUE.equals(fineGranted)) {
                    returnCurrentPositionToOnboarding();
                } else {
                    setOnboardingPositionSwitchCheckedSilently(false);
                    if (isLocationPermissionPermanentlyDenied()) {
                        AnalyticsUtils.getInstance().sendEvent(EVENT_ENABLE_POSITION_DENIED, null);
                        openLocationSettings();
                    }
                }
            });

    /**
     * Handles the permission request started from the standard location button; polling starts
     * only when LocationPermissionHelper.onApproximateResult accepts the answer.
     */
    private final ActivityResultLauncher<String[]> locationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissions -> {
                if (LocationPermissionHelper.onApproximateResult(this, permissions)) {
                    startLocationUpdatesAndFetch();
                }
            });

    private CardView favouritesContainer;
    private CardView chronologyContainer;
    private ImageView chronologyDeleteButton;
    private RecyclerView searchListRecyclerView;
    private ViewGroup searchListContainer;
    private ViewGroup deleteTextContainer;
    private ImageView favoritesButton;
    private TextView titleTv;
    private TextView searchExplanationTv;
    private Address address;
    private String AUTOMATIC_LOCATION_KEY = "automatic_location";
    private NestedScrollView nestedScrollView;
    /**
     * Place type passed to every favourite lookup, add and check. No code in this class assigns
     * it, so it stays 0, the same type used for history entries and search results.
     */
    private int currentType = 0;
    /**
     * Mode flags read from Intent extras in onCreate. Later code checks them to choose between
     * returning a result and opening a fragment, and to decide which widgets to show.
     */
    private boolean fromWidgetConfig = false;
    private boolean isFromLocationDialog = false;
    private boolean isFromOnboarding = false;
    private boolean isFromNotificationSettings = false;
    private boolean italianOnly = false;
    /**
     * When set, onWSResponse passes this as the display name to goToHome; otherwise the name is
     * null and HomeFragment gets no custom_user_position.
     */
    private String customUserPosition;
    //nid cache for italian-only filtering, populated on each search
    private final java.util.Map<Integer, String> lastSearchNids = new java.util.HashMap<>();
    /**
     * One worker thread runs searches one at a time, in the order they were submitted.
     */
    private final ExecutorService searchExecutor = Executors.newSingleThreadExecutor();
    /**
     * Future of the latest search. search() cancels it with interruption before submitting the
     * next one, and a cancelled task that has not started never runs.
     */
    private Future<?> currentSearchTask;

    /**
     * Both WS failure callbacks show the same no-connection toast, whether the request came from
     * the position lookup or anywhere else this listener is used.
     */
    @Override
    public void onWSConnectionError() {
        Toast.makeText(this, R.string.noconnection_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWSError(Exception ex) {
        Toast.makeText(this, R.string.noconnection_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Answer to the position lookup started in startLocationUpdatesAndFetch. Only the first
     * returned location is used. A missing or non-numeric "id" makes parseInt throw, and that is
     * caught and shown as the no-location toast, the same as an empty list. Example: an "id" of
     * "1234" goes to goToHome(1234, customUserPosition).
     */
    @Override
    public void onWSResponse(Object response) {

        if (response instanceof MeteoLocation) {
            MeteoLocation meteoLocation = (MeteoLocation) response;
            if (meteoLocation.getLocations().size() > 0) {
                Map<String, String> loc = meteoLocation.getLocations().get(0);
                try {
                    if (customUserPosition != null) {
                        goToHome(Integer.parseInt(loc.get("id")), customUserPosition);
                    } else {
                        goToHome(Integer.parseInt(loc.get("id")), null);
                    }
                } catch (Exception ex) {
                    showLocationError();
                }

            } else {
                showLocationError();
            }
        }
    }

    /**
     * Timer polling LocationManager for a fix, and the number of polls that found none.
     */
    private Timer locationRetryTimer;
    private int locationRetryCount = 0;

    /**
     * Stops any earlier poll first so only one timer runs. It then checks for a fix right away and
     * again every 500 ms. The first non-null location cancels the timer and starts the WS lookup.
     * Ten polls in a row without a fix (at 0, 500, ..., 4500 ms) cancel it and show the error.
     */
    private void startLocationUpdatesAndFetch() {
        stopLocationFetch();

        LocationManager.getInstance().startLocationUpdates();
        locationRetryCount = 0;

        locationRetryTimer = new Timer();
        locationRetryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Location location = LocationManager.getInstance().getCurrentLocation();
                if (location != null) {
                    locationRetryTimer.cancel();
                    // run() executes on the Timer's own background thread, so the network request
                    // and the toast below are posted to the UI thread.
                    runOnUiThread(() -> {
                        new WSManager(SearchHomeActivity.this, SearchHomeActivity.this)
                                .getLocations(location.getLatitude(), location.getLongitude(), true);
                    });
                } else {
                    locationRetryCount++;
                    if (locationRetryCount >= 10) {
                        locationRetryTimer.cancel();
                        runOnUiThread(() -> showLocationError());
                    }
                }
            }
        }, 0, 500);
    }

    /**
     * Safe to call when no poll is running. It also stops platform location updates, so onPause
     * and a restarted fetch both leave no listener active.
     */
    private void stopLocationFetch() {
        if (locationRetryTimer != null) {
            locationRetryTimer.cancel();
            locationRetryTimer = null;
        }
        if (LocationManager.getInstance() != null) {
            LocationManager.getInstance().stopLocationUpdates();
        }
    }

    /**
     * Resets the counter so the next fetch starts from zero polls.
     */
    private void showLocationError() {
        locationRetryCount = 0;
        Toast.makeText(this, R.string.no_location_found, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds the history list from the "Chronology" preference. Gson returns null for the empty
     * string written by deleteChronology, and that case shows an empty list. Only entries of type
     * "0" are shown. A tap goes to goToHome, and the delete action opens the single-item
     * confirmation.
     */
    private void setChronology() {
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<LocationChronology>>() {
        }.getType();
        List<LocationChronology> locations = gson.fromJson(myPrefs.getString("Chronology", ""), listType);
        ArrayList<LocationChronology> locationsFiltered = new ArrayList<>();
        if (locations != null && !locations.isEmpty()) {
            for (int i = 0; i < locations.size(); i++) {
                if (locations.get(i).getType().equalsIgnoreCase("0"))
                    locationsFiltered.add(locations.get(i));
            }
        }

        SearchAndChronolgyHomeAdapter adapter = new SearchAndChronolgyHomeAdapter(this, locationsFiltered, (lid, name) -> {
            goToHome(lid, name);
        }, item -> {
            deleteSingleChronologyItem(item);
        });
        adapter.setOnFavouriteClickListener(this);
        adapter.setDisableBellClick(isFromNotificationSettings);
        chronologyRecyclerView.setAdapter(adapter);
    }

    /**
     * After confirmation, clears all history by writing an empty string, which setChronology then
     * reads as no entries, and redraws the list.
     */
    private void deleteChronology() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.attention));
        alert.setMessage(getString(R.string.delete_chronology_alert));
        alert.setNeutralButton(getString(R.string.no), null);
        alert.setPositiveButton(getString(R.string.yes), (dialog, whichButton) -> {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("Chronology", "");
            editor.apply();
            setChronology();
        });
        alert.create().show();
    }

    /**
     * Removes only the type "0" entries whose lid matches, ignoring case, and keeps entries of
     * other types even when they share the lid. Example: [{5,type 0},{5,type 1},{7,type 0}] with
     * lid "5" keeps the last two. The list is written back as JSON and redrawn.
     */
    private void deleteSingleChronologyItem(String lid) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.attention));
        alert.setMessage(getString(R.string.delete_single_chronology_alert));
        alert.setNeutralButton(getString(R.string.no), null);
        alert.setPositiveButton(getString(R.string.yes), (dialog, whichButton) -> {
            SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<LocationChronology>>() {
            }.getType();
            List<LocationChronology> locations = gson.fromJson(myPrefs.getString("Chronology", ""), listType);
            ArrayList<LocationChronology> locationsFiltered = new ArrayList<>();
            for (LocationChronology location : locations) {
                if (!location.getType().equalsIgnoreCase("0") || !location.getLid().equalsIgnoreCase(lid)) {
                    locationsFiltered.add(location);
                }
            }

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("Chronology", new Gson().toJson(locationsFiltered));
            editor.apply();
            setChronology();
        });
        alert.create().show();
    }

    /**
     * When opened from the location dialog, back does nothing, and the back arrow is hidden in
     * that mode too, so the screen closes only once a place is chosen.
     */
    @Override
    public void onBackPressed() {
        if (isFromLocationDialog) {
            return;
        }
        super.onBackPressed();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate so the activity draws its own system bar
        // backgrounds instead of a translucent status bar.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Extras are read before the theme is chosen because onboarding forces the light theme,
        // and setTheme has to run before super.onCreate and setContentView to take effect.
        fromWidgetConfig = getIntent().getBooleanExtra("from_widget_config", false);
        isFromLocationDialog = getIntent().getBooleanExtra("from_location_dialog", false);
        isFromOnboarding = getIntent().getBooleanExtra("from_onboarding", false);
        isFromNotificationSettings = getIntent().getBooleanExtra("from_notification_settings", false);
        italianOnly = getIntent().getBooleanExtra("italian_only", false);

        if (isFromOnboarding) {
            setTheme(R.style.calteRel_Theme_Light);
        } else {
            ThemeUtils.setCurrentTheme(this);
        }

        super.onCreate(savedInstanceState);
        ThemeUtils.adjustFontScale(this, getResources().getConfiguration());
        ScreenUtils.setOrientationByDevice(this);
        setContentView(R.layout.activity_search_home);

        // Draws edge to edge; WindowInsetUtils then pads the main container for the system bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_content_container), WindowInsetUtils::setViewInsetForFullscreen);

        View mainContainer = findViewById(R.id.main_content_container);
        searchPlaceEditText = findViewById(R.id.searchPlaceEditText);
        searchLensImageView = findViewById(R.id.searchLensImageView);
        backArrowImageView = findViewById(R.id.arrowBackImageView);
        favouritesRecyclerView = findViewById(R.id.favouritesRecyclerView);
        chronologyRecyclerView = findViewById(R.id.chronologyRecyclerView);
        searchListRecyclerView = findViewById(R.id.searchListRecyclerView);
        searchListContainer = findViewById(R.id.searchListContainer);
        deleteTextContainer = findViewById(R.id.deleteTextContainer);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        chronologyDeleteButton = findViewById(R.id.chronology_trash_button);
        favoritesButton = findViewById(R.id.favorites_button);
        favouritesContainer = findViewById(R.id.favouritesContainer);
        chronologyContainer = findViewById(R.id.chronology_container);
        titleTv = findViewById(R.id.title);
        searchExplanationTv = findViewById(R.id.searching_explanation);
        // A widget configuration only needs a place, so the history trash and favourites shortcuts
        // are hidden.
        if (fromWidgetConfig) {
            chronologyDeleteButton.setVisibility(View.GONE);
            favoritesButton.setVisibility(View.GONE);
        }
        searchPlaceEditText.requestFocus();
        searchPlaceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Trimmed length decides the visibility, but the untrimmed text is searched.
                // Example: " a" has trimmed length 1, so no query runs and the list hides, while
                // "ro" runs search("ro").
                String trimmedText = s.toString().trim();

                if (trimmedText.length() == 0) {
                    deleteTextContainer.setVisibility(View.INVISIBLE);
                    if (isFromOnboarding) searchLensImageView.setVisibility(View.VISIBLE);
                } else {
                    deleteTextContainer.setVisibility(View.VISIBLE);
                    if (isFromOnboarding) searchLensImageView.setVisibility(View.GONE);
                }

                if (trimmedText.length() >= 2) {
                    search(s.toString());
                    searchListContainer.setVisibility(View.VISIBLE);
                } else {
                    searchListContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The keyboard search key only hides the keyboard; results already come from the text
        // watcher. Returning true consumes the action.
        searchPlaceEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtility.HideKeyboard(this, v);
                return true;
            }
            return false;
        });

        backArrowImageView.setOnClickListener(v -> finish());


        // Favourites scroll sideways in a horizontal strip.
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        favouritesRecyclerView.setLayoutManager(layoutManager);
        favouritesRecyclerView.setHasFixedSize(true);

        // While the strip's last item is not fully visible, asks the adapter to hide the divider
        // of its last item.
        favouritesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLastVisible()) {
                    SearchHomeFavouritesAdapter adapter = (SearchHomeFavouritesAdapter) favouritesRecyclerView.getAdapter();
                    if (adapter != null)
                        adapter.hideLastItemDivider();
                }

            }
        });

        // Closes this screen and shows FavouritesFragment in the main activity through
        // FragmentsManager.
        favoritesButton.setOnClickListener(v -> {
            SearchHomeActivity.this.finish();
            Fragment fragment = new FavouritesFragment();
            FragmentsManager.getInstance().setContentFragment(fragment, false);
        });

        // Nested scrolling is turned off so that the outer NestedScrollView scrolls the history
        // list as part of the page.
        chronologyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        chronologyRecyclerView.setNestedScrollingEnabled(false);

        // Dragging the page hides the keyboard. Returning false leaves the touch event to the
        // scroll view so it still scrolls.
        nestedScrollView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                KeyboardUtility.HideKeyboard(SearchHomeActivity.this, nestedScrollView);
            }

            return false;
        });
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (oldScrollY != scrollY) {
                KeyboardUtility.HideKeyboard(SearchHomeActivity.this, v);
            }
        });

        chronologyDeleteButton.setOnClickListener(v -> deleteChronology());


        searchListRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        // Clearing the text fires onTextChanged with an empty string, which hides this clear
        // control and the results list.
        deleteTextContainer.setOnClickListener(v -> searchPlaceEditText.setText(""));
        TextView forecastItalyButton = findViewById(R.id.forecastItalyButton);

        // Posting waits until the button has been laid out. The layout listener removes itself
        // after the first pass, so originalY is the resting position.
        forecastItalyButton.post(() -> {
            // Lift the button above the keyboard when the IME overlaps it
            forecastItalyButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    forecastItalyButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    float originalY = forecastItalyButton.getY();

                    // Raises the button by the part the keyboard would cover plus 20 px. Example:
                    // screen 2000, button top 1700, height 100, keyboard 400 gives a bottom edge
                    // of 2200 and an overlap of 200, so Y becomes originalY - 220. With no
                    // keyboard the edge is 1800, and Y goes back to originalY.
                    ViewCompat.setOnApplyWindowInsetsListener(forecastItalyButton, (v, insets) -> {
                        int bottomKeyboardHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                        int[] buttonPos = new int[2];
                        v.getLocationOnScreen(buttonPos);
                        int buttonBottomEdge = buttonPos[1] + v.getHeight() + bottomKeyboardHeight;
                        int screenHeight = v.getRootView().getHeight();
                        int overlap = buttonBottomEdge - screenHeight;
                        if (overlap > 0) {
                            v.setY(originalY - overlap - 20);
                        } else {
                            v.setY(originalY);
                        }
                        return insets;
                    });

                }
            });

            // Focuses the field and opens the keyboard 100 ms after layout, once the view can
            // receive it.
            forecastItalyButton.postDelayed(() -> {
                searchPlaceEditText.requestFocus();
                KeyboardUtility.ShowKeyboard(this);
            }, 100);
        });

        // The Italy or radar shortcut is hidden when a place is only being returned, or when
        // remote config turns the feature off. In the full version it is relabelled as the
        // interactive radar, matching the fragment goToForecastItaly opens.
        if (fromWidgetConfig || isFromLocationDialog || !FirebaseRemoteConfigManager.getInstance().isWeatherItalyEnabled()) {
            forecastItalyButton.setVisibility(View.GONE);
        } else {

            if (!VariantUtils.isLightVersion()) {
                forecastItalyButton.setText(R.string.menu_interactive_radar_new);
            }

            ViewCompat.setElevation(forecastItalyButton, 15F);
            forecastItalyButton.setOnClickListener(v -> goToForecastItaly());
        }

        locationStandardButton = findViewById(R.id.locationStandardButton);

        onboardingCurrentPositionButton = findViewById(R.id.onboardingCurrentPositionButton);
        onboardingCurrentPositionSwitch = findViewById(R.id.switch_onboarding_current_position);

        // In location-dialog mode only the search field and its explanation stay, so the user must
        // type a place.
        if (isFromLocationDialog) {
            chronologyContainer.setVisibility(View.GONE);
            favouritesContainer.setVisibility(View.GONE);
            locationStandardButton.setVisibility(View.GONE);
            backArrowImageView.setVisibility(View.GONE);
            titleTv.setVisibility(View.VISIBLE);
            searchExplanationTv.setVisibility(View.VISIBLE);
        }

        if (isFromNotificationSettings)
            locationStandardButton.setVisibility(View.GONE);

        // Restyles the page for onboarding. Sizes are given in dp and converted with the display
        // density. Example: at density 2.75 the bar is (int)(52*2.75)=143 px high and the top
        // margin is 275 px.
        if (isFromOnboarding) {
            mainContainer.setBackgroundResource(R.drawable.onboarding_background);
            backArrowImageView.setVisibility(View.GONE);
            searchPlaceEditText.setHint(R.string.onboarding_search_hint);
            View searchInputBg = findViewById(R.id.searchInputBackground);
            searchInputBg.setBackgroundResource(R.drawable.onboarding_search_bar_white_background);
            ViewGroup.LayoutParams lp = searchInputBg.getLayoutParams();
            lp.height = (int) (52 * getResources().getDisplayMetrics().density);
            searchInputBg.setLayoutParams(lp);
            searchLensImageView.setVisibility(View.VISIBLE);
            View searchInputContainer = findViewById(R.id.searchInputContainer);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) searchInputContainer.getLayoutParams();
            mlp.topMargin = (int) (100 * getResources().getDisplayMetrics().density);
            searchInputContainer.setLayoutParams(mlp);
            locationStandardButton.setVisibility(View.GONE);
            chronologyContainer.setVisibility(View.GONE);
            favouritesContainer.setVisibility(View.GONE);
            titleTv.setVisibility(View.GONE);
            searchExplanationTv.setVisibility(View.GONE);

            // Show onboarding position button
            onboardingCurrentPositionButton.setVisibility(View.VISIBLE);
            // Tapping the row only checks the switch, and the switch listener does the work, so a
            // row tap while the switch is already on does nothing.
            onboardingCurrentPositionButton.setOnClickListener(v -> {
                if (!onboardingCurrentPositionSwitch.isChecked()) {
                    onboardingCurrentPositionSwitch.setChecked(true);
                }
            });
            onboardingCurrentPositionSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onOnboardingCurrentPositionToggled(buttonView, isChecked));
        }

        // The default result is cancelled, so leaving without a choice reports RESULT_CANCELED.
        // goToHome and returnCurrentPositionToOnboarding replace it before finishing.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Turning the switch off is ignored. Checks run in order: disabled location services reset the
     * switch and show a dialog; a granted foreground permission returns at once; otherwise the
     * event is logged and both fine and coarse permissions are requested through the onboarding
     * launcher.
     */
    private void onOnboardingCurrentPositionToggled(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            return;
        }
        if (!LocationManager.isLocationServicesEnabled(this)) {
            setOnboardingPositionSwitchCheckedSilently(false);
            LocationPermissionHelper.showLocationServicesDisabledDialog(this);
            return;
        }
        if (LocationManager.isForegroundLocationPermissionEnabled(this)) {
            returnCurrentPositionToOnboarding();
            return;
        }
        AnalyticsUtils.getInstance().sendEvent(EVENT_ENABLE_POSITION, null);
        onboardingLocationPermissionLauncher.launch(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        });
    }

    /**
     * Used on the services-disabled and permission-refused paths to turn the switch off without
     * running onOnboardingCurrentPositionToggled again. It re-attaches the same handler
     * afterwards.
     */
    private void setOnboardingPositionSwitchCheckedSilently(boolean checked) {
        // Detach the listener so the programmatic change does not trigger it
        onboardingCurrentPositionSwitch.setOnCheckedChangeListener(null);
        onboardingCurrentPositionSwitch.setChecked(checked);
        onboardingCurrentPositionSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> onOnboardingCurrentPositionToggled(buttonView, isChecked));
    }

    /**
     * Called only after a refusal. There, shouldShowRequestPermissionRationale being false for
     * both permissions means the system will not show the prompt again, so the caller sends the
     * user to settings instead.
     */
    private boolean isLocationPermissionPermanentlyDenied() {
        return !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Opens this app's system details page, identified by a package: URI.
     */
    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Onboarding gets a flag rather than a place id, and the caller works out the position itself.
     */
    private void returnCurrentPositionToOnboarding() {
        Intent data = new Intent();
        data.putExtra("use_current_position", true);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Applies the Italian-only filter first. Widget, location-dialog and notification-settings
     * callers get the place back as extras and the screen closes. Every other mode opens
     * HomeFragment for the place in the main activity, or only closes if FragmentsManager has no
     * instance.
     */
    private void goToHome(int locationID, String locationName) {

        if (italianOnly && !isLocationItalian(locationID)) {
            Toast.makeText(this, R.string.notifications_settings_alerts_italian_only, Toast.LENGTH_SHORT).show();
            return;
        }

        if (fromWidgetConfig || isFromLocationDialog || isFromNotificationSettings) {
            Intent result = new Intent();
            result.putExtra("place_name", locationName);
            result.putExtra("place_id", locationID);
            result.putExtra("place_type", 0);
            // -1 is the value of Activity.RESULT_OK; place_type is always 0 here.
            setResult(-1, result);
            finish();
        } else {

            if (FragmentsManager.getInstance() == null) {
                finish();
                return;
            }

            // These flags on the main activity skip its interstitial and mark the navigation as
            // coming from this search.
            FragmentsManager.getInstance().getMainActivity().setSkipLoadInterstitial(true);
            FragmentsManager.getInstance().getMainActivity().setGoFromHomeSearch(true);
            HomeFragment fragment = new HomeFragment();
            Bundle data = new Bundle();

            data.putInt("lid", locationID);
            data.putInt("type", 0);
            if (locationName != null) {
                data.putString("custom_user_position", locationName);
            }
            fragment.setArguments(data);
            FragmentsManager.getInstance().setContentFragment(fragment, true);
            finish();

        }
    }

    /**
     * Reads the nation id from the search cache, and falls back to a database lookup whose result
     * is cached too. A place with no known nation passes the filter. Only "IT" and "SM" count as
     * accepted, ignoring case. Example: a history entry not in the last search is looked up once,
     * then served from the cache.
     */
    private boolean isLocationItalian(int locationID) {
        String nid = lastSearchNids.get(locationID);
        if (nid == null) {
            nid = fetchNidForLid(locationID);
            if (nid != null) {
                lastSearchNids.put(locationID, nid);
            }
        }
        if (nid == null) return true;
        return nid.equalsIgnoreCase("IT") || nid.equalsIgnoreCase("SM");
    }

    /**
     * Read-only lookup of one place's nation id with a bound parameter, run on the calling thread.
     * Any exception gives null, and the cursor and database are closed in every case.
     */
    private String fetchNidForLid(int locationID) {
        android.database.sqlite.SQLiteDatabase db = null;
        android.database.Cursor c = null;
        try {
            db = android.database.sqlite.SQLiteDatabase.openDatabase(
                    AppConfiguration.DATABASE_PATH + AppConfiguration.DATABASE_NAME, null,
                    android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
            c = db.rawQuery("SELECT nid FROM localita WHERE _id = ? LIMIT 1", new String[]{String.valueOf(locationID)});
            if (c.moveToFirst()) return c.getString(0);
        } catch (Exception ignored) {
        } finally {
            if (c != null) c.close();
            if (db != null) db.close();
        }
        return null;
    }

    /**
     * The full version opens the radar fragment, and the light version opens the Italy forecast
     * through the one-argument setContentFragment; both skip the interstitial and close this
     * screen.
     */
    private void goToForecastItaly() {

        FragmentsManager.getInstance().getMainActivity().setSkipLoadInterstitial(true);

        if (!VariantUtils.isLightVersion()) {

            RadarMapsNewFragment radarMapsFragment = new RadarMapsNewFragment();

            FragmentsManager.getInstance().setContentFragment(radarMapsFragment, true);

        } else {

            ForecastItalyFragment forecastItalyFragment = new ForecastItalyFragment();

            FragmentsManager.getInstance().setContentFragment(forecastItalyFragment);

        }

        finish();
    }

    /**
     * Toggles a favourite for a history entry, which carries its id in getLid(), or a search
     * result map, which carries it under "id". A non-numeric id is ignored. A successful add is
     * also saved through MainActivity.saveFavourites, and both add and remove rebuild the
     * favourites strip.
     */
    @Override
    public void onFavouriteItemClick(Object object) {

        if (object instanceof LocationChronology) {

            int place_id;
            try { place_id = Integer.parseInt(((LocationChronology) object).getLid()); } catch (NumberFormatException e) { return; }

            if (!DBUtils.isFavourites(this, place_id, currentType)) {

                if (DBUtils.putFavourites(place_id, this, false, currentType)) {
                    MainActivity.saveFavourites();
                    setFavourites();
                }
            } else {
                DBUtils.delFavourites(place_id + "", this);
                setFavourites();
            }

        } else if (object instanceof Map) {

            int place_id;
            try { place_id = Integer.parseInt((String) ((java.util.Map) object).get("id")); } catch (NumberFormatException e) { return; }

            if (!DBUtils.isFavourites(this, place_id, currentType)) {

                if (DBUtils.putFavourites(place_id, this, false, currentType)) {
                    MainActivity.saveFavourites();
                    setFavourites();
                }
            } else {
                DBUtils.delFavourites(place_id + "", this);
                setFavourites();
            }

        }
    }

    /**
     * Builds placeholder Meteo items for favourites of type 0, holding only lid, name and an empty
     * situation, so names show before weather arrives. A bad "type" value throws inside the loop
     * and ends it, keeping the items built before it. The container is hidden when nothing
     * qualifies, and weather loading then starts at index 0.
     */
    private void setFavourites() {

        List<Map<String, String>> localities = DBUtils.getFavourites(this, false);


        ArrayList<Meteo> localitaList = new ArrayList<>();

        try {

            for (Map<String, String> localita : localities) {

                if (Integer.parseInt(localita.get("type")) == 0) {
                    Meteo item1 = new Meteo();

                    HashMap<String, String> localitaPlace = new HashMap<>();
                    localitaPlace.put("lid", localita.get("id"));
                    localitaPlace.put("nome", localita.get("citta"));
                    item1.setLocalita(localitaPlace);
                    item1.setSituazione(new HashMap<>());
                    localitaList.add(item1);
                }

            }
        } catch (Exception ex) {
            //ignore this
        }


        SearchHomeFavouritesAdapter adapter = new SearchHomeFavouritesAdapter(localitaList, item -> {
            goToHome(Integer.parseInt((String) item.getLocalita().get("lid")), (String) item.getLocalita().get("nome"));
        });
        favouritesRecyclerView.setAdapter(adapter);

        if (localitaList.size() == 0) {
            favouritesContainer.setVisibility(View.GONE);
        }

        loadFavoriteSituation(localitaList, 0);
    }

    /**
     * Loads weather one favourite at a time: each callback starts the next index, so requests
     * never overlap. A response replaces the placeholder at that index with the first returned
     * Meteo and refreshes the adapter. Errors skip the item. Example with 3 items: 0 answers, 1
     * fails, 2 answers, and index 3 stops the chain.
     */
    private void loadFavoriteSituation(ArrayList<Meteo> favourites, int index) {
        if (favourites == null || index >= favourites.size()) {
            return;
        }

        WSManager wsSituations = new WSManager(this, new WSManager.WSManagerListener() {
            @Override
            public void onWSConnectionError() {
                loadFavoriteSituation(favourites, index + 1);
            }

            @Override
            public void onWSError(Exception ex) {
                loadFavoriteSituation(favourites, index + 1);
            }

            @Override
            public void onWSResponse(Object response) {

                ArrayList<Meteo> situationMeteo = (ArrayList<Meteo>) response;
                Meteo currentFavourite = situationMeteo.get(0);
                favourites.remove(index);
                favourites.add(index, currentFavourite);

                SearchHomeFavouritesAdapter adapter = (SearchHomeFavouritesAdapter) favouritesRecyclerView.getAdapter();
                adapter.setFavourites(favourites);
                adapter.notifyDataSetChanged();
                loadFavoriteSituation(favourites, index + 1);
            }
        });
        // Requests the situation for a single lid, read from the placeholder or from an already
        // replaced item.
        wsSituations.getSituations(SingletonListHelper.singletonList(Integer.parseInt((String) favourites.get(index).getLocalita().get("lid"))), 0);
    }


    /**
     * Reloads favourites and history on every resume so changes made elsewhere show up. When the
     * permission is already granted, the location button starts polling straight away. Otherwise
     * the helper prompts or launches the request, and locationPermissionLauncher restarts polling
     * after a grant.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setFavourites();
        setChronology();

        locationStandardButton.setOnClickListener(v -> {

            if (LocationManager.getInstance() == null) return;

            if (LocationPermissionHelper.requestApproximateLocationOrPrompt(this, locationPermissionLauncher, null)) {
                startLocationUpdatesAndFetch();
            } else {
                LocationManager.getInstance().stopLocationUpdates();
            }

        });

    }

    /**
     * Stops polling and location updates while hidden; onResume does not restart them without a
     * new button tap.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopLocationFetch();
        if (searchPlaceEditText != null) {
            KeyboardUtility.HideKeyboard(this, searchPlaceEditText);
        }
    }

    /**
     * Cancels the previous search, then builds the query on the calling thread. The database is
     * opened briefly only to check for multilingual name columns, and the worker opens its own
     * connection.
     */
    private void search(String input) {
        if (currentSearchTask != null) {
            currentSearchTask.cancel(true);
        }

        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH + AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
        String langField = DBUtils.getLocationNameField(this);


        // Single quotes are doubled because the text is placed inside SQL string literals.
        // Example: "L'Aquila" becomes "l''aquila".
        String queryInput = input.toLowerCase().replaceAll("'", "''");
        // GLOB with no wildcards matches only the whole name, while the starred form matches the
        // text anywhere in the name; both get the accent alternatives from StringUtils.
        String queryInputWithStar = "*" + StringUtils.addAccentOptionsToString(queryInput) + "*";
        String queryInputWithLike = StringUtils.addAccentOptionsToString(queryInput);

        boolean hasCrossLang = DBUtils.tableHasMultilangColumns(db, "localita");
        db.close();
        String matchTemplate = hasCrossLang
                ? "(LOWER(z.nome) GLOB %1$s OR LOWER(z.nome_eng) GLOB %1$s OR LOWER(z.nome_fr) GLOB %1$s OR LOWER(z.nome_de) GLOB %1$s OR LOWER(z.nome_es) GLOB %1$s)"
                : "(LOWER(z.nome) GLOB %1$s OR LOWER(z.nome_eng) GLOB %1$s)";
        // %1$s reuses the one quoted pattern in every name column of the template.
        String containsGlob = String.format(matchTemplate, "'" + queryInputWithLike + "'");
        String matchGlob = String.format(matchTemplate, "'" + queryInputWithStar + "'");

        // Priority: 0 = whole-name match AND preferred language, 1 = whole-name match,
        //           2 = wildcard (contains) match AND preferred language, 3 = other matches
        String preferredLangCondition = DBUtils.getNationFilterForLang(getString(R.string.languageid_sql));

        // The inner join drops places without a nation, and the left join allows a null province.
        // Sea places are excluded. Within each priority, results are ordered by population,
        // largest first, then by whether the localized name starts with or only contains the
        // input, then alphabetically. At most 100 rows are returned.
        String sql = "SELECT z._id as _id, z." + langField + " as citta, p.nome as provincia, n." + langField + " as nazione, n._id as nid, z.popolazione as popolazione, " +
                "CASE " +
                "WHEN " + containsGlob + " AND " + preferredLangCondition + " THEN 0 " +
                "WHEN " + containsGlob + " THEN 1 " +
                "WHEN " + matchGlob + " AND " + preferredLangCondition + " THEN 2 " +
                "ELSE 3 END as priority " +
                "FROM localita z " +
                "INNER JOIN nazioni n ON z.nid = n._id " +
                "LEFT JOIN province p ON z.pid = p.pid " +
                "WHERE (" + containsGlob + " OR " + matchGlob + ") " +
                "AND (z.rid IS NULL OR z.rid <> 'SEA') " +
                "ORDER BY priority ASC, z.popolazione DESC, CASE WHEN LOWER(z." + langField + ") LIKE '" + queryInput + "%' THEN 0 WHEN LOWER(z." + langField + ") LIKE '%" + queryInput + "%' THEN 1 ELSE 2 END, z." + langField + " COLLATE NOCASE " +
                "LIMIT 100";

        // The worker fills a fresh result list and the nation cache from column 4, then posts a
        // new adapter to the UI thread. On SQLiteException nothing is posted, so the previous
        // results stay on screen.
        currentSearchTask = searchExecutor.submit(() -> {
            Cursor cursor = null;
            SQLiteDatabase taskDb = null;
            try {
                // A task interrupted before it queries returns without opening a database.
                if (Thread.currentThread().isInterrupted()) return;
                taskDb = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH + AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
                cursor = taskDb.rawQuery(sql, null);

                List<Map<String, String>> results = new ArrayList<>();
                lastSearchNids.clear();
                while (cursor.moveToNext()) {
                    Map<String, String> result = new HashMap<>();
                    int lid = cursor.getInt(0);
                    result.put("id", String.valueOf(lid));
                    result.put("name", cursor.getString(1));
                    result.put("province", cursor.getString(2));
                    result.put("country", cursor.getString(3));
                    lastSearchNids.put(lid, cursor.getString(4));
                    results.add(result);
                }

                runOnUiThread(() -> {
                    // Search results have no delete action. The favourite button is hidden during
                    // onboarding, and the bell follows the notification-settings mode.
                    SearchAndChronolgyHomeAdapter adapter = new SearchAndChronolgyHomeAdapter(this, results, (lid, name) -> {
                        goToHome(lid, name);
                    });
                    adapter.setOnFavouriteClickListener(SearchHomeActivity.this);
                    adapter.setDisableBellClick(isFromNotificationSettings);
                    adapter.setHideFavouriteButton(isFromOnboarding);
                    searchListRecyclerView.setAdapter(adapter);
                });

            } catch (SQLiteException e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (taskDb != null) {
                    taskDb.close();
                }
            }
        });

    }

    /**
     * True when the last fully visible position reaches the final item. Example: with 5 items,
     * position 4 gives true and 3 gives false. An empty adapter gives -1 >= -1, which is true. A
     * missing adapter or layout manager gives false.
     */
    boolean isLastVisible() {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) favouritesRecyclerView.getLayoutManager());
        if (layoutManager != null) {
            int pos = layoutManager.findLastCompletelyVisibleItemPosition();
            return favouritesRecyclerView.getAdapter() != null && pos >= favouritesRecyclerView.getAdapter().getItemCount() - 1;
        }
        return false;
    }
}
