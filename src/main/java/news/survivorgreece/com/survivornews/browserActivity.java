/*
 * Shows a full-screen web view that loads the page whose address arrives in the launching intent's
 * "url" extra.
 */
package news.survivorgreece.com.survivornews;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class browserActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webview = new WebView(this);
        setContentView(webview);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // an outside browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getIntent().getStringExtra("url"));
    }
}
