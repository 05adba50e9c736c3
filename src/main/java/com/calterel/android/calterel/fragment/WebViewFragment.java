/*
 * General in-app browser screen. create stores a URL argument, and onCreateView hides search and
 * switches the shared toolbar to a back arrow with the fake action bar background visible. It then
 * sets up a WebView with JavaScript, DOM storage, fit-to-screen and pinch zoom, and loads that
 * URL. Setting a WebViewClient also keeps link navigation inside this WebView instead of handing
 * it to another app, and the client hides the progress bar when a page finishes.
 */
package com.calterel.android.calterel.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FragmentsManager;

/**
 * Shows one web page (e.g. a resort's ski map) inside the main screen, with a back arrow.
 */
public class WebViewFragment extends Fragment {

    /**
     * Argument key used by create and read back in onCreateView.
     */
    private static final String URL = "url";

    private WebView webView;
    private ProgressBar progressView;

    /**
     * Use this factory, because onCreateView reads the URL from the arguments, which the bare
     * constructor leaves unset.
     */
    public static WebViewFragment create(String url) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(false);

        FragmentsManager.getInstance().getMainActivity().updateSearchButtonVisibility(false);
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
        FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);

        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);

        progressView = rootView.findViewById(R.id.progress_view);
        webView = rootView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Zoom works by pinch gesture only, because the on-screen zoom buttons are hidden.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on the UI thread after each finished load; hiding an already hidden bar has
                // no effect.
                progressView.setVisibility(View.GONE);
            }
        });

        webView.loadUrl(getArguments().getString(URL));

        return rootView;
    }
}
