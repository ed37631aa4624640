/*
 * Opens a screen holding a single WebView and loads a fixed external web page into it when the
 * screen is created.
 */
package com.talnovik.foreverproiptv.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.supermedia.foreverproiptvpro.R;

public class AboutActivity extends AppCompatActivity {

    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        webView = findViewById(R.id.webview);
        webView.loadUrl("https://google.com");

    }
}
