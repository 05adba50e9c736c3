/*
 * Shows a list of alert type strings and hands the one the user taps back to the fragment that
 * opened the picker, then navigates back. The caller is kept as the target fragment, and the
 * listenerId from the arguments is passed back with the choice so one caller can tell several
 * pickers apart.
 */
package com.calterel.android.calterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.MeteoAlertTypesListAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;

import java.util.ArrayList;

public class MeteoAlertTypesFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	private MeteoAlertTypesListAdapter listAdapter;
	private ArrayList<String> typesList;
	private int listenerId;

	public interface TypeSelectedListener {
		void onTypeSelected(String type, int listenerId);
	}

	public static MeteoAlertTypesFragment newInstance(ArrayList<String> list, TypeSelectedListener listener, int listenerId) {

		MeteoAlertTypesFragment f = new MeteoAlertTypesFragment();
		// The listener must be a Fragment or this cast throws; it is stored as the target fragment
		// rather than in a field.
		f.setTargetFragment((Fragment) listener, 0);

		Bundle args = new Bundle();
		args.putSerializable("types_list", list);
		args.putInt("listener_id", listenerId);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			typesList = (ArrayList<String>) args.getSerializable("types_list");
			// getInt returns 0 when the id is missing.
			listenerId = args.getInt("listener_id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_meteo_alert_types, container, false);
		listView = (ListView) view.findViewById(R.id.list);

		listAdapter = new MeteoAlertTypesListAdapter(getActivity(), typesList);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String type = listAdapter.getItem(position);

		((TypeSelectedListener) getTargetFragment()).onTypeSelected(type, listenerId);

		// The choice is delivered before navigating back, so the caller already has it when it
		// returns.
		FragmentsManager.getInstance().goBack();
	}
}
