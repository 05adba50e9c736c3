/*
 * Picks what to show from the intent extras, checked in a fixed order: news, then extra, then the
 * earthquake URL, then the archive URL. The first extra present wins and the rest are ignored. A
 * news item's HTML is requested from WSManager and arrives through the listener callbacks below,
 * while the other cases load a URL directly. The progress bar is hidden when the WebView finishes
 * a page or when the request fails.
 */
package com.calterel.android.calterel;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.MeteoExtras;
import com.calterel.android.calterel.model.MeteoNews;
import com.calterel.android.calterel.utils.ScreenUtils;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.utils.WindowInsetUtils;

/**
 * Shows one page in a WebView: a news article (extra "newsList", a MeteoNews whose full text is
 * loaded from the web service), an extra (extra "extra", a MeteoExtras) or a plain page (extras
 * "TERREMOTO_URL" and "WEATHER_ARCHIVE_URL").
 */
public class NewsDetailActivity extends AppCompatActivity implements WSManager.WSManagerListener {

    /**
     * Receives either a loaded URL or HTML passed in by onWSResponse.
     */
    private WebView webView;
    private ProgressBar progressView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.setCurrentTheme(this);

        super.onCreate(savedInstanceState);

        ThemeUtils.adjustFontScale(this, getResources().getConfiguration());
        ScreenUtils.setOrientationByDevice(this);
        setContentView(R.layout.activity_news_detail);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_content_container), WindowInsetUtils::setViewInsetForFullscreen);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(v -> finish());

        progressView = findViewById(R.id.progress_view);
        webView = findViewById(R.id.webview);
        // JavaScript and DOM storage are enabled for the loaded pages; overview mode with a wide
        // viewport scales a page to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // The spinner stays visible until the first page, or the injected HTML, has finished
        // loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressView.setVisibility(View.GONE);
            }
        });

        MeteoNews news = (MeteoNews) getIntent().getSerializableExtra("newsList");
        MeteoExtras extra = (MeteoExtras) getIntent().getSerializableExtra("extra");

        // If none of the four extras is present, nothing is loaded and the progress bar keeps
        // spinning.
        if (news != null) {
            // In the lists the news text is its title; the article body comes with the detail.
            getSupportActionBar().setTitle(news.getText());
            // The result comes back through onWSResponse, onWSError or onWSConnectionError on this
            // activity.
            new WSManager(this, this).getNewsDetail(news.getId());
        } else if (extra != null) {
            getSupportActionBar().setTitle(extra.getTitolo());
            webView.loadUrl(extra.getUrl());
        } else if (getIntent().getStringExtra("TERREMOTO_URL") != null) {
            getSupportActionBar().setTitle(getString(R.string.menu_earthquake));
            webView.loadUrl(getIntent().getStringExtra("TERREMOTO_URL"));
        } else if (getIntent().getStringExtra("WEATHER_ARCHIVE_URL") != null) {
            // The archive page gets an empty title.
            getSupportActionBar().setTitle("");
            webView.loadUrl(getIntent().getStringExtra("WEATHER_ARCHIVE_URL"));
        }
    }

    @Override
    public void onWSResponse(Object data) {
        // A response that arrives while the activity is closing is dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The cast expects getNewsDetail to deliver a MeteoNews. Its text is loaded as HTML, and
        // relative links resolve against its URL.
        MeteoNews detail = (MeteoNews) data;
        webView.loadDataWithBaseURL(detail.getUrl(), detail.getText(), "text/html", "UTF-8", null);
    }

    @Override
    public void onWSError(Exception ex) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // On error, the spinner is hidden here because no page will finish loading.
        progressView.setVisibility(View.GONE);
        Toast.makeText(this, R.string.xmldataparse_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWSConnectionError() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Same handling as onWSError, with a connection message instead.
        progressView.setVisibility(View.GONE);
        Toast.makeText(this, R.string.noconnection_error, Toast.LENGTH_LONG).show();
    }
}
