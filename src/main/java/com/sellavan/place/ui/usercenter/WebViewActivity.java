/*
 * Activity that loads one page into a WebView under a TitleLayout. onCreate sets the layout from
 * getLayoutId, fills in the title, sets up the WebView and then calls loadPages. Because both
 * hooks run inside onCreate, subclass overrides run there too, and mWebView is set before
 * loadPages.
 */
package com.sellavan.place.ui.usercenter;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sellavan.place.R;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.util.ConstantUtils;
import com.sellavan.place.util.Detect;

/**
 * A web page with a title bar: the page of the "web_url" extra under the "title" extra.
 * Subclasses give their own layout (holding the same views) and load their own pages.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Set in onCreate before loadPages, so overrides of loadPages can use it.
     */
    protected WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.title_web);
        String title = getIntent().getStringExtra("title");
        // A missing or blank title leaves the layout's own title in place.
        if (Detect.isValid(title)) {
            titleLayout.setTitle(title);
        }
        mWebView = (WebView) findViewById(R.id.webview);
        // Links open inside this screen rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        loadPages();
    }

    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    public void loadPages() {
        // Reads the URL extra on every call, so calling this again reloads the same page.
        mWebView.loadUrl(getIntent().getStringExtra(ConstantUtils.KEY_WEBURL));
    }
}
