/*
 * Shows a web page in a WebView. The address comes from the string resource named by the "content"
 * argument and survives recreation through the saved state. The WebView stays hidden behind a
 * loading view until a page finishes; then the loading view is removed and a script deletes a
 * fixed set of page elements by id. backPressed lets the host walk back through the WebView's
 * history before handling back itself.
 */
package com.calnotro.sections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnotro.R;
import com.calnotro.main.DetailsFragment;

public class NewsFragment extends DetailsFragment.SectionFragment {
    private String mURL;
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (savedInstanceState == null)
            mURL = getResources().getString(args.getInt("content"));
        else
            mURL = savedInstanceState.getString("mURL");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragment = inflater.inflate(R.layout._news, container, false);

        // The details for the webview
        mWebView = (WebView) fragment.findViewById(R.id.news);
        final View loading = fragment.findViewById(R.id.loading);

        // Runs after every finished load, including pages reached through links or history, so the
        // visibility swap and clean-up script repeat each time.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                // The script loop skips ids with no matching element, so pages lacking some of
                // them are left as they are.
                view.loadUrl("javascript: " +
                        "var ids = ['mngb', 'searchform', 'appbar', 'top_nav', 'sfcnt', 'subform_ctrl', 'extrares', 'foot', 'footcnt']; " +
                        "for (var i in ids) { var elem = document.getElementById(ids[i]); !elem || elem.parentNode.removeChild(elem) }");
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient());
        // JavaScript must be enabled for the javascript: URL above to run on the page.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.loadUrl(mURL);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mURL", mURL);
    }

    @Override
    public boolean backPressed() {
        // If the webview can go back (through history) go back. Otherwise do normal stuff.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;

        } else return false;
    }
}
