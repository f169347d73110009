/*
 * Shows the help FAQ page in a WebView with JavaScript enabled, and lets the user pull down to
 * reload it.
 */
package com.raltatec.ourphotoalbum.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.common.BaseToolbarActivity;

public class FAQActivity extends BaseToolbarActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_faq);
    final WebView webView = (WebView) findViewById(R.id.webview);
    webView.loadUrl("https://app-help.example/faq.html");
    webView.getSettings().setJavaScriptEnabled(true);
    final SwipeRefreshLayout swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
    swipe_container.setOnRefreshListener(() -> {
      // The refresh spinner is cleared as soon as the reload starts, not when loading finishes.
      webView.reload();
      swipe_container.setRefreshing(false);
    });
  }
}
