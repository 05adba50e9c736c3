package com.calterel.android.calterel.widget;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.google.android.material.slider.Slider;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.SearchHomeActivity;
import com.calterel.android.calterel.manager.LocationManager;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.utils.WindowInsetUtils;

/**
 * The configuration screen for the app widgets.
 */
public class ConfigurationActivity extends AppCompatActivity {
    /**
     * Intent extra read in onCreate; when true the saved per-widget prefs are loaded, and Back
     * moves the task behind instead of returning to the host.
     */
    public static final String EDIT_EXTRA = "editing";
    // Codici richiesta usati per i permessi e per la scelta della posizione
    private static final int FOREGROUND_LOCATION_REQUEST_CODE = 1001;
    /**
     * Also reused as the request code for the place picker in updateLocationOption, so
     * onActivityResult must tell the two apart by data, not by code alone.
     */
    private static final int BACKGROUND_LOCATION_REQUEST_CODE = 1002;
    private TextView locationAutoSubtitle;
    private TextView goToSettingsLink;
    private RadioButton locationConfigTitle;
    private TextView backgroundAlphaTitle;

    protected int mAppWidgetId;

    /**
     * 0 means automatic location, 1 a specific place; startWidget also saves place data for 2,
     * which comes from the radio button tag.
     */
    protected int locationOptionIndex = 0;
    /**
     * 0 means no place chosen; startWidget refuses to save a specific-place widget while this is
     * still 0.
     */
    protected int selectedPlaceId = 0;
    protected int selectedPlaceType;
    protected int selectedBackgroundType = 0; // 0 = weather background
    protected int selectedBackgroundColor = 0; // 0 = black
    /**
     * Range 0..1, shown as a percentage label, e.g. 0.3 -> "30%".
     */
    protected float selectedBackgroundColorAlpha = 1f;

    protected boolean editing = false;
    /**
     * Never set false here, so the weather background option is always offered unless a subclass
     * changes it before onCreate runs.
     */
    protected boolean canSelectWeatherBackground = true;

    /**
     * The app counts as set up once a locality has been visited and stored under "lid"; -1 is the
     * "never stored" default.
     */
    private boolean isAppInitialized() {
        SharedPreferences sharedPrefs = this.getSharedPreferences("last_locality_visited", Context.MODE_PRIVATE);
        return sharedPrefs.getInt("lid", -1) != -1;
    }

    /**
     * Static bridge for the slider listener: keeps the stored alpha and its percent label in step,
     * truncating e.g. 0.456 to "45%".
     */
    public static void applyBackgroundAlpha(ConfigurationActivity act, @NonNull Slider slider, float value, boolean fromUser) {
        act.selectedBackgroundColorAlpha = value;
        act.backgroundAlphaTitle.setText((int)(value * 100) + "%");
    }

