/*
 * Fetches a list of videos from a web service through WSManager, shows them with VideoAdapter, and
 * starts VideoPlayerActivity for the tapped item. onStart asks for the videos only when none are
 * held in the field. Otherwise, and again when WSManager responds, updateLayout hides the progress
 * bar and binds the list. The connection error and parse error callbacks hide the progress bar and
 * show a message instead. The fetched list lives as long as the fragment instance, so a recreated
 * view reuses it without a new request.
 */
package com.calterel.android.calterel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.VideoPlayerActivity;
import com.calterel.android.calterel.adapter.VideoAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.MeteoVideo;
import com.calterel.android.calterel.utils.AnalyticsUtils;

import java.util.ArrayList;

/**
 * Video "Home" page
 */
public class VideoListFragment extends Fragment implements WSManager.WSManagerListener, AdapterView.OnItemClickListener {

    private ProgressBar progressView;
    private ListView videoList;
    
    /**
     * Null means nothing has been fetched yet; onStart uses this to decide between a request and a
     * direct rebind.
     */
    private ArrayList<MeteoVideo> videos = null;
    
    public VideoListFragment() {
        super();
    }
    
    /**
     * Called from the WSManager response, which can arrive after the fragment has detached, when
     * getActivity() returns null.
     */
    private void updateLayout() {
        
        if (getActivity()==null) return;
        
        progressView.setVisibility(View.GONE);
        // A new adapter is built on every call, so each rebind shows the current contents of
        // videos.
        VideoAdapter adapter = new VideoAdapter(getActivity(), videos);
        videoList.setAdapter(adapter);
        videoList.setOnItemClickListener(this);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // overwrite the top toolbar menu
        inflater.inflate(R.menu.search_only_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	AnalyticsUtils.getInstance().sendScreenView(getActivity(), "video.home");
    	
        setHasOptionsMenu(true);
        
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.video_title));
        
        View rootView = inflater.inflate(R.layout.fragment_video, container, false);
        
        // updateLayout and the error callbacks use these views, so they depend on onCreateView
        // running before onStart, which the fragment lifecycle guarantees.
        progressView = (ProgressBar)rootView.findViewById(R.id.progress_view);
        videoList = (ListView)rootView.findViewById(R.id.video_list);
        
        return rootView;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The screen name carries the row position; for example, the third row sends
        // "video.giorno-2".
        AnalyticsUtils.getInstance().sendScreenView(getActivity(), "video.giorno-" + position);
        
		// The flag on MainActivity is set before the player starts, so it is already in place when
		// the main activity goes to the background.
		MeteoVideo video = videos.get(position);
        ((MainActivity)getActivity()).setSkipLoadInterstitial(true);
		
		// The player receives the URL, id and date under these string keys.
		Intent videoIntent = new Intent(getActivity(), VideoPlayerActivity.class);
		videoIntent.putExtra("video_url", video.getUrl());
        videoIntent.putExtra("video_id", video.getId());
        videoIntent.putExtra("video_date", video.getDate());
		startActivity(videoIntent);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            ((MainActivity)getActivity()).toggleSearchViewWidget();
        }
        
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible, so only the first visit, or one
        // after a failed fetch, reaches the network.
        if (videos==null) new WSManager(getActivity(), this).getVideos();
        else updateLayout();        
    }

    @Override
    public void onWSConnectionError() {
        
        if (getActivity()==null) return;
        
        progressView.setVisibility(View.GONE);
        ((MainActivity)getActivity()).showConnectionError();
    }

    /**
     * The cast checks only for ArrayList at runtime. A list holding other element types would fail
     * later, at videos.get in onItemClick.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onWSResponse(Object response) {
        videos = (ArrayList<MeteoVideo>)response;
        // The detached check lives inside updateLayout, so storing the response is still safe to
        // do first.
        updateLayout();
    }

    @Override
    public void onWSError(Exception error) {
        
        if (getActivity()==null) return;
        
        progressView.setVisibility(View.GONE);
        
        // A parse failure leaves videos null, so the next onStart tries the request again.
        Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_LONG).show();
    }    
        
}
