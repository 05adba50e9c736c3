/*
 * Shows the user's weather alerts in a list and lets them open, switch on or off, delete or add
 * alerts through WSManager calls. Alerts come either preloaded through the arguments or from a
 * server load started in onViewCreated. The fetched list goes into meteoAlertsList, which
 * showListContent renders by building a new adapter, and every click handler reads alerts back
 * from that adapter. Tapping an alert with a next time opens a dialog whose "show" button fetches
 * that location's forecast and opens a detail pager picked by location type. Each WS callback
 * first checks that the activity or view still exists, because a response can arrive after the
 * view is gone.
 */
package com.calterel.android.calterel.fragment;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.MeteoAlertListAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.MeteoAlert;
import com.calterel.android.calterel.utils.AnalyticsUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MeteoAlertFragment extends Fragment implements WSManager.WSManagerListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MeteoAlertListAdapter.StateButtonListener {
	private ListView listView;
	private MeteoAlertListAdapter listAdapter;
	private ProgressBar progress;
	private ProgressDialog progressDialog;
	/**
	 * Starts empty so the size check in onViewCreated needs no null test; it is replaced by the
	 * argument list in onCreate or by a new list in onWSResponse.
	 */
	private ArrayList<MeteoAlert> meteoAlertsList = new ArrayList<>();
	/**
	 * Alert id taken from the "meteo_alert_id" argument; after the first server load, the matching
	 * alert's dialog is opened once and the id is cleared.
	 */
	private String notificationMeteoAlertId = null;

	protected SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Passing a non-empty list makes onViewCreated show it without a server load; a null list
	 * leaves the default empty list in onCreate, which does trigger a load.
	 */
	public static MeteoAlertFragment newInstance(ArrayList<MeteoAlert> list) {

		MeteoAlertFragment f = new MeteoAlertFragment();

		Bundle args = new Bundle();
		args.putSerializable("meteo_alert_list", list);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			notificationMeteoAlertId = args.getString("meteo_alert_id");
			// A fragment built with no list, such as the one the swipe refresh creates, keeps the
			// empty list and so fetches from the server.
			if(args.getSerializable("meteo_alert_list") != null) {
				meteoAlertsList = (ArrayList<MeteoAlert>) args.getSerializable("meteo_alert_list");
			}
		}
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    	menuInflater.inflate(R.menu.alert_actions, menu);
    	super.onCreateOptionsMenu(menu, menuInflater);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Analytics
		AnalyticsUtils.getInstance().sendScreenView(getActivity(), "meteo.alert");

		// Needed for onCreateOptionsMenu to run and inflate alert_actions, which holds the add
		// action handled in onOptionsItemSelected.
		setHasOptionsMenu(true);

		FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
		FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.menu_alert));
		boolean isTab = getContext().getResources().getBoolean(R.bool.isTablet);
		// The grey navigation icon is set only on phones; tablets keep the toolbar's current icon.
		if(!isTab) {
			FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);
		}

		View view = inflater.inflate(R.layout.fragment_meteo_alert, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		progress = (ProgressBar) view.findViewById(R.id.progress);

		// One non-cancelable dialog is shared by the forecast load and the delete flow; each of
		// their success and error paths dismisses it, except when a callback returns early because
		// the view is gone.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.widget_wait));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
		mSwipeRefreshLayout.setColorSchemeColors(Color.BLACK);
		// Refresh replaces this fragment with a new one that has no arguments, so the new instance
		// reloads the alerts from the server instead of this one reloading in place.
		mSwipeRefreshLayout.setOnRefreshListener(() -> {
			FragmentsManager.getInstance().setContentFragment(new MeteoAlertFragment(), true);
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Pops every entry from index 1 upward in the activity's framework FragmentManager, not
		// the androidx one; any exception, such as a null activity, is ignored.
		try {
			FragmentManager fm = getActivity().getFragmentManager();
			if(fm.getBackStackEntryCount() > 1){
				fm.popBackStack(fm.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
		catch(Exception e) {
			// Fail silently
		}
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The load runs only on a first view with no preloaded alerts; if an adapter already
		// exists from an earlier view, the current list is shown without fetching, even if it is
		// empty.
		if(listAdapter == null && meteoAlertsList.size() == 0) {
			// Load the alerts
			WSManager wsManager = new WSManager(getActivity(), this);
			wsManager.getMeteoAlerts();
		}
		else {
			showListContent();
		}

		// Checking the new Allerta Meteo state...
		FragmentsManager.getInstance().getActualMenuFragment().checkMeteoAlerts();
		FragmentsManager.getInstance().clearBackStack();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Four cases: automatic with no next time shows the automatic-alert info; automatic with a
		// next time opens the alert dialog with an "info" button; manual with a next time opens it
		// with the edit button; manual with no next time opens the editor directly.
		MeteoAlert alert = listAdapter.getItem(position);
		if(alert != null) {
			// Any auto value other than "0" counts as automatic here, while onItemLongClick tests
			// for "1" only.
			if(!alert.getAuto().equals("0")) {
				// Allerta automatica
				if(alert.getNext().equals("0")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getString(R.string.meteo_alert));
					builder.setMessage(getString(R.string.meteo_alert_auto_info));
					builder.setCancelable(false);
					builder.setNeutralButton(getString(R.string.ok), null);
					builder.create().show();
				}
				else {
					onAlertButtonClicked(alert, "info");
				}
			}
			else if(!alert.getNext().equals("0")) {
				onAlertButtonClicked(alert, getString(R.string.meteo_alert_edit));
			}
			else {
				FragmentsManager.getInstance().setContentFragmentAndAddToBackStack(MeteoAlertDetailFragment.newInstance(meteoAlertsList, alert));
			}
		}
	}

	@Override
	public void onAlertButtonClicked(MeteoAlert alert, final String alternativeText) {
		// next holds seconds since the epoch, so it is scaled to milliseconds; a non-numeric value
		// makes parseLong throw.
		Timestamp stamp = new Timestamp(Long.parseLong(alert.getNext()) * 1000);
		final Date date = new Date(stamp.getTime());
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// A four-digit year keeps its last two digits.
		String yearString = String.valueOf(year).substring(2);
		// Calendar.MONTH counts from 0, so 1 is added; with the padding below, day 5 of month
		// index 2 becomes "05/03/" followed by the year digits.
		String monthString = String.valueOf(month + 1);
		if(monthString.length() <= 1) {
			monthString = "0" + monthString;
		}
		String dayString = String.valueOf(day);
		if(dayString.length() <= 1) {
			dayString = "0" + dayString;
		}
		final String dateString = dayString + "/" + monthString + "/" + yearString;

		// The positive button always loads the forecast; what the negative button does depends on
		// alternativeText.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					progressDialog.show();

					WSManager.WSManagerListener wsListener = new WSManager.WSManagerListener() {
						@Override
						public void onWSResponse(Object result) {
							if(getActivity() == null || getView() == null) {
								return;
							}

							Meteo meteo = (Meteo) result;
							// cal is shared with the enclosing method, so it is reset to the alert
							// date before reading the day, then reused for today's date.
							cal.setTime(date);

							int alertDay = cal.get(Calendar.DAY_OF_MONTH);
							int selectedDayIndex = 0;
							Date currentDate = new Date();
							cal.setTime(currentDate);
							int currentDay = cal.get(Calendar.DAY_OF_MONTH);
							// The index is only the difference between day-of-month numbers: alert
							// day 7 with today 5 gives 2, while a past day, or a later month's
							// smaller day number (alert day 2, today 30), gives 0.
							if(alertDay >= currentDay) {
								selectedDayIndex = alertDay - currentDay;
							}

							// Navigate to the given index
							Bundle detailArgs = new Bundle();
							detailArgs.putSerializable("meteo_info", meteo);
							detailArgs.putInt("selected_day_index", selectedDayIndex);

							Fragment fragment;
							// Location types 1 to 3 open the sea pager and 4 the snow pager, each
							// with a "type" argument; any other number opens the day pager without
							// one. A non-numeric type makes parseInt throw.
							switch (Integer.parseInt(alert.getLocationType())) {
								case 1:
									detailArgs.putInt("type", Integer.parseInt(alert.getLocationType()));
									fragment = new SeaDetailPagerFragment();
									break;
								case 2:
									detailArgs.putInt("type", Integer.parseInt(alert.getLocationType()));
									fragment = new SeaDetailPagerFragment();
									break;
								case 3:
									detailArgs.putInt("type", Integer.parseInt(alert.getLocationType()));
									fragment = new SeaDetailPagerFragment();
									break;
								case 4:
									detailArgs.putInt("type", Integer.parseInt(alert.getLocationType()));
									fragment = new SnowDetailPagerFragment();
									break;
								default:
									fragment = new DayDetailPagerFragment();
									break;
							}
							fragment.setArguments(detailArgs);
							FragmentsManager.getInstance().setContentFragment(fragment);

							progressDialog.dismiss();
						}

						@Override
						public void onWSError(Exception error) {
							if(getActivity() == null || getView() == null) {
								return;
							}

							progressDialog.dismiss();
							Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onWSConnectionError() {
							if(getActivity() == null || getView() == null) {
								return;
							}

							progressDialog.dismiss();
							((MainActivity) getActivity()).showConnectionError();
						}
					};

					// Loading the forecast
					WSManager wsManager = new WSManager(getActivity(), wsListener);
					wsManager.getForecast(Integer.parseInt(alert.getLocation()), Integer.parseInt(alert.getLocationType()));
				}
				else if (which == DialogInterface.BUTTON_NEGATIVE) {
					// The button label picks the action: the edit label opens the editor and
					// "info" shows the automatic-alert text. Any other label, such as the OK
					// passed from onWSResponse, does nothing extra, and the dialog just closes.
					if (alternativeText.equalsIgnoreCase(getString(R.string.meteo_alert_edit))) {
						try {
							FragmentsManager.getInstance().setContentFragmentAndAddToBackStack(MeteoAlertDetailFragment.newInstance(meteoAlertsList, alert));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if(alternativeText.equalsIgnoreCase("info")) {
						dialog.dismiss();

						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(getString(R.string.meteo_alert));
						builder.setMessage(getString(R.string.meteo_alert_auto_info));
						builder.setCancelable(false);
						builder.setNeutralButton(getString(R.string.ok), null);
						builder.create().show();
					}
				}
			}
		};

		// note stays empty when the type matches none of the branches or its limit fields are
		// missing, so the message then shows only the location and the date.
		String note = "";
		String type = alert.getType();
		if(type.equalsIgnoreCase(getString(R.string.meteo_alert_type_0)) || type.equalsIgnoreCase(getString(R.string.meteo_alert_type_1))) {
			String quantityLimit = alert.getQ();
			note = getString(R.string.meteo_alert_prevision_f) + " " + type;
			if (quantityLimit != null && !quantityLimit.isEmpty()) {
				// q "1" and "2" pick the first two threshold labels; any other non-empty value
				// picks the third.
				if (quantityLimit.equals("1")) {
					note += " " + getString(R.string.meteo_alert_type_settings_0_param_0_alert).toLowerCase() + " ";
				}
				else if (quantityLimit.equals("2")) {
					note += " " + getString(R.string.meteo_alert_type_settings_0_param_1_alert).toLowerCase() + " ";
				}
				else {
					note += " " + getString(R.string.meteo_alert_type_settings_0_param_2_alert).toLowerCase() + " ";
				}
			}
		}
		else if(type.equalsIgnoreCase(getString(R.string.meteo_alert_type_2)) || type.equalsIgnoreCase(getString(R.string.meteo_alert_type_3)) || type.equalsIgnoreCase(getString(R.string.meteo_alert_type_4))) {
			if(type.equalsIgnoreCase(getString(R.string.meteo_alert_type_2))) {
				note = getString(R.string.meteo_alert_prevision_m) + " " + type;
			}
			else if(type.equalsIgnoreCase(getString(R.string.meteo_alert_type_3))) {
				note = getString(R.string.meteo_alert_prevision_f) + " " + type;
			}
			else if(type.equalsIgnoreCase(getString(R.string.meteo_alert_type_4))) {
				note = getString(R.string.meteo_alert_prevision_f) + " " + type;
			}
		}
		else if(type.equalsIgnoreCase(getString(R.string.meteo_alert_type_5))) {
			String lowerLimit = alert.getT();
			String upperLimit = alert.getZ();
			// Both t and z must be non-empty, or no note is shown for this type.
			if (lowerLimit != null && !lowerLimit.isEmpty() && upperLimit != null && !upperLimit.isEmpty()) {
				note = getString(R.string.meteo_alert_prevision_f) + " " + type + " ";
				// z "m" selects the "less than" wording and any other value "more than"; t is the
				// temperature shown, so t "5" with z "m" ends with "less than 5ºC".
				if (upperLimit.equals("m")) {
					note += getString(R.string.less_than).toLowerCase();
				}
				else {
					note += getString(R.string.more_than).toLowerCase();
				}
				note += " " + lowerLimit + "ºC";
			}
		}
		else if(type.equalsIgnoreCase(getString(R.string.meteo_alert_type_6))) {
			String windSpeed = alert.getV();
			if(windSpeed != null && !windSpeed.isEmpty()) {
				note = "(" + getString(R.string.meteo_alert_prevision_m) + " " + getString(R.string.windsea_more).toLowerCase() + " " + windSpeed + getString(R.string.windsea_kmh) + ")";
			}
		}
		else if(type.equalsIgnoreCase(getString(R.string.meteo_alert_type_7))){
			String temperatureLimit = alert.getM();
			if(temperatureLimit != null && !temperatureLimit.isEmpty()) {
				note = "(" + getString(R.string.meteo_alert_prevision_m) + " " + getString(R.string.windsea_more).toLowerCase() + " " + temperatureLimit + getString(R.string.windsea_cm) + ")";
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(alert.getName());
		// The message is the location name, " - ", the dd/MM/yy date, a line break, then the note.
		builder.setMessage(DBUtils.getLocName(alert.getLocation(), alert.getLocationType(), getActivity()) + " - " + dateString + "\n" + note);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.meteo_alert_show), listener);
		// alternativeText is both the label of the negative button and the value that decides its
		// action in the listener above.
		builder.setNegativeButton(alternativeText, listener);
		builder.create().show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final MeteoAlert meteoAlert = listAdapter.getItem(position);
		// Automatic alerts cannot be deleted; returning false leaves the long press unhandled, so
		// no delete dialog appears.
		if(meteoAlert.getAuto().equals("1")) {
			// Its an automatic alert
			return false;
		}

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE) {
					// Analitycs
					AnalyticsUtils.getInstance().sendEvent("meteo.alert", "rimozione allerta");

					progressDialog.show();

					WSManager.WSManagerListener listener = new WSManager.WSManagerListener() {
						@Override
						public void onWSResponse(Object result) {
							// Only the view is checked here, while the other callbacks also check
							// the activity.
							if(getView() == null){
								return;
							}

							// Alert removed
							meteoAlertsList.remove(meteoAlert);

							// Refresh the list
							showListContent();

							progressDialog.dismiss();
						}

						@Override
						public void onWSError(Exception error) {
							if(getView() == null){
								return;
							}

							Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
						}

						@Override
						public void onWSConnectionError() {
							if(getView() == null){
								return;
							}

							progressDialog.dismiss();
							((MainActivity) getActivity()).showConnectionError();
						}
					};

					// Deleting alert
					WSManager wsManager = new WSManager(getActivity(), listener);
					wsManager.deleteMeteoAlertItem(meteoAlert.getId());
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(meteoAlert.getName());
		builder.setMessage(getString(R.string.meteo_alert_dialog_message));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), listener);
		builder.setNegativeButton(getString(R.string.cancel), listener);
		builder.create().show();

		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_plus) {
			// The new alert is given the index just past the end of the list, with type_5 as its
			// starting type.
			FragmentsManager.getInstance().setContentFragmentAndAddToBackStack(MeteoAlertDetailFragment.newInstance(meteoAlertsList, meteoAlertsList.size(), getString(R.string.meteo_alert_type_5)));
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onStateButtonClicked(final ImageView button, final MeteoAlert alert) {
		// The state is flipped on the model before the save request and flipped back if the save
		// fails. Only the button image waits for success.
		if(alert.getState().equals("1")) {
			alert.setState("0");
		}
		else {
			alert.setState("1");
		}
		// Holds the new state for the callbacks: on success it picks the button image, and on
		// failure it tells them which value to restore.
		final String state = alert.getState();

		if(alert.getState().equalsIgnoreCase("1")) {
			// Analitycs
			AnalyticsUtils.getInstance().sendEvent("meteo.alert", "attivazione allerta");
		}
		else {
			// Analitycs
			AnalyticsUtils.getInstance().sendEvent("meteo.alert", "disattivazione allerta");
		}

		// Change response
		WSManager.WSManagerListener listener = new WSManager.WSManagerListener() {
			@Override
			public void onWSResponse(Object result) {
				if(getActivity() == null || getView() == null) {
					return;
				}

				if(state.equals("1")) {
					button.setImageResource(R.drawable.meteoalert_activation_green_button);
				}
				else {
					button.setImageResource(R.drawable.meteoalert_activation_red_button);
				}
			}

			@Override
			public void onWSError(Exception error) {
				// The state is restored before the view check, so the model is reverted even when
				// the view is already gone.
				alert.setState(state.equals("1") ? "0" : "1");
				if(getActivity() == null || getView() == null) {
					return;
				}

				Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onWSConnectionError() {
				alert.setState(state.equals("1") ? "0" : "1");
				if(getActivity() == null || getView() == null) {
					return;
				}

				((MainActivity) getActivity()).showConnectionError();
			}
		};

		// Saving the alert
		WSManager wsManager = new WSManager(getActivity(), listener);
		wsManager.saveMeteoAlertItem(alert, true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Collapse soft keyboard
		try {
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus can return null when nothing has focus; the resulting exception is
			// caught below.
			inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
		catch(Exception e) {
			// Fail silently if there's no current focus
		}
	}

	@Override
	public void onWSResponse(Object result) {
		if(getActivity() == null || getView() == null) {
			return;
		}

		ArrayList<MeteoAlert> resultList = (ArrayList<MeteoAlert>) result;
		// A new list is assigned rather than the old one being cleared, and showListContent then
		// builds a new adapter over it.
		meteoAlertsList = new ArrayList<MeteoAlert>();
		// Sepatate list
		for(MeteoAlert alert: resultList) {
			if(alert.getAuto().equals("1")) {
				// Automatic alerts go to the front, which reverses their order, while manual ones
				// keep theirs: [A1, M1, A2, M2] becomes [A2, A1, M1, M2].
				meteoAlertsList.add(0, alert);
			}
			else {
				meteoAlertsList.add(alert);
			}
		}

		showListContent();

		// The notification id is checked only after a server load; with a preloaded list this
		// method is never called.
		if(notificationMeteoAlertId != null) {
			MeteoAlert alert = null;
			for(MeteoAlert meteoAlert: meteoAlertsList){
				if(meteoAlert.getId().equals(notificationMeteoAlertId)){
					alert = meteoAlert;
					break;
				}
			}

			if(alert != null){
				// Clearing the value
				notificationMeteoAlertId = null;

				// OK is the negative label, so that button only closes the dialog.
				onAlertButtonClicked(alert, getString(R.string.ok));
			}
		}
	}

	@Override
	public void onWSError(Exception error) {
		if(getActivity() == null || getView() == null) {
			return;
		}

		Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_SHORT).show();


	}

	@Override
	public void onWSConnectionError() {
		if(getActivity() == null || getView() == null) {
			return;
		}

		((MainActivity) getActivity()).showConnectionError();
	}

	private void showListContent() {
		// The adapter is rebuilt on every call with the current list and this fragment as its
		// state-button listener, then the spinner is hidden.
		listAdapter = new MeteoAlertListAdapter(getActivity(), meteoAlertsList, this);
		listView.setAdapter(listAdapter);
		progress.setVisibility(View.GONE);
	}
}
