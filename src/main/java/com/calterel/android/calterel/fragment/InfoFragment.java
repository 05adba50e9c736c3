package com.calterel.android.calterel.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.ump.UserMessagingPlatform;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.config.AppConfiguration;
import com.calterel.android.calterel.manager.AppSDKNielsenManager;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.LogApiManager;
import com.calterel.android.calterel.manager.PushManager;
import com.calterel.android.calterel.model.LogApiResponse;
import com.calterel.android.calterel.utils.AnalyticsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

/**
 * Screen fragment shown through FragmentsManager; it assumes the host is MainActivity, since
 * several handlers cast getActivity() to it without checking.
 */
public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs the screen view each time the view is created, so returning to this fragment logs
        // it again.
        AnalyticsUtils.getInstance().sendScreenView(getActivity(), "info");

        // Needed so onCreateOptionsMenu is called and the search action appears in the toolbar.
        setHasOptionsMenu(true);

        // settare il drawerMenu nella home
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
        // On phones only, the navigation icon is replaced with the grey menu icon; tablets keep
        // the toolbar's existing icon.
        if(!getContext().getResources().getBoolean(R.bool.isTablet))
            FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);

        // imposto il titolo della schermata
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.menu_info));

        // All later findViewById calls run on this freshly inflated view, so the listeners are
        // reattached every time the view is recreated.
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        // Long click su icona/nome app → mostra info varianti preinstallazione
        view.findViewById(R.id.meteo_icon).setOnLongClickListener(v -> {
            showPreinstallVariantInfo();
            return true;
        });
        view.findViewById(R.id.meteo_name).setOnLongClickListener(v -> {
            showPreinstallVariantInfo();
            return true;
        });

        // DEV MODE: long click su meteo_info → chiedi codice
        view.findViewById(R.id.meteo_info).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDevModeDialog();
                // Returning false leaves the long click unconsumed, so the view's default
                // long-click handling still runs after the dialog is opened.
                return false;
            }
        });

        // Replace copyright year with current year
        TextView copyright = view.findViewById(R.id.meteo_copyright);
        Calendar cal = Calendar.getInstance();
        // The year comes from the device clock at view creation and fills the format argument of
        // info_copyright.
        copyright.setText(getString(R.string.info_copyright, cal.get(Calendar.YEAR)));

        // inserisco la versione dell'applicazione
        String versionName = "";
        PackageManager manager = getActivity().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            // Combines name and code, for example versionName "2.1" and versionCode 45 give "2.1
            // (45)". If the package lookup fails, versionName stays empty and the label shows only
            // the "version" prefix.
            versionName = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // nothing
        }

        TextView versionView = view.findViewById(R.id.meteo_version);
        // Reads the same preference that showDevWsVersionDialog and showRestartConfirmDialog
        // write, so the label reflects the state set before the last restart.
        boolean devModeLabel = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("dev_mode_enabled", false);
        String baseVersion = getString(R.string.info_version) + " " + versionName;
        // In dev mode the WS version reported by AppConfiguration is appended to the label, so the
        // active override is visible without opening the dev menu.
        versionView.setText(devModeLabel
                ? baseVersion + " " + getString(R.string.info_dev_mode_label_ws, AppConfiguration.getWsVersion(getContext()))
                : baseVersion);

        versionView.setOnLongClickListener(v -> {
            new MaterialAlertDialogBuilder(getContext())
                    .setTitle(R.string.info_options)
                    .setItems(new String[]{
                            getString(R.string.info_show_uuid),
                            getString(R.string.info_send_log)
                    }, (dialog, which) -> {
                        // Item 1 is "send log"; any other index, that is item 0, opens the UUID
                        // dialog in MODE_USER.
                        if (which == 1) {
                            showExportLogConfirmation();
                        } else {
                            InfoDialogFragment infoFragment = new InfoDialogFragment(InfoDialogFragment.MODE_USER);
                            infoFragment.show(getChildFragmentManager(), "INFO_DIALOG_FRAGMENT");
                        }
                    })
                    .show();
            return false;
        });

        // vai al sito dello sviluppatore
        View logoCalrolin = view.findViewById(R.id.logo_calrolin);
        logoCalrolin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the host's skip-interstitial flag before leaving the app for the browser;
                // the instanceof check keeps the cast from failing under another host.
                if(getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).setSkipLoadInterstitial(true);

                Uri webpage = Uri.parse("http://www.developer.example");

                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, webpage));
            }
        });

        // vai al sito ufficiale
        View button_site = view.findViewById(R.id.button_site);
        button_site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).setSkipLoadInterstitial(true);

                // Records the tap before the browser intent is fired.
                AnalyticsUtils.getInstance().sendEvent("sito", "apertura sito");

                Uri webpage = Uri.parse("http://www.weather.example");

                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, webpage));
            }
        });

        // vai al modulo di invio messaggi
        View button_contact = view.findViewById(R.id.button_contact);
        button_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.getInstance().sendEvent("contattaci", "invio segnalazione");

                // Swaps the main content through FragmentsManager instead of starting a new
                // activity.
                FragmentsManager.getInstance().setContentFragment(new ContactUsFragment());
            }
        });

        // apri la dialog CMP per gestire il consenso GDPR
        View button_gdpr = view.findViewById(R.id.button_gdpr);
        button_gdpr.setOnClickListener(v -> {
            // Resets the stored consent state first, so the consent form that
            // MainActivity.handleCMPConsent then handles is not skipped because of a previous
            // answer.
            UserMessagingPlatform.getConsentInformation(getActivity()).reset();
            ((MainActivity) getActivity()).handleCMPConsent(true, true);
        });

        // apri l'url dell'informativa Nielsen
        View button_privacy_url = view.findViewById(R.id.button_privacy_url);
        button_privacy_url.setOnClickListener(v -> {
            if(getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).setSkipLoadInterstitial(true);

            // The Nielsen manager may return null when no opt-out URL is available, which leads to
            // the toast branch below.
            String optOutURL = AppSDKNielsenManager.getInstance().getOptOutURL();

            // se la url non esiste, mostro un toast
            if(optOutURL == null) {
                Toast.makeText(getContext(), getResources().getString(R.string.privacy_url_not_available), Toast.LENGTH_SHORT).show();
            }
            else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(optOutURL));
                getActivity().startActivity(intent);
            }
        });

        // apri l'url della privacy policy dell'app
        View button_calterel_privacy_url = view.findViewById(R.id.button_calterel_privacy_url);
        button_calterel_privacy_url.setOnClickListener(v -> {
            if(getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).setSkipLoadInterstitial(true);

            // The policy URL comes from remote config; a null value leads to the same "not
            // available" toast used for the Nielsen link.
            String optOutURL = FirebaseRemoteConfigManager.getInstance().getPrivacyPolicyUrl();

            // se la url non esiste, mostro un toast
            if(optOutURL == null) {
                Toast.makeText(getContext(), getResources().getString(R.string.privacy_url_not_available), Toast.LENGTH_SHORT).show();
            }
            else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(optOutURL));
                getActivity().startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates a menu holding only the search action, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.search_only_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search is toggled on MainActivity, and the super call's result is still returned, so the
        // item is not reported as consumed here.
        if (item.getItemId() == R.id.action_search) {
            ((MainActivity) getActivity()).toggleSearchViewWidget();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dialog that shows one identifier (device UUID or push token) with a copy button; it is
     * nested and static so the framework can recreate it without the outer fragment.
     */
    public static class InfoDialogFragment extends DialogFragment {
        /**
         * Mode values stored in the "mode" argument; MODE_USER selects the UUID view and MODE_DEV
         * the FCM token view.
         */
        public static final int MODE_USER = 0;
        public static final int MODE_DEV = 1;

        // valori in prima posizione da mettere: 0 = uuid, 1 = token push
        private int UUID = 0;
        /**
         * onCreateView compares mode only against UUID (0), so any other mode, MODE_DEV included,
         * takes the token branch.
         */
        private int FCM_TOKEN = 1;

        private int mode;

        /**
         * The empty constructor is what the framework calls on recreation; the mode then comes
         * back from the saved arguments.
         */
        public InfoDialogFragment() {
        }

        /**
         * Stores the mode in the arguments bundle rather than a field, so it survives recreation
         * of the dialog.
         */
        public InfoDialogFragment(int mode) {
            Bundle args = new Bundle();
            args.putInt("mode", mode);
            setArguments(args);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_fragment_uuid, container, false);
            // requireArguments throws when no arguments were set, so this dialog must be built
            // with the int constructor.
            mode = requireArguments().getInt("mode");

            TextView uuidTextView = null;

            // imposto il titolo
            TextView titleTextView = view.findViewById(R.id.title);

            // Holds whichever value was displayed; it stays null when the preference or token is
            // missing, which turns the copy button into a no-op.
            String toCopyString = null;

            if(mode == UUID) {
                titleTextView.setText("UUID Dispositivo");

                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Reads the UUID stored under "user_uuid" in the default preferences. This dialog
                // never creates one, so it can be null.
                String uniqueID = mPrefs.getString("user_uuid", null);

                toCopyString = uniqueID;

                // The text view is only filled when a value exists; otherwise the layout's default
                // text stays visible.
                if(uniqueID != null) {
                    uuidTextView = view.findViewById(R.id.uuidTextView);
                    uuidTextView.setText(uniqueID);
                }
            }
            else {
                titleTextView.setText("FCM Token");

                // Reads the static token held by PushManager at the moment the dialog is built; it
                // is not refreshed if the token arrives later.
                String token = PushManager.token;

                toCopyString = token;

                if(token != null) {
                    uuidTextView = view.findViewById(R.id.uuidTextView);
                    uuidTextView.setText(token);
                }
            }

            // Copied into an effectively final local so the click lambda can capture it.
            final String finalCopyString = toCopyString;
            View btnClipboard = view.findViewById(R.id.btnClipboardCopy);
            btnClipboard.setOnClickListener(v -> {
                // The context check guards against a click arriving after detachment; with no
                // value nothing is copied and the dialog stays open.
                if(getContext() != null && finalCopyString != null) {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("weather", finalCopyString);
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(getContext(), "Copiato negli appunti", Toast.LENGTH_SHORT).show();

                    // The dialog closes only after a successful copy.
                    dismiss();
                }
            });

            View btnCloseDialog = view.findViewById(R.id.btnClose);
            btnCloseDialog.setOnClickListener(v -> {
                dismiss();
            });

            return view;
        }
    }

    // ---- Dev Mode menu ----

    private void showDevModeDialog() {
        // Every dialog helper returns early when detached, because the builders and preferences
        // below need a Context.
        if (getContext() == null) return;

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_dev_mode, null);
        TextInputLayout codeLayout = dialogView.findViewById(R.id.dev_code_input_layout);
        final TextInputEditText codeInput = dialogView.findViewById(R.id.dev_code_input);

        // The positive button gets a null listener here and is rewired in the show listener, so
        // the builder's automatic dismiss does not close the dialog on a wrong code.
        AlertDialog dialog = new MaterialAlertDialogBuilder(getContext())
                .setTitle(R.string.info_dev_code_title)
                .setView(dialogView)
                .setPositiveButton(R.string.info_dev_code_enter, null)
                .setNegativeButton(R.string.cancel, null)
                .create();

        // il click sul pulsante positivo non chiude la dialog se il codice è errato
        dialog.setOnShowListener(d -> {
            // getButton only returns the button once the dialog is shown, which is why the
            // listener is installed inside onShow.
            Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positive.setOnClickListener(v -> {
                // Surrounding whitespace is trimmed before the exact, case-sensitive comparison,
                // so " 7K9P2 " is accepted and "7k9p2" is not.
                String entered = codeInput.getText().toString().trim();
                if ("7K9P2".equals(entered)) {
                    dialog.dismiss();
                    showDevMenu();
                } else {
                    // On a mismatch the dialog stays open and the error appears under the input,
                    // so the user can retry.
                    codeLayout.setError(getString(R.string.info_dev_code_wrong));
                }
            });
        });

        dialog.show();
    }

    private void showDevMenu() {
        if (getContext() == null) return;

        // The flag is read once when the menu opens; it picks the first item's label and which
        // path that item takes.
        boolean isActive = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("dev_mode_enabled", false);

        String toggleLabel = isActive
                ? getString(R.string.info_disable_dev_configs)
                : getString(R.string.info_use_dev_configs);

        String[] options = {
                toggleLabel,
                getString(R.string.info_view_app_configs),
                getString(R.string.info_show_fcm_token)
        };

        new MaterialAlertDialogBuilder(getContext())
                .setTitle(R.string.info_dev_menu_title)
                .setItems(options, (dialog, which) -> {
                    // Item 0 toggles dev configs. When inactive, enabling goes through the WS
                    // version prompt; when active, it goes straight to the restart confirmation
                    // with enable=false.
                    if (which == 0) {
                        if (!isActive) {
                            showDevWsVersionDialog();
                        } else {
                            showRestartConfirmDialog(false);
                        }
                    } else if (which == 1) {
                        showRemoteConfigsDialog();
                    } else if (which == 2) {
                        // Reuses InfoDialogFragment in MODE_DEV, which shows PushManager.token
                        // instead of the UUID.
                        InfoDialogFragment fcmFragment = new InfoDialogFragment(InfoDialogFragment.MODE_DEV);
                        fcmFragment.show(getChildFragmentManager(), "INFO_DIALOG_FRAGMENT");
                    }
                })
                .show();
    }

    private void showDevWsVersionDialog() {
        if (getContext() == null) return;

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_dev_mode_ws_version, null);
        TextView message = dialogView.findViewById(R.id.dev_ws_version_message);
        final TextInputEditText wsVersionInput = dialogView.findViewById(R.id.dev_ws_version_input);

        // The fixed value "5.3" fills the message's format argument.
        message.setText(getString(R.string.info_dev_ws_version_message, "5.3"));

        AlertDialog dialog = new MaterialAlertDialogBuilder(getContext())
                .setTitle(R.string.info_dev_ws_version_title)
                .setView(dialogView)
                .setPositiveButton(R.string.btn_continue, null)
                .setNegativeButton(R.string.cancel, null)
                .create();

        dialog.setOnShowListener(d -> {
            Button continueButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Starts enabled because the field is initially empty, and an empty value counts as
            // valid.
            continueButton.setEnabled(true);

            // versione vuota oppure nel formato numero.numero
            wsVersionInput.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    String value = s.toString().trim();
                    // Accepts empty input or digits, a dot and digits: "12.4" enables Continue,
                    // while "12", "12.4.1" and "v12.4" disable it.
                    boolean valid = value.isEmpty() || value.matches("^\\d+\\.\\d+$");
                    continueButton.setEnabled(valid);
                }
            });

            // Installed in onShow for the same reason as in showDevModeDialog: it replaces the
            // default dismissing listener.
            continueButton.setOnClickListener(v -> {
                String enteredWsVersion = wsVersionInput.getText().toString().trim();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                editor.putBoolean("dev_mode_enabled", true);
                // An empty field removes any earlier override instead of saving an empty string,
                // so AppConfiguration falls back to its own value.
                if (enteredWsVersion.isEmpty()) {
                    editor.remove("dev_ws_version");
                } else {
                    editor.putString("dev_ws_version", enteredWsVersion);
                }
                // commit() writes synchronously, so the flag and version are on disk before
                // restartApp ends the process; apply() could lose them.
                editor.commit();
                dialog.dismiss();
                restartApp();
            });
        });

        dialog.show();
    }

    /**
     * Only called with false from showDevMenu; enabling dev mode goes through
     * showDevWsVersionDialog.
     */
    private void showRestartConfirmDialog(boolean enable) {
        if (getContext() == null) return;

        new MaterialAlertDialogBuilder(getContext())
                .setTitle(R.string.info_restart_title)
                .setMessage(R.string.info_restart_message)
                .setPositiveButton(R.string.btn_continue, (dialog, which) -> {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    editor.putBoolean("dev_mode_enabled", enable);
                    if (!enable) {
                        // Turning dev mode off also drops the WS version override, so a later
                        // enable starts without a stale value.
                        editor.remove("dev_ws_version");
                    }
                    // Synchronous commit for the same reason as in showDevWsVersionDialog: the
                    // process exits right after.
                    editor.commit();
                    restartApp();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void restartApp() {
        if (getActivity() == null) return;
        // The launch intent can be null, in which case nothing restarts and the process keeps
        // running with the new preferences not yet applied.
        Intent intent = getActivity().getPackageManager()
                .getLaunchIntentForPackage(getActivity().getPackageName());
        if (intent != null) {
            // NEW_TASK and CLEAR_TOP start the launcher activity fresh. Runtime.exit(0) then kills
            // the current process, so all singletons reload and read the new preferences.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
            Runtime.getRuntime().exit(0);
        }
    }

    private void showExportLogConfirmation() {
        if (getContext() == null) return;

        new MaterialAlertDialogBuilder(getContext())
                .setTitle(R.string.info_send_log_confirm_title)
                .setMessage(R.string.info_send_log_confirm_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> shareLogFile())
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void shareLogFile() {
        if (getContext() == null) return;

        // Il file di log sta nella memoria esterna dell'app, se disponibile, altrimenti in quella interna
        File externalDir = getContext().getExternalFilesDir(null);
        File logDir = externalDir == null ? getContext().getFilesDir() : externalDir;
        // The file name must match the one the logger writes; a missing file stops here with a
        // toast and nothing is sent.
        File logFile = new File(logDir, "calterel.log");

        if (!logFile.exists()) {
            Toast.makeText(getContext(), "Log file not found", Toast.LENGTH_SHORT).show();
            return;
        }

        // Invia il log al backend e mostra il dialog con l'ID
        try {
            // The upload result arrives through the callback, not as a return value. Both branches
            // check that the fragment is still attached before touching the UI.
            LogApiManager.getInstance().sendLog(logFile, new LogApiManager.LogCallback() {
                @Override
                public void onSuccess(final LogApiResponse response) {
                    if (getActivity() != null && isAdded()) {
                        // Posted to the UI thread so the dialog and toast are built there,
                        // whatever thread the manager calls back on.
                        getActivity().runOnUiThread(() -> {
                            String uniqueId = response.getUniqueId();
                            showUniqueIdDialog(uniqueId);
                        });
                    }
                }

                @Override
                public void onError(final String error) {
                    if (getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(() -> {
                            Toast.makeText(getContext(), "Error sending log: " + error, Toast.LENGTH_SHORT).show();
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Only catches exceptions thrown while starting the upload; failures reported later go
            // through onError.
            Toast.makeText(getContext(), "Error sharing log file", Toast.LENGTH_SHORT).show();
        }
    }

    private void showUniqueIdDialog(String uniqueId) {
        if (getContext() == null) return;

        // The returned ID is shown so the user can quote it when reporting; the copy button puts
        // it on the clipboard under the label "weather_log_id".
        new MaterialAlertDialogBuilder(getContext())
                .setTitle(R.string.info_log_unique_id_title)
                .setMessage(uniqueId)
                .setPositiveButton(R.string.info_copy_to_clipboard, (dialog, which) -> {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("weather_log_id", uniqueId);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getContext(), R.string.info_copied_to_clipboard, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void showRemoteConfigsDialog() {
        if (getContext() == null) return;

        // putAll below writes the local entries into the map returned by the manager.
        java.util.Map<String, String> configs = FirebaseRemoteConfigManager.getInstance().getAllConfigs();

        // Aggiungi le configs locali
        java.util.Map<String, String> localConfigs = new TreeMap<>();
        localConfigs.put("ws_version", AppConfiguration.getWsVersion(getContext()));

        // Chiavi delle configs locali
        java.util.Set<String> localKeys = localConfigs.keySet();

        // Local values overwrite remote entries with the same key, so a remote "ws_version" would
        // show the in-app value.
        configs.putAll(localConfigs);

        // Snapshotted into a list so the adapter can index entries by position; the row order
        // follows the iteration order of the configs map.
        final List<java.util.Map.Entry<String, String>> entries =
                new ArrayList<>(configs.entrySet());

        ListView listView = new ListView(getContext());
        listView.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return entries.size(); }
            @Override public Object getItem(int i) { return entries.get(i); }
            @Override public long getItemId(int i) { return i; }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext())
                            .inflate(R.layout.item_remote_config, parent, false);
                }
                java.util.Map.Entry<String, String> entry = entries.get(i);
                TextView keyView  = convertView.findViewById(R.id.config_key);
                TextView valView  = convertView.findViewById(R.id.config_value);
                TextView localLbl = convertView.findViewById(R.id.config_in_app_label);

                keyView.setText(entry.getKey());
                // The "in app" label is shown only for rows whose key came from localConfigs.
                localLbl.setVisibility(localKeys.contains(entry.getKey()) ? View.VISIBLE : View.GONE);
                String val = entry.getValue();
                // Long values are cut for the list: a 100-character value shows its first 80
                // characters plus "...", and the full text stays available on tap.
                valView.setText(val.length() > 80 ? val.substring(0, 80) + "..." : val);
                return convertView;
            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            java.util.Map.Entry<String, String> entry = entries.get(position);
            boolean isLocal = localKeys.contains(entry.getKey());
            // Local entries get an "In App" heading in the detail message, while the copy action
            // below copies only the raw value.
            String fullValue = isLocal ? "In App\n\n" + entry.getValue() : entry.getValue();
            new MaterialAlertDialogBuilder(getContext())
                    .setTitle(entry.getKey())
                    .setMessage(fullValue)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.info_copy_to_clipboard, (d, w) -> {
                        ClipboardManager clipboard = (ClipboardManager) getContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip label is the config key, so each copied entry is labelled by
                        // its name.
                        clipboard.setPrimaryClip(ClipData.newPlainText(entry.getKey(), entry.getValue()));
                        Toast.makeText(getContext(), R.string.info_copied_to_clipboard,
                                Toast.LENGTH_SHORT).show();
                    })
                    .show();
        });

        // The list is shown inside an outer dialog; tapping a row opens a second dialog on top of
        // it.
        new MaterialAlertDialogBuilder(getContext())
                .setTitle(R.string.info_remote_configs_title)
                .setView(listView)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void showPreinstallVariantInfo() {
        if (getContext() == null) return;

        // A fixed text is shown; nothing is read from the build or the preferences.
        String info = "Version Name: Standard\nTracker: ";

        new MaterialAlertDialogBuilder(getContext())
                .setTitle("Preinstall Info")
                .setMessage(info)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
