/*
 * Shows a video page in a WebView. newInstance stores the URL in the arguments, onCreateView reads
 * it back and adjusts the main activity's toolbar, and onViewCreated configures the WebView and
 * loads the themed URL. The WebView state is written in onSaveInstanceState and restored in
 * onActivityCreated. The first load is skipped when saved state exists, so the restored page is
 * not replaced. The inner WebChromeClient hands the page's fullscreen video to the main activity
 * and restores the requested orientation when fullscreen ends.
 */
package com.calterel.android.calterel.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.utils.ScreenUtils;
import com.calterel.android.calterel.utils.ThemeUtils;

public class VideoSkyFragment extends Fragment {

    /**
     * Argument key shared by newInstance, which writes it, and onCreateView, which reads it.
     */
    private static final String VIDEO_URL = "video_url";

    private WebView webView;

    /**
     * Stays null when the fragment has no arguments or no URL under the key. setWebview then shows
     * a toast and leaves the WebView unconfigured.
     */
    private String webViewURL;


    /**
     * Builds the fragment with the URL in its arguments, so the URL survives when the system
     * recreates the fragment.
     */
    public static VideoSkyFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(VIDEO_URL, url);
        VideoSkyFragment fragment = new VideoSkyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebview(Bundle savedInstanceState) {
        if(webViewURL == null){
            Toast.makeText(getContext(), "URL non corretto",Toast.LENGTH_SHORT).show();
            return;
        }

        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setWebChromeClient(new MyChrome());

        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setAllowFileAccess(true);
        // Cached copies are used even when expired, and the network is used only when nothing is
        // cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Lets the page start playback without a tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // With saved state the page comes from restoreState in onActivityCreated, which runs after
        // this, so loading here would be overwritten anyway.
        if (savedInstanceState == null) {
            webView.loadUrl(ThemeUtils.getThemedWebViewUrl(getContext(), webViewURL));
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated follows onCreateView, so webView is normally set here; the null check
        // covers a fragment created without a view.
        if (savedInstanceState!= null && webView != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vg = inflater.inflate(R.layout.fragment_video_sky, container, false);
       
         // The fragment has no options menu, and the main activity's search button is hidden to
         // match.
         setHasOptionsMenu(false);

        FragmentsManager.getInstance().getMainActivity().updateSearchButtonVisibility(false);
        FragmentsManager.getInstance().getMainActivity().getToolbar().setTitle(getContext().getString(R.string.video_title));
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);

        ThemeUtils.setHeaderBackgroundColor(getActivity());

        webView = (WebView) vg.findViewById(R.id.webview);

        Bundle bundle = getArguments();
        if (bundle != null) {
            webViewURL = bundle.getString(VIDEO_URL);

        }
        return vg;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Puts the orientation back to the device default in case fullscreen video left it set to
        // the user's orientation.
        if(getActivity()!=null) ScreenUtils.setOrientationByDevice(getActivity());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Writes the page history into the same bundle that onActivityCreated and
            // onViewCreated later receive.
            webView.saveState(outState);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setWebview(savedInstanceState);
    }
    
     /**
      * Keeps the fullscreen view, its callback and the orientation from before fullscreen, between
      * onShowCustomView and onHideCustomView.
      */
     private class MyChrome extends WebChromeClient {

        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        private int mOriginalOrientation;

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Falls back to the app icon as the video poster when the system supplies none.
            if (super.getDefaultVideoPoster() == null)
                return BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
            else
                return super.getDefaultVideoPoster();
        }

        @Override
        public void onHideCustomView() {
            if (getActivity()==null) return;

            ((MainActivity)getActivity()).hideFullscreenVideo();
            getActivity().setRequestedOrientation(mOriginalOrientation);

            // The WebView must be told the custom view is gone. Clearing the fields lets the next
            // onShowCustomView pass its check.
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
            mCustomView = null;
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            if (getActivity()==null) return;

            // A second show request while one view is already fullscreen hides the current view
            // and does not show the new one.
            if (mCustomView != null) {
                onHideCustomView();
                return;
            }
            mCustomView = view;
            // The orientation is saved before it is changed, so onHideCustomView can put it back.
            mOriginalOrientation = getActivity().getRequestedOrientation();
            mCustomViewCallback = callback;
            // SCREEN_ORIENTATION_USER lets the user rotate to landscape while the video is
            // fullscreen.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            ((MainActivity)getActivity()).showFullscreenVideo(mCustomView);
        }
        
    }
}