    /**
     * Richiede il permesso di accedere alla posizione anche quando l'app è in background ("always").
     */
    private void requestBackgroundLocationPermission() {
        // When the system says a rationale is due, a dialog explains first and the request fires
        // only on the positive button; dismissing it asks nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.background_location_dialog_title)
                    .setMessage(R.string.background_location_dialog_message)
                    .setPositiveButton(R.string.background_location_dialog_positive, (dialog, which) -> ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, BACKGROUND_LOCATION_REQUEST_CODE))
                    .setNegativeButton(R.string.background_location_dialog_negative, null)
                    .show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    BACKGROUND_LOCATION_REQUEST_CODE);
        }
    }

    /**
     * Richiede i permessi di accedere alla posizione se questi non sono ancora abilitati.
     */
    private void requestLocationPermissions() {
        // Controllo permessi
        if (!LocationManager.isForegroundLocationPermissionEnabled(this)) {
            // Richiede il permesso in foreground
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    FOREGROUND_LOCATION_REQUEST_CODE
            );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !LocationManager.isBackGroundLocationPermissionEnabled(this)) {
            // Background access is only asked for once foreground access is held, and only on
            // Android 10+, where it is a separate permission.
            requestBackgroundLocationPermission();
        }
    }

    /**
     * Aggiorna la selezione del colore di sfondo.
     * @param clickedRadioButton La view del radio button cliccato.
     */
    private void updateBackgroundColorSelection(View clickedRadioButton) {
        // Imposta il colore in base al tag del radio button selezionato
        selectedBackgroundColor = Integer.parseInt((String) clickedRadioButton.getTag());
        // Setta tutti i radio button a unchecked
        ((RadioButton) findViewById(R.id.widget_config_background_color_black)).setChecked(false);
        ((RadioButton) findViewById(R.id.widget_config_background_color_white)).setChecked(false);
        ((RadioButton) findViewById(R.id.widget_config_background_color_blue)).setChecked(false);
        ((RadioButton) findViewById(R.id.widget_config_background_color_azure)).setChecked(false);
        ((RadioButton) findViewById(R.id.widget_config_background_color_red)).setChecked(false);
        ((RadioButton) findViewById(R.id.widget_config_background_color_green)).setChecked(false);
        // Seleziona il radio button corrispondente al colore scelto
        if (selectedBackgroundColor == 0) {
            ((RadioButton) findViewById(R.id.widget_config_background_color_black)).setChecked(true);
        } else if (selectedBackgroundColor == 1) {
            ((RadioButton) findViewById(R.id.widget_config_background_color_white)).setChecked(true);
        } else if (selectedBackgroundColor == 2) {
            ((RadioButton) findViewById(R.id.widget_config_background_color_blue)).setChecked(true);
        } else if (selectedBackgroundColor == 3) {
            ((RadioButton) findViewById(R.id.widget_config_background_color_azure)).setChecked(true);
        } else if (selectedBackgroundColor == 4) {
            ((RadioButton) findViewById(R.id.widget_config_background_color_red)).setChecked(true);
        } else if (selectedBackgroundColor == 5) {
            ((RadioButton) findViewById(R.id.widget_config_background_color_green)).setChecked(true);
        }
    }

    /**
     * Aggiorna il subtitle nell'opzione di scelta della posizione del meteo.
     */
    private void updateLocationAutoSubtitle() {
        // The subtitle and settings link belong to the automatic option only, so both are hidden
        // whenever it is not checked.
        if (!((RadioButton) findViewById(R.id.widget_config_location_auto_radio)).isChecked()) {
            locationAutoSubtitle.setVisibility(View.GONE);
            goToSettingsLink.setVisibility(View.GONE);
            return;
        }

        // Controllo permessi
        if (!LocationManager.isForegroundLocationPermissionEnabled(this)) {
            // Without foreground permission automatic location cannot work; the link sends the
            // user to app settings to grant it.
            locationAutoSubtitle.setText(R.string.widget_config_location_auto_no_permission);
            locationAutoSubtitle.setVisibility(View.VISIBLE);
            goToSettingsLink.setVisibility(View.VISIBLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !LocationManager.isBackGroundLocationPermissionEnabled(this)) {
            // Foreground-only access on Android 10+: the subtitle warns that the widget falls back
            // to the last known position.
            locationAutoSubtitle.setText(R.string.widget_config_location_auto_last_known);
            locationAutoSubtitle.setVisibility(View.VISIBLE);
            goToSettingsLink.setVisibility(View.VISIBLE);
        } else {
            locationAutoSubtitle.setVisibility(View.GONE);
            goToSettingsLink.setVisibility(View.GONE);
        }
    }

    /**
     * Aggiorna l'opzione di scelta della posizione del meteo.
     */
    private void updateLocationOption() {
        // L'opzione di scelta opzione posizione specifica
        if (locationOptionIndex == 1) {
            // Apri l'activity di scelta della posizione
            Intent searchHomeActivity = new Intent(this, SearchHomeActivity.class);
            searchHomeActivity.putExtra("from_widget_config", true);
            // The picker replies through onActivityResult with place_name, place_id and place_type
            // extras.
            startActivityForResult(searchHomeActivity, BACKGROUND_LOCATION_REQUEST_CODE);
        } else {
            // Rimette il testo originario al titolo
            locationConfigTitle.setText(getString(R.string.widget_config_location_search));

            // Choosing automatic location resets the specific-place title and asks for any missing
            // location permission.
            requestLocationPermissions();
        }
    }

    /**
     * Aggiorna la scelta della posizione del meteo.
     * @param clickedRadioButton La view del radio button cliccato.
     */
    private void updateLocationSelection(View clickedRadioButton) {
        // Recupera il tipo di layout della posizione
        String locationType = (String) clickedRadioButton.getTag();
        // Tag must be a numeric string; a missing tag or non-number throws here.
        locationOptionIndex = Integer.parseInt(locationType);

        // Aggiorna il sottotitolo sotto la spunta nell'opzione di posizione automatica
        updateLocationAutoSubtitle();

        // Reset UI su opzione posizione
        updateLocationOption();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves the previous place untouched; any other result is assumed to
        // carry data, which must not be null.
        if ((requestCode == FOREGROUND_LOCATION_REQUEST_CODE || requestCode == BACKGROUND_LOCATION_REQUEST_CODE)&& resultCode != RESULT_CANCELED) {
            String placeName = data.getStringExtra("place_name");
            // A missing place_id gives 0, which startWidget treats as no place chosen.
            selectedPlaceId = data.getIntExtra("place_id", 0);
            selectedPlaceType = data.getIntExtra("place_type", 0);
            // Modifica il titolo confermando che è stata selezionata una posizione
            Spanned bodyText = HtmlCompat.fromHtml(getString(R.string.widget_config_location_edit, placeName), HtmlCompat.FROM_HTML_MODE_COMPACT);
            locationConfigTitle.setText(bodyText);
        }
    }

    @Override
    public void onBackPressed() {
        // Se stai editando, sposta il task indietro e chiudi l'activity
        if (editing) {
            // When editing, the task is sent behind and the screen closed instead of using default
            // back handling.
            moveTaskToBack(true);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate so the inflated views pick it up.
        ThemeUtils.setCurrentTheme(this);

        super.onCreate(savedInstanceState);

        setTitle(R.string.widget_config_title);

        // Set the view layout resource to use.
        setContentView(R.layout.activity_customize_widget);

        // Draws edge to edge; the insets listener then pads the main container so content clears
        // the system bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.main_content_container),
                WindowInsetUtils::setViewInsetForFullscreen
        );

        boolean appInitialized = isAppInitialized();

        if (!appInitialized) {
            findViewById(R.id.widget_config_settings_container).setVisibility(View.GONE);
            findViewById(R.id.widget_config_not_initialized).setVisibility(View.VISIBLE);
            // Without a visited locality there is nothing to configure: only the notice is shown,
            // the listeners are not wired, and locationAutoSubtitle stays null, which onResume
            // checks.
            return;
        }

        // Find the widget id from the intent.
        Bundle intent = getIntent().getExtras();
        // With no extras the id stays 0 and editing stays false.
        if (intent != null) {
            mAppWidgetId = intent.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
            );
            // Here the host's placement result stays CANCELED until startWidget sets RESULT_OK, so
            // leaving any other way aborts a new widget.
            editing = intent.getBoolean(ConfigurationActivity.EDIT_EXTRA);
        }

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED, new Intent());

        // Configura i riferimenti alla view da aggiornare quando si aggiorna
        // la posizione del widget
        locationConfigTitle = findViewById(R.id.widget_config_location_specific_radio);
        locationAutoSubtitle = findViewById(R.id.widget_config_location_auto_subtitle);
        goToSettingsLink = findViewById(R.id.widget_config_location_go_to_settings);

        // Add underline to the link
        goToSettingsLink.setPaintFlags(goToSettingsLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Aggiungi click listener sul link che apre le impostazioni dell'app
        final String packageName = getPackageName();
        goToSettingsLink.setOnClickListener(v -> {
            Intent intentSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", packageName, null));
            this.startActivity(intentSettings);
        });

        ((RadioButton) findViewById(R.id.widget_config_location_auto_radio)).setOnClickListener(clickedRadioButton -> updateLocationSelection(clickedRadioButton));
        ((RadioButton) findViewById(R.id.widget_config_location_specific_radio)).setOnClickListener(clickedRadioButton -> updateLocationSelection(clickedRadioButton));

        // Set the listeners for the action buttons
        findViewById(R.id.widget_config_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.widget_config_save).setOnClickListener(v -> startWidget());

        ((RadioGroup) findViewById(R.id.widget_config_background_radio_group)).setOnCheckedChangeListener((radioGroup, newCheckRadioId) -> {
            // Recupera il tipo di layout dalla scelta dell'utente
            View clickedRadioButton = findViewById(newCheckRadioId);
            // Background type 0 is the weather image; any other tag shows the colour choices with
            // a default alpha of 0.3.
            selectedBackgroundType = Integer.parseInt((String) clickedRadioButton.getTag());

            // Mostra o nasconde l'opzione colore solo quando l'utente seleziona
            // esplicitamente la scelta colore
            findViewById(R.id.widget_config_background_color).setVisibility(selectedBackgroundType == 0 ? View.GONE : View.VISIBLE);

            // Reset alpha and update label
            if (selectedBackgroundType == 0) {
                selectedBackgroundColorAlpha = 1f;
            } else {
                selectedBackgroundColorAlpha = .3f;
            }
            backgroundAlphaTitle.setText((int)(selectedBackgroundColorAlpha * 100) + "%");
            ((Slider) findViewById(R.id.widget_config_background_color_alpha_slider)).setValue(selectedBackgroundColorAlpha);
        });
        ((RadioButton) findViewById(R.id.widget_config_background_color_black)).setOnClickListener(clickedRadioButton -> updateBackgroundColorSelection(clickedRadioButton));
        ((RadioButton) findViewById(R.id.widget_config_background_color_white)).setOnClickListener(clickedRadioButton -> updateBackgroundColorSelection(clickedRadioButton));
        ((RadioButton) findViewById(R.id.widget_config_background_color_blue)).setOnClickListener(clickedRadioButton -> updateBackgroundColorSelection(clickedRadioButton));
        ((RadioButton) findViewById(R.id.widget_config_background_color_azure)).setOnClickListener(clickedRadioButton -> updateBackgroundColorSelection(clickedRadioButton));
        ((RadioButton) findViewById(R.id.widget_config_background_color_red)).setOnClickListener(clickedRadioButton -> updateBackgroundColorSelection(clickedRadioButton));
        ((RadioButton) findViewById(R.id.widget_config_background_color_green)).setOnClickListener(clickedRadioButton -> updateBackgroundColorSelection(clickedRadioButton));

        // Looked up after the RadioGroup listener is registered but before any code that uses it,
        // since that listener also writes this label.
        backgroundAlphaTitle = findViewById(R.id.widget_config_background_color_alpha_label);
        ((Slider) findViewById(R.id.widget_config_background_color_alpha_slider)).addOnChangeListener(new ConfigurationSliderListener(this));

        // If the weather background can't be selected, hide its option
        if (!canSelectWeatherBackground) {
            findViewById(R.id.widget_config_background_weather_radio).setVisibility(View.GONE);
            // Mostra e seleziona automaticamente il background colorato
            findViewById(R.id.widget_config_background_color).setVisibility(View.VISIBLE);
            ((RadioButton) findViewById(R.id.widget_config_background_color_radio)).setChecked(true);
            // Forces colour background at 30% when the weather option is hidden.
            selectedBackgroundType = 1;
            selectedBackgroundColorAlpha = .3f;
            backgroundAlphaTitle.setText((int)(selectedBackgroundColorAlpha * 100) + "%");
            ((Slider) findViewById(R.id.widget_config_background_color_alpha_slider)).setValue(selectedBackgroundColorAlpha);
        }

        if (editing) {
            // Editing a widget

            String placeName = intent.getString("place_name");
            // Place extras are read straight from the launching intent, whose extras are assumed
            // present whenever editing is true.
            selectedPlaceId = intent.getInt("place_id");
            selectedPlaceType = intent.getInt("place_type");

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

            // Per-widget keys use the widget id as suffix, e.g. "widget_location_option_42"; the
            // current field value is the fallback when nothing was saved.
            locationOptionIndex = sharedPrefs.getInt("widget_location_option_" + mAppWidgetId, locationOptionIndex);

            // Imposta la posizione automatica da prefs
            if (locationOptionIndex == 0) {
                // Rimette il testo originario al titolo
                locationConfigTitle.setText(getString(R.string.widget_config_location_search));
                // Checka l'opzione di default
                ((RadioButton) findViewById(R.id.widget_config_location_auto_radio)).setChecked(true);
            } else {
                // User edit mode
                Spanned bodyText = HtmlCompat.fromHtml(getString(R.string.widget_config_location_edit, placeName), HtmlCompat.FROM_HTML_MODE_COMPACT);
                locationConfigTitle.setText(bodyText);
                // Checka l'opzione della posizione specifica
                ((RadioButton) findViewById(R.id.widget_config_location_specific_radio)).setChecked(true);
            }

            // Colour index 0..5 maps to black, white, blue, azure, red, green; any other saved
            // value leaves every colour button unchecked.
            selectedBackgroundType = sharedPrefs.getInt("widget_bg_type_" + mAppWidgetId, selectedBackgroundType);
            selectedBackgroundColor = sharedPrefs.getInt("widget_bg_color_" + mAppWidgetId, selectedBackgroundColor);

            if (selectedBackgroundType == 0) {
                ((RadioButton) findViewById(R.id.widget_config_background_weather_radio)).setChecked(true);
            } else {
                ((RadioButton) findViewById(R.id.widget_config_background_color_radio)).setChecked(true);
                // Setta tutti i radio button a unchecked
                ((RadioButton) findViewById(R.id.widget_config_background_color_black)).setChecked(false);
                ((RadioButton) findViewById(R.id.widget_config_background_color_white)).setChecked(false);
                ((RadioButton) findViewById(R.id.widget_config_background_color_blue)).setChecked(false);
                ((RadioButton) findViewById(R.id.widget_config_background_color_azure)).setChecked(false);
                ((RadioButton) findViewById(R.id.widget_config_background_color_red)).setChecked(false);
                ((RadioButton) findViewById(R.id.widget_config_background_color_green)).setChecked(false);
                // Seleziona il radio button corrispondente al colore salvato
                if (selectedBackgroundColor == 0) {
                    ((RadioButton) findViewById(R.id.widget_config_background_color_black)).setChecked(true);
                } else if (selectedBackgroundColor == 1) {
                    ((RadioButton) findViewById(R.id.widget_config_background_color_white)).setChecked(true);
                } else if (selectedBackgroundColor == 2) {
                    ((RadioButton) findViewById(R.id.widget_config_background_color_blue)).setChecked(true);
                } else if (selectedBackgroundColor == 3) {
                    ((RadioButton) findViewById(R.id.widget_config_background_color_azure)).setChecked(true);
                } else if (selectedBackgroundColor == 4) {
                    ((RadioButton) findViewById(R.id.widget_config_background_color_red)).setChecked(true);
                } else if (selectedBackgroundColor == 5) {
                    ((RadioButton) findViewById(R.id.widget_config_background_color_green)).setChecked(true);
                }
            }

            // Read after the radios are checked, whose group listener resets the alpha, so the
            // slider and label show the saved alpha rather than the default.
            selectedBackgroundColorAlpha = sharedPrefs.getFloat("widget_bg_color_alpha_" + mAppWidgetId, selectedBackgroundColorAlpha);
            backgroundAlphaTitle.setText((int)(selectedBackgroundColorAlpha * 100) + "%");
            ((Slider) findViewById(R.id.widget_config_background_color_alpha_slider)).setValue(selectedBackgroundColorAlpha);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == FOREGROUND_LOCATION_REQUEST_CODE) {
            // An empty grantResults array, as happens when the request is interrupted, counts as
            // denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !LocationManager.isBackGroundLocationPermissionEnabled(this)) {
                    // Foreground permission was just granted, so the separate background
                    // permission can now be asked for on Android 10+.
                    requestBackgroundLocationPermission();
                }
            }
        }

        // Aggiorna il sottotitolo dell'opzione posizione automatica
        updateLocationAutoSubtitle();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // locationAutoSubtitle is null when onCreate returned early for an uninitialised app.
        if (locationAutoSubtitle != null) // Non fare niente se l'activity non è inizializzata
            updateLocationAutoSubtitle();
    }

    public void startWidget() {
        // Controllo della selezione della posizione
        boolean locationAutoSelected = ((RadioButton) findViewById(R.id.widget_config_location_auto_radio)).isChecked();
        boolean locationSpecificSelected = ((RadioButton) findViewById(R.id.widget_config_location_specific_radio)).isChecked();

        // Save is refused if no location option is checked, if automatic is picked without
        // foreground permission, or if a specific place is picked but none has been chosen yet.
        if (!locationAutoSelected && !locationSpecificSelected // Nessuna selezione opzione posizione
                || (locationAutoSelected && (!LocationManager.isForegroundLocationPermissionEnabled(this)))
                || locationSpecificSelected && selectedPlaceId == 0) {

            Toast.makeText(this, R.string.widget_config_location_error, Toast.LENGTH_SHORT).show();
        } else {
            // Salva le impostazioni del widget nelle preferenze
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor prefsEdit = sharedPrefs.edit();

            // Written for every widget so editing can restore the chosen option.
            prefsEdit.putInt("widget_location_option_" + mAppWidgetId, locationOptionIndex);

            // Salva la posizione sulle preferenze solo se l'utente
            // seleziona una posizione dall'elenco delle posizioni piuttosto che l'opzione posizione automatica
            if (locationOptionIndex == 1 || locationOptionIndex == 2) {
                // Place keys are written only for option 1 or 2, so an automatic widget keeps any
                // place saved earlier under its id.
                prefsEdit.putInt("widget_place_id_" + mAppWidgetId, selectedPlaceId);
                prefsEdit.putInt("widget_place_type_" + mAppWidgetId, selectedPlaceType);
            }

            prefsEdit.putInt("widget_bg_type_" + mAppWidgetId, selectedBackgroundType);
            prefsEdit.putInt("widget_bg_color_" + mAppWidgetId, selectedBackgroundColor);
            prefsEdit.putFloat("widget_bg_color_alpha_" + mAppWidgetId, selectedBackgroundColorAlpha);
            // apply writes in the background; the broadcast below may reach the provider before
            // the values are on disk, but the in-memory prefs already reflect them.
            prefsEdit.apply();

            // It is the responsibility of the configuration activity to update the app widget
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            // RESULT_OK carrying the widget id confirms placement to the host.
            setResult(RESULT_OK, resultValue);

            // Send the broadcast to render the widget
            try {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(mAppWidgetId);
                // The provider class comes from the widget's own registration, so one
                // configuration screen serves every widget size.
                Class<?> widgetClass = Class.forName(widgetInfo.provider.getClassName());

                // Targeting the provider class explicitly delivers the AUTO_UPDATE action only to
                // this app's receiver.
                Intent triggerUpdateIntent = new Intent("com.calterel.android.calterel.widget.AUTO_UPDATE", null, this, widgetClass);
                triggerUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{mAppWidgetId});
                // Any failure here, such as an unknown id returning null info, is swallowed; the
                // settings are still saved and the screen closes.
                this.sendBroadcast(triggerUpdateIntent);
            } catch (Exception ignored) {

            }

            // clean up this activity
            finish();
        }
    }
}
