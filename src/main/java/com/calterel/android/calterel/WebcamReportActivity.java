/*
 * Collects a locality and five optional text fields and sends them with
 * WebcamApiManager.sendReport. The locality comes from the intent or from a search overlay.
 * toggleSearchViewWidget adds a SearchViewWidgetFragment, the fragment calls setSelectedLocation,
 * and that call closes the overlay again. isSearchWidgetDisplayed tracks the overlay so that
 * toggling and the back key know which way to go. Sending is refused while selectedLid is 0, and
 * the button stays disabled until the request fails or success finishes the activity.
 */
package com.calterel.android.calterel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calterel.android.calterel.fragment.search.SearchViewWidgetFragment;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.WebcamApiManager;
import com.calterel.android.calterel.model.webcam.Locality;
import com.calterel.android.calterel.utils.ScreenUtils;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.utils.WindowInsetUtils;

/**
 * Form to report a webcam for a locality to the webcam service (POST reports). The locality comes
 * from the launching screen or is picked in the search overlay.
 */
public class WebcamReportActivity extends AppCompatActivity {

    /**
     * Intent extra key shared by createLaunchIntent and onCreate.
     */
    private static final String LOCALITY_PARAM = "locality";

    private TextView locationView;
    private FrameLayout searchViewContainer;
    /**
     * Must match the container's visibility and whether the search fragment is attached; only
     * toggleSearchViewWidget changes it.
     */
    private boolean isSearchWidgetDisplayed = false;

    /**
     * 0 until a locality is known.
     */
    private int selectedLid = 0;
    private String selectedLocationName;

    /**
     * The locality may be null; the user then picks one in the form.
     */
    public static Intent createLaunchIntent(Context context, Locality locality) {
        // Without a locality the extra is left out, and onCreate then finds null and leaves the
        // field empty.
        Intent intent = new Intent(context, WebcamReportActivity.class);
        if (locality != null) {
            intent.putExtra(LOCALITY_PARAM, locality);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.setCurrentTheme(this);

        super.onCreate(savedInstanceState);

        ThemeUtils.adjustFontScale(this, getResources().getConfiguration());
        ScreenUtils.setOrientationByDevice(this);
        setContentView(R.layout.activity_webcam_report);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_content_container), WindowInsetUtils::setViewInsetForFullscreen);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.webcam_report_title));
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(v -> finish());

        searchViewContainer = findViewById(R.id.search_view_container);
        locationView = findViewById(R.id.webcam_report_location);
        locationView.setOnClickListener(v -> toggleSearchViewWidget());

        // A preset locality fills both the id and the name that are later sent with the report.
        Locality locality = (Locality) getIntent().getSerializableExtra(LOCALITY_PARAM);
        if (locality != null) {
            selectedLid = locality.getLid();
            selectedLocationName = locality.getName();
            locationView.setText(selectedLocationName);
        }

        findViewById(R.id.webcam_report_send).setOnClickListener(v -> sendReport());
    }

    /**
     * Called by SearchViewWidgetFragment (opened with from_webcam_report) when a place is picked.
     */
    public void setSelectedLocation(String placeName, int placeId, int placeType) {
        // placeType is not used; the picked id and name replace any earlier locality.
        selectedLid = placeId;
        selectedLocationName = placeName;
        locationView.setText(placeName);
        // Called while the overlay is open, so this toggle closes it.
        toggleSearchViewWidget();
    }

    /**
     * Shows or removes the location search overlay.
     */
    public void toggleSearchViewWidget() {
        // Closing hides the container and removes the fragment found by its tag.
        if (isSearchWidgetDisplayed) {
            isSearchWidgetDisplayed = false;
            searchViewContainer.setVisibility(View.GONE);

            Fragment fragment = getSupportFragmentManager().findFragmentByTag("SEARCH_WIDGET");
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        } else {
            isSearchWidgetDisplayed = true;
            searchViewContainer.setVisibility(View.VISIBLE);

            // Opening creates a new fragment each time; replace under the same tag keeps only one
            // in the container.
            Fragment fragment = new SearchViewWidgetFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_webcam_report", true);
            fragment.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.search_view_container, fragment, "SEARCH_WIDGET");
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the search overlay before it leaves the form.
        if (isSearchWidgetDisplayed) {
            toggleSearchViewWidget();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Empty fields are sent as null, which the service call leaves out.
     */
    private String fieldValue(int id) {
        // The value is trimmed first, so a field holding only spaces also counts as empty.
        String value = ((EditText) findViewById(id)).getText().toString().trim();
        return value.isEmpty() ? null : value;
    }

    private void sendReport() {
        // The report is about a locality, so one must be chosen.
        if (selectedLid == 0) {
            // No request is made without a locality; the other fields may all be empty.
            Toast.makeText(this, getResources().getText(R.string.send_nofields), Toast.LENGTH_LONG).show();
            return;
        }

        // Disabled so a second tap cannot send the report twice while the request is pending.
        findViewById(R.id.webcam_report_send).setEnabled(false);

        WebcamApiManager.getInstance().sendReport(selectedLid, selectedLocationName,
                fieldValue(R.id.webcam_report_email),
                fieldValue(R.id.webcam_report_url),
                fieldValue(R.id.webcam_report_website),
                fieldValue(R.id.webcam_report_name),
                fieldValue(R.id.webcam_report_message),
                new ApiCallback<Void>() {
                    @Override
                    public void success(Void data) {
                        // A reply that arrives after the user has left is ignored.
                        if (isFinishing() || isDestroyed())
                            return;
                        // On success the user sees a confirmation and the form closes.
                        Toast.makeText(WebcamReportActivity.this, R.string.webcam_report_sent, Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void failure(String error) {
                        if (isFinishing() || isDestroyed())
                            return;
                        // Re-enabled so the user can try again; the entered fields are kept.
                        findViewById(R.id.webcam_report_send).setEnabled(true);
                        Toast.makeText(WebcamReportActivity.this, R.string.noconnection_error, Toast.LENGTH_LONG).show();
                    }

                    // success and failure already handle both outcomes, so nothing is left to do
                    // here.
                    @Override
                    public void onComplete() {
                    }
                });
    }
}
