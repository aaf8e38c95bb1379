package com.lormeto.catholichymn.vatican;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page in a WebView of the app's own when no browser offers custom tabs.
 */
public class WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {

    @Override
    public void openUri(Activity activity, Uri uri) {
        activity.startActivity(new Intent(activity, WebViewActivity.class).setData(uri));
    }

    /**
     * A screen holding just the WebView, showing the page of its intent's data.
     */
    public static class WebViewActivity extends AppCompatActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            WebView webView = new WebView(this);
            setContentView(webView);
            webView.loadUrl(getIntent().getDataString());
        }
    }
}
