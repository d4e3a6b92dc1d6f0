package com.fennora.websdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The privacy page behind the ad badge (AdProtoView): shows privacyUrl full screen in a WebView,
 * in the orientation of the ad that opened it.
 */
public class AdProtoWebviewActivity extends Activity {

    public static void start(Context context, String privacyUrl, int orientation) {
        Intent intent = new Intent(context, AdProtoWebviewActivity.class);
        intent.putExtra("url", privacyUrl);
        intent.putExtra("orientation", orientation);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra("orientation", 1));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
