/*
 * Pollen screen. On view creation it logs the screen, hides the search button and puts the shared
 * toolbar in its top-level drawer state. It then loads the remote-config pollen URL, passed
 * through ThemeUtils, into a WebView. A WebViewClient hides the progress bar once the page
 * finishes.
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
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.ThemeUtils;

/**
 * Pollen section: the site page named by the remote setting pollini_section_url, in a WebView.
 */
public class PolliniFragment extends Fragment {

    private WebView webView;
    /**
     * Read by the WebViewClient callback, which runs after onCreateView has returned.
     */
    private ProgressBar progressView;

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AnalyticsUtils.getInstance().sendScreenView(getActivity(), "pollini");

        setHasOptionsMenu(false);

        FragmentsManager.getInstance().getMainActivity().updateSearchButtonVisibility(false);
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.menu_pollini));
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
        // Only phones get the grey menu icon; on tablets the navigation icon is left as it is.
        if (!getContext().getResources().getBoolean(R.bool.isTablet)) {
            FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);
        }
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);

        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);

        progressView = rootView.findViewById(R.id.progress_view);
        webView = rootView.findViewById(R.id.webview);
        // JavaScript and DOM storage are on for the remote page, and wide viewport with overview
        // mode fits a desktop-width page to the screen.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hiding the bar again is harmless, so repeated finish callbacks from redirects or
                // later loads need no guard.
                progressView.setVisibility(View.GONE);
            }
        });

        // The remote-config URL is passed through ThemeUtils.getThemedWebViewUrl with the context
        // before loading.
        webView.loadUrl(ThemeUtils.getThemedWebViewUrl(getContext(), FirebaseRemoteConfigManager.getInstance().getPolliniUrl()));

        return rootView;
    }
}
