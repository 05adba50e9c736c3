/*
 * Edits one MeteoAlert that the fragment holds as state. onCreate takes the alert list, the
 * position and the alert from the arguments; when no alert is given it builds a new one with
 * defaults, and update records whether an existing alert is being edited. The fields and pickers
 * write straight into the alert: the location and type pickers replace this fragment and call back
 * through their listener interfaces, while the notice dialog calls onDialogItemSelected.
 * updateView shows or hides the rows that depend on the alert type. save checks the required
 * fields and posts the alert. On reply, the saved alert replaces or joins the list, and the back
 * stack is cleared before the refreshed alert list opens.
 */
package com.calterel.android.calterel.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.fragment.search.MeteoAlertSearchFragment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.MeteoAlert;
import com.calterel.android.calterel.utils.AnalyticsUtils;

import java.util.ArrayList;

/**
 * Creates or edits one personal meteo alert: name, location (MeteoAlertSearchFragment), alert type
 * and its threshold (MeteoAlertTypesFragment for types and precipitation levels), and how long
 * before to be told (DialogMultipleChoiceList). Saving posts it with WSManager.saveMeteoAlertItem
 * and goes back to the updated alert list.
 */
public class MeteoAlertDetailFragment extends Fragment implements MeteoAlertSearchFragment.MeteoAlertLocationSetListener,
        MeteoAlertTypesFragment.TypeSelectedListener, DialogMultipleChoiceList.DialogItemSelectedListener, WSManager.WSManagerListener {

    /**
     * The listener ids tell onTypeSelected whether the type picker or the level picker answered.
     */
    private static final int TYPE_LISTENER_ID = 0;
    private static final int LEVEL_LISTENER_ID = 1;
    /**
     * There is only one dialog, so onDialogItemSelected ignores the id it receives.
     */
    private static final int NOTICE_DIALOG_ID = 0;

    /**
     * The updated list is handed to MeteoAlertFragment after a successful save.
     */
    private ArrayList<MeteoAlert> meteoAlertsList;
    /**
     * Where the alert stands (or goes) in meteoAlertsList.
     */
    private int position;
    private MeteoAlert alert;
    /**
     * When true, a successful save replaces the entry at position instead of inserting one.
     */
    private boolean update;

    /**
     * Kept so that updateView and save can reach the views outside onCreateView.
     */
    private View rootView;
    private ProgressDialog progressDialog;

    public static Fragment newInstance(ArrayList<MeteoAlert> list, MeteoAlert alert) {
        MeteoAlertDetailFragment f = new MeteoAlertDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("meteo_alert_list", list);
        // indexOf gives -1 when the alert is not found in the list, and onWSResponse then clamps
        // that value.
        args.putInt("position", list.indexOf(alert));
        args.putSerializable("meteo_alert", alert);
        f.setArguments(args);
        return f;
    }

    /**
     * A new alert at the given position of the list, with the given alert type preselected.
     */
    public static Fragment newInstance(ArrayList<MeteoAlert> list, int position, String type) {
        MeteoAlertDetailFragment f = new MeteoAlertDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("meteo_alert_list", list);
        args.putInt("position", position);
        // The type is the displayed type name, which isType compares with the localized strings.
        args.putString("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        meteoAlertsList = (ArrayList<MeteoAlert>) args.getSerializable("meteo_alert_list");
        position = args.getInt("position");
        alert = (MeteoAlert) args.getSerializable("meteo_alert");
        // Editing an existing alert or creating a new one is decided only by whether "meteo_alert"
        // was given.
        update = alert != null;
        if (alert == null) {
            // New alerts start active, not automatic, with notice one day ahead and the "more
            // than" comparison.
            alert = new MeteoAlert();
            alert.setType(args.getString("type"));
            alert.setState(MeteoAlert.STATE_ACTIVE);
            alert.setAuto("0");
            alert.setNoticeTime("1");
            alert.setNoticeType(MeteoAlert.NOTICE_TYPE_DAY);
            alert.setZ(MeteoAlert.TEMPERATURE_MORE_THAN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsUtils.getInstance().sendScreenView(getActivity(), "meteo.alert.dettaglio");

        setHasOptionsMenu(false);
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.meteo_alert));
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
        FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);

        // The view is rebuilt when the location or type pickers return, always from the alert.
        rootView = inflater.inflate(R.layout.fragment_meteo_alert_detail, container, false);

        // The dialog cannot be cancelled, so it stays up until a web-service callback dismisses
        // it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.widget_wait));
        progressDialog.setCancelable(false);

        EditText nameField = rootView.findViewById(R.id.meteo_alert_name);
        // The text is set before the watcher is added, so filling in the field does not trigger a
        // write.
        nameField.setText(alert.getName());
        nameField.addTextChangedListener(new FieldWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The name lives in the alert, so it survives the view being rebuilt when a picker
                // returns.
                alert.setName(s.toString());
            }
        });

        // The picker replaces this fragment and reports back through onLocationSet, and updateView
        // shows the choice when this view is built again.
        rootView.findViewById(R.id.meteo_alert_location_row).setOnClickListener(v ->
                FragmentsManager.getInstance().setContentFragment(MeteoAlertSearchFragment.newInstance(this)));

        rootView.findViewById(R.id.meteo_alert_type_row).setOnClickListener(v -> {
            ArrayList<String> types = new ArrayList<>();
            // onTypeSelected receives the chosen text, not its index, so the alert stores the
            // displayed type name.
            int[] typeIds = {R.string.meteo_alert_type_0, R.string.meteo_alert_type_1, R.string.meteo_alert_type_2, R.string.meteo_alert_type_3,
                    R.string.meteo_alert_type_4, R.string.meteo_alert_type_5, R.string.meteo_alert_type_6, R.string.meteo_alert_type_7};
            for (int id : typeIds)
                types.add(getString(id));
            FragmentsManager.getInstance().setContentFragment(MeteoAlertTypesFragment.newInstance(types, this, TYPE_LISTENER_ID));
        });

        rootView.findViewById(R.id.meteo_alert_level_row).setOnClickListener(v -> {
            ArrayList<String> levels = new ArrayList<>();
            // These three texts map to Q values 1, 2 and 3 in onTypeSelected.
            levels.add(getString(R.string.meteo_alert_type_settings_0_param_0));
            levels.add(getString(R.string.meteo_alert_type_settings_0_param_1));
            levels.add(getString(R.string.meteo_alert_type_settings_0_param_2));
            FragmentsManager.getInstance().setContentFragment(MeteoAlertTypesFragment.newInstance(levels, this, LEVEL_LISTENER_ID));
        });

        EditText valueField = rootView.findViewById(R.id.meteo_alert_value);
        // This watcher is added before updateView sets the text, so that set writes the same value
        // back into the alert.
        valueField.addTextChangedListener(new FieldWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                setThresholdValue(s.toString());
            }
        });

        RadioButton lessThan = rootView.findViewById(R.id.meteo_alert_less_than);
        RadioButton moreThan = rootView.findViewById(R.id.meteo_alert_more_than);
        // Any comparison other than TEMPERATURE_LESS_THAN, including null, checks "more than".
        lessThan.setChecked(MeteoAlert.TEMPERATURE_LESS_THAN.equals(alert.getZ()));
        moreThan.setChecked(!lessThan.isChecked());
        lessThan.setOnClickListener(v -> alert.setZ(MeteoAlert.TEMPERATURE_LESS_THAN));
        moreThan.setOnClickListener(v -> alert.setZ(MeteoAlert.TEMPERATURE_MORE_THAN));

        rootView.findViewById(R.id.meteo_alert_notice_row).setOnClickListener(v -> {
            // The first seven numbers are the days, all of them the hours.
            ArrayList<String> items = new ArrayList<>();
            // The dialog gets the numbers 1 to 24 as its choices.
            for (int i = 1; i <= 24; i++)
                items.add(String.valueOf(i));
            String days = getString(R.string.days_dialog);
            String hours = getString(R.string.meteo_alert_detail_hours);
            // The current notice time is passed in, with 1 for hours and 0 for days, so the dialog
            // opens on the saved choice.
            DialogMultipleChoiceList.newInstance(this, NOTICE_DIALOG_ID, items, days, hours, alert.getNoticeTime(),
                    MeteoAlert.NOTICE_TYPE_HOUR.equals(alert.getNoticeType()) ? 1 : 0).show(getParentFragmentManager(), "NOTICE_DIALOG");
        });

        rootView.findViewById(R.id.meteo_alert_save).setOnClickListener(v -> save());

        // This runs after the listeners are attached, so the value field's watcher sees the text
        // it sets.
        updateView();

        return rootView;
    }

    private boolean isType(int typeId) {
        // The comparison ignores case and uses the localized string. A null type never matches.
        return alert.getType() != null && alert.getType().equalsIgnoreCase(getString(typeId));
    }

    /**
     * The threshold field holds the temperature (type 5), the wind (type 6) or the sea (type 7).
     */
    private void setThresholdValue(String value) {
        // For any other type the text is ignored, and those types hide the value row anyway.
        if (isType(R.string.meteo_alert_type_5))
            alert.setT(value);
        else if (isType(R.string.meteo_alert_type_6))
            alert.setV(value);
        else if (isType(R.string.meteo_alert_type_7))
            alert.setM(value);
    }

    private void updateView() {
        // With no location, or a name lookup that returns null, the field shows "-".
        String locationName = alert.getLocation() != null ? DBUtils.getLocName(alert.getLocation(), alert.getLocationType(), getActivity()) : null;
        ((TextView) rootView.findViewById(R.id.meteo_alert_location)).setText(locationName != null ? locationName : "-");
        ((TextView) rootView.findViewById(R.id.meteo_alert_type)).setText(alert.getType());

        // Only types 0 and 1 show the precipitation level row.
        boolean precipitation = isType(R.string.meteo_alert_type_0) || isType(R.string.meteo_alert_type_1);
        boolean temperature = isType(R.string.meteo_alert_type_5);
        boolean wind = isType(R.string.meteo_alert_type_6);
        boolean sea = isType(R.string.meteo_alert_type_7);

        rootView.findViewById(R.id.meteo_alert_level_row).setVisibility(precipitation ? View.VISIBLE : View.GONE);
        if (precipitation) {
            // Q "2" maps to param_1, Q "3" to param_2 and anything else to param_0. A null or
            // empty Q is then stored as "1", so the saved level matches the text shown.
            int levelId = "2".equals(alert.getQ()) ? R.string.meteo_alert_type_settings_0_param_1
                    : "3".equals(alert.getQ()) ? R.string.meteo_alert_type_settings_0_param_2 : R.string.meteo_alert_type_settings_0_param_0;
            if (alert.getQ() == null || alert.getQ().isEmpty())
                alert.setQ("1");
            ((TextView) rootView.findViewById(R.id.meteo_alert_level)).setText(levelId);
        }

        // The unit and the value field are filled only for the type that shows them.
        rootView.findViewById(R.id.meteo_alert_value_row).setVisibility(temperature || wind || sea ? View.VISIBLE : View.GONE);
        // The less-than/more-than choice is shown only for temperature.
        rootView.findViewById(R.id.meteo_alert_comparison).setVisibility(temperature ? View.VISIBLE : View.GONE);
        EditText valueField = rootView.findViewById(R.id.meteo_alert_value);
        TextView unit = rootView.findViewById(R.id.meteo_alert_value_unit);
        if (temperature) {
            valueField.setText(alert.getT());
            unit.setText("ºC");
        } else if (wind) {
            valueField.setText(alert.getV());
            unit.setText(R.string.windsea_kmh);
        } else if (sea) {
            valueField.setText(alert.getM());
            unit.setText(R.string.windsea_cm);
        }

        // For example, a notice time of "1" with the day type shows "1 " followed by the day label
        // in lower case.
        String noticeUnit = MeteoAlert.NOTICE_TYPE_HOUR.equals(alert.getNoticeType()) ? getString(R.string.meteo_alert_detail_hours) : getString(R.string.days_dialog);
        ((TextView) rootView.findViewById(R.id.meteo_alert_notice)).setText(alert.getNoticeTime() + " " + noticeUnit.toLowerCase());
    }

    @Override
    public void onLocationSet(String placeName, int selectedPlaceId, int selectedPlaceType) {
        // The view is not refreshed here, because this fragment's view is built again when the
        // picker closes.
        alert.setLocation(String.valueOf(selectedPlaceId));
        alert.setLocationType(String.valueOf(selectedPlaceType));
    }

    @Override
    public void onTypeSelected(String type, int listenerId) {
        // Changing the type does not clear the T, V, M or Q values left over from an earlier type.
        if (listenerId == TYPE_LISTENER_ID) {
            alert.setType(type);
        } else if (listenerId == LEVEL_LISTENER_ID) {
            // The levels are listed in order 1, 2, 3.
            if (type.equals(getString(R.string.meteo_alert_type_settings_0_param_1)))
                alert.setQ("2");
            else if (type.equals(getString(R.string.meteo_alert_type_settings_0_param_2)))
                alert.setQ("3");
            else
                alert.setQ("1");
        }
    }

    @Override
    public void onDialogItemSelected(int dialog_id, String choice, String item) {
        // Any choice other than the day label is stored as hours.
        alert.setNoticeType(choice.equals(getString(R.string.days_dialog)) ? MeteoAlert.NOTICE_TYPE_DAY : MeteoAlert.NOTICE_TYPE_HOUR);
        alert.setNoticeTime(item);
        // The dialog does not replace this fragment, so the view is refreshed in place.
        updateView();
    }

    private void save() {
        // The value is checked in its trimmed form, while the alert keeps the untrimmed text set
        // by the watcher.
        boolean needsValue = isType(R.string.meteo_alert_type_5) || isType(R.string.meteo_alert_type_6) || isType(R.string.meteo_alert_type_7);
        String value = ((EditText) rootView.findViewById(R.id.meteo_alert_value)).getText().toString().trim();
        // A blank name, no location, no type, or an empty value for types 5 to 7 stops the save
        // with a toast.
        if (alert.getName() == null || alert.getName().trim().isEmpty() || alert.getLocation() == null || alert.getType() == null
                || (needsValue && value.isEmpty())) {
            Toast.makeText(getActivity(), getResources().getText(R.string.send_nofields), Toast.LENGTH_LONG).show();
            return;
        }

        AnalyticsUtils.getInstance().sendEvent("meteo.alert", update ? "modifica allerta" : "creazione allerta");

        progressDialog.show();
        // The reply arrives through the WSManagerListener callbacks, each of which dismisses the
        // progress dialog.
        new WSManager(getActivity(), this).saveMeteoAlertItem(alert, update);
    }

    @Override
    public void onWSResponse(Object result) {
        if (getActivity() == null || getView() == null) {
            return;
        }
        progressDialog.dismiss();

        // The saved alert as the service returns it replaces or joins the list.
        MeteoAlert saved = (MeteoAlert) result;
        // An edit at a valid position replaces that entry. Otherwise the alert is inserted at a
        // clamped index: position -1 inserts at 0, and position 5 in a list of size 2 inserts at
        // 2.
        if (update && position >= 0 && position < meteoAlertsList.size())
            meteoAlertsList.set(position, saved);
        else
            meteoAlertsList.add(Math.min(Math.max(position, 0), meteoAlertsList.size()), saved);

        // The list opened this detail with a back-stack record; popped after the new list is in, it
        // would bring the old list back over it.
        FragmentsManager.getInstance().clearBackStack();
        FragmentsManager.getInstance().setContentFragment(MeteoAlertFragment.newInstance(meteoAlertsList), true);
    }

    @Override
    public void onWSError(Exception ex) {
        if (getActivity() == null || getView() == null) {
            return;
        }
        // The form is left as it is, so the user can try again.
        progressDialog.dismiss();
        Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWSConnectionError() {
        if (getActivity() == null || getView() == null) {
            return;
        }
        // The entered values stay in the alert, so the user can try again.
        progressDialog.dismiss();
        ((MainActivity) getActivity()).showConnectionError();
    }

    /**
     * Only afterTextChanged is used.
     */
    private abstract static class FieldWatcher implements TextWatcher {
        /**
         * These empty bodies let each field's watcher override only afterTextChanged.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {
        }
    }
}
