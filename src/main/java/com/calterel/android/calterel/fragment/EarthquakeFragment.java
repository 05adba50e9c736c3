/*
 * Lists earthquakes fetched through WSManager, filtered by a minimum magnitude that three radio
 * buttons set to 0, 2 or 4. Each request shows the progress bar; onWSResponse hides it, fills or
 * updates the RecyclerView and, when the list is empty, shows a message worded by the filter. The
 * magMin field is shared between the click handler and the response callback, so the empty-list
 * text matches the filter requested last. The options menu opens the info screen.
 */
package com.calterel.android.calterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.ListEarthquakeAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.MeteoEarthquake;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EarthquakeFragment extends Fragment implements WSManager.WSManagerListener, View.OnClickListener {

    private static final String TAG = "EarthquakeFragment";

    private MainActivity mMainActivity;
    private RecyclerView mRecyclerView;
    private TextView mNoEarthquakesFounded;
    private ProgressBar mProgressBar;

    private RadioButton mAnyMagRb;
    private RadioButton mTwoMagRb;
    private RadioButton mFourMagRb;

    /**
     * The last requested minimum magnitude; onWSResponse reads it to pick the empty-list message.
     */
    int magMin;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_earthquake, container, false);

        // hide background fake actionbar
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.GONE);
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle("");
        FragmentsManager.getInstance().getMainActivity().updateSearchButtonVisibility(false);

        setHasOptionsMenu(true);

        mMainActivity = (MainActivity) getActivity();
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.menu_earthquake_title));

        mNoEarthquakesFounded = view.findViewById(R.id.eart_no_earthquakes_founded);

        mAnyMagRb = view.findViewById(R.id.eart_any_magnitudo);
        mTwoMagRb = view.findViewById(R.id.eart_two_magnitudo);
        mFourMagRb = view.findViewById(R.id.eart_four_magnitudo);

        mRecyclerView = view.findViewById(R.id.eart_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setHasFixedSize(true);

        mProgressBar = view.findViewById(R.id.eart_progress);

        mAnyMagRb.setOnClickListener(this);
        mTwoMagRb.setOnClickListener(this);
        mFourMagRb.setOnClickListener(this);

        // The first load uses minimum magnitude 0, matching the "any" filter.
        magMin = 0;
        mProgressBar.setVisibility(View.VISIBLE);
        new WSManager(getActivity(), this).getEarthquake(0);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_earthquake, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_item_info) {
            FragmentsManager.getInstance().setContentFragment(new EarthquakeInfoFragment());
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // The list stays hidden and the spinner visible until a response arrives, when
        // onWSResponse sets the visibility again.
        mProgressBar.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);

        // Each button sets magMin and requests the same value; for example, the two-magnitude
        // button sets magMin to 2 and calls getEarthquake(2). Every request uses a new WSManager.
        switch (id) {
            case R.id.eart_any_magnitudo:
                magMin = 0;
                new WSManager(getActivity(), this).getEarthquake(0);
                break;

            case R.id.eart_two_magnitudo:
                magMin = 2;
                new WSManager(getActivity(), this).getEarthquake(2);
                break;

            case R.id.eart_four_magnitudo:
                magMin = 4;
                new WSManager(getActivity(), this).getEarthquake(4);
                break;
        }

    }

    @Override
    public void onWSResponse(Object response) {
        // A response can arrive after the fragment has left its activity; returning early here
        // avoids getResources and view updates on a detached fragment.
        if (getActivity() == null) {
            return;
        }

        MeteoEarthquake data = (MeteoEarthquake) response;

        mProgressBar.setVisibility(View.GONE);

        mRecyclerView.setVisibility(View.VISIBLE);

        // The count s drives both visibilities. With s = 0 and magMin = 4, the list is hidden and
        // the text shows the greater-than message formatted with 4.
        final int s = data.getTerremoti().size();
        mRecyclerView.setVisibility(s > 0 ? View.VISIBLE : View.GONE);
        mNoEarthquakesFounded.setVisibility(s > 0 ? View.GONE : View.VISIBLE);
        if (s == 0) {
            if (magMin == 0) {
                mNoEarthquakesFounded.setText(getResources().getString(R.string.eart_no_eartquake));
            } else if (magMin > 0) {
                mNoEarthquakesFounded.setText(getResources().getString(R.string.eart_no_eartquake_greater_than, magMin));
            }
        }

        setAdapter(data.getTerremoti());
    }

    @Override
    public void onWSError(Exception exception) {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onWSConnectionError() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * The first response creates the adapter; later responses hand the new list to the existing
     * adapter, so the RecyclerView keeps one adapter for the life of its view.
     */
    private void setAdapter(ArrayList<MeteoEarthquake.Terremoto> data) {

        if (mRecyclerView.getAdapter() == null) {

            ListEarthquakeAdapter adapter = new ListEarthquakeAdapter((MainActivity) getActivity(), data);
            mRecyclerView.setAdapter(adapter);

        } else
            ((ListEarthquakeAdapter) mRecyclerView.getAdapter()).setTerremoti(data);
    }

    private String timestampToStringDate(long timestamp) {
        return timestampToStringDate(timestamp, "dd/MM/yyyy HH:mm");
    }

    /**
     * The time is in seconds and is multiplied by 1000 for Timestamp; for example, 60 becomes
     * 60000 ms. It is formatted with the pattern in the default time zone.
     */
    private String timestampToStringDate(long time, String pattern) {
        Timestamp stamp = new Timestamp(time * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(stamp);
    }

    /**
     * The current time is cut to whole seconds, because the formatter expects seconds.
     */
    private String currentDateString() {
        long timestamp = System.currentTimeMillis() / 1000L;
        return timestampToStringDate(timestamp);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
