/*
 * Shows one news page in a WebView and returns to the home screen when the user closes it.
 * onCreateView reads the "page_id" and "special" arguments, sets the action bar title, configures
 * the WebView with zoom, JavaScript and a script bridge, scales it to the screen width and starts
 * loading. The progress bar gives way to the WebView once the page finishes. Links tapped in the
 * page go to an external ACTION_VIEW intent. The toolbar close item and the page's call to
 * closeWebNews both swap in a new HomeFragment through FragmentsManager.
 */
package com.calterel.android.calterel.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FragmentsManager;

public class StandardNotificationFragment extends Fragment {

    private ProgressBar progressView;
    private WebView webView;
    private boolean specialUnit = false;

    // Metodo: in base alla risoluzione imposto il fattore di zoom dei contenuti della webview
    private int getScale() {

        WindowManager wm = (WindowManager) getActivity().getSystemService(Activity.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Width is taken as a percentage of a 320-pixel baseline: a 720-pixel display gives
        // 720/320*100 = 225% zoom, and intValue drops any fraction, so 1080 gives 337.
        Double val = ((double) display.getWidth() / (double) 320) * 100d;
        int scale = val.intValue();

        return scale;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The close item inflated here is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.close_notification_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Without this the fragment's onCreateOptionsMenu would not be called and the close item
        // would not appear.
        setHasOptionsMenu(true);
        // getArguments must be set before the fragment is shown; a missing "special" key leaves
        // specialUnit false.
        specialUnit = getArguments().getBoolean("special", false);

        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle("News");
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);

        View rootView = inflater.inflate(R.layout.fragment_standard_notification, container, false);

        progressView = rootView.findViewById(R.id.progress_view);
        webView = rootView.findViewById(R.id.webview);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setBlockNetworkLoads(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);  // zoom e +
        webView.getSettings().setJavaScriptEnabled(true);  // javascript
        // Page scripts reach the bridge under the name JSInterface; only methods annotated
        // @JavascriptInterface are callable from them.
        webView.addJavascriptInterface(new JavaScriptInterface(), "JSInterface");

        webView.setPadding(0, 0, 0, 0);

        // getScale goes through getActivity, so it only works while the fragment is attached.
        webView.setInitialScale(getScale());

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                progressView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Returning true stops the WebView from loading the link itself, even when no
                // activity accepts the intent and the exception is only printed.
                return true;
            }
        });

        // A missing page_id is appended as the text "null".
        String url = "http://iphone.news.example/newsList/test.php?id=" + getArguments().getString("page_id");
        webView.loadUrl(url);

        return rootView;
    }

    public class JavaScriptInterface {

        @JavascriptInterface
        public void closeWebNews() {

            if (getActivity() == null) {
                return;
            }
            // Bridge methods run off the UI thread, so the fragment swap is posted to the UI
            // thread; the null check skips it once the fragment is detached.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HomeFragment homeFragment = new HomeFragment();
                    FragmentsManager.getInstance().setContentFragment(homeFragment, true);
                }
            });
        }
    }

    public boolean isSpecialNotification() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_close) {
            HomeFragment homeFragment = new HomeFragment();
            FragmentsManager.getInstance().setContentFragment(homeFragment, true);
        }

        // super is still called after the close action, and for every other item.
        return super.onOptionsItemSelected(item);
    }

}
