/*
 * Lists traffic reports for the highway named by the "sigla" argument and opens that highway's
 * forecast when a row is tapped. onCreateView sets the back icon and title and finds the views.
 * onStart asks WSManager for the list only while none is cached in traffico, otherwise it rebinds
 * the cached list. WSManager answers through the three listener callbacks: a response stores the
 * list and binds it via updateLayout, while errors hide the progress bar and show a connection
 * message or a toast.
 */
package com.calterel.android.calterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.Traffico;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TrafficDetailFragment extends Fragment implements WSManager.WSManagerListener, AdapterView.OnItemClickListener {
    private ListView trafficList;
    private ProgressBar progressView;
    /**
     * Stays null until the first response; onStart uses that to choose between fetching and
     * rebinding.
     */
    private List<Map<String, String>> traffico = null;
    private String selectedSigla;
    private Map<String, String> highway;

    private void updateLayout(){
        // Callbacks can arrive after the fragment is detached, so without an activity nothing is
        // bound.
        if(getActivity()==null){
            return;
        }
        progressView.setVisibility(View.GONE);
        // Keys and view ids pair by position: "image" fills TrafficTag, "time" TrafficTime,
        // "description" TrafficSituation and "title" TrafficTitle.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(),
                traffico,
                R.layout.traffic_row,
                new String[]{"image", "time", "description", "title"},
                new int[]{R.id.TrafficTag, R.id.TrafficTime, R.id.TrafficSituation, R.id.TrafficTitle});
        trafficList.setAdapter(adapter);
        // Rows only become clickable once data has been bound.
        trafficList.setOnItemClickListener(TrafficDetailFragment.this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
        FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);

        View rootView = inflater.inflate(R.layout.fragment_traffic_detail, container, false);
        selectedSigla = getArguments().getString("sigla");
        // The highway map is kept only to be passed unchanged to the forecast screen on click.
        highway = (Map<String, String>) getArguments().getSerializable("highway");

        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(selectedSigla);

        progressView = (ProgressBar) rootView.findViewById(R.id.progress_view);
        trafficList = (ListView) rootView.findViewById(R.id.traffic_list);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position and id are ignored, so every row opens the same forecast for this highway.
        HighwayForecastFragment fragment = new HighwayForecastFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("highway", (Serializable) highway);
        arguments.putBoolean("backButtonShow", true);

        fragment.setArguments(arguments);
        // Menu item 0 is marked selected before the content is replaced.
        FragmentsManager.getInstance().getActualMenuFragment().setMenuItemSelected(0);
        FragmentsManager.getInstance().setContentFragment(fragment,false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A cached list skips the network call, so coming back to a kept fragment shows the old
        // data without reloading.
        if(traffico==null) {
            WSManager wsManager = new WSManager(getActivity(), TrafficDetailFragment.this);
            wsManager.getTrafficList(selectedSigla);
        }
        else{
            updateLayout();
        }
    }

    @Override
    public void onWSConnectionError() {
        if(getActivity()==null){
            return;
        }
        progressView.setVisibility(View.GONE);
        ((MainActivity)getActivity()).showConnectionError();
    }

    @Override
    public void onWSError(Exception e) {
        if(getActivity()==null){
            return;
        }
        // Only the progress bar is hidden; the list stays empty.
        progressView.setVisibility(View.GONE);
        Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWSResponse(Object response) {
        // The response is assumed to be a Traffico; the activity check happens inside
        // updateLayout, after the list is stored.
        traffico = ((Traffico) response).getTraffico();
        updateLayout();
    }
}
