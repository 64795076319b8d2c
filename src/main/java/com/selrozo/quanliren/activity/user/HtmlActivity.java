/*
 * Shows the page at the "url" extra in a WebView with JavaScript enabled, under a fixed title.
 */
package com.selrozo.quanliren.activity.user;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.quanliren_html)
public class HtmlActivity extends BaseActivity {

    @ViewById(R.id.webview)
    WebView webview;

    @Extra
    public String url;

    @Override
    public void init() {
        super.init();
        title.setText("用户协议");
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A null or empty url leaves the WebView blank; "".equals(null) is false, so the null test
        // after it is reached safely.
        if (!"".equals(url) && url != null)
            webview.loadUrl(url);
    }

}
