/*
 * Displays the privacy policy by setting the screen title and loading a fixed remote policy page
 * into the layout's WebView; it has no navigation handling of its own.
 */
package com.talvatia.sxzjy.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.activity.base.BaseActivity;

public class PrivacyActivity extends BaseActivity {

    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        setTitle("隐私政策");

        webView = findViewById(R.id.privacy_webview);
        webView.loadUrl("https://mobile.rescue-app.example/user/privacyPolicy");
    }

}
