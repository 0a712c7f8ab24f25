/*
 * Opens the link passed in the intent in an in-app WebView with JavaScript on, and returns the
 * first download the page starts as this activity's result. A missing or empty "link" extra shows
 * an error toast and closes the activity. When the page triggers a download, the URL goes into the
 * "result" extra with RESULT_OK and the activity finishes instead of downloading the file.
 */
package com.evnonor.soft.twrpmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

@SuppressLint("SetJavaScriptEnabled")
public class Webview extends Activity{
	 
    WebView webView;
 
    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState){
 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
 
        webView = (WebView)findViewById(R.id.webView1);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webView.setWebViewClient(new WebViewClient()); 
        webView.getSettings().setJavaScriptEnabled(true);
        final Activity activity = this;
        webView.setWebChromeClient(new WebChromeClient() {
          public void onProgressChanged(WebView view, int progress) {
            // Activities and WebViews measure progress with different scales.
            activity.setProgress(progress * 100);
          }
        });
        
        
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
        	String link = extras.getString("link");
        	if(link == null || link.isEmpty()) {
        		Toast.makeText(getApplicationContext(), getString(R.string.somewrong), Toast.LENGTH_SHORT).show();
        		finish();
        		return;
        	}
        	// "&id=true" is appended as it is, so the link should already carry a query string;
        	// e.g. "...?file=x" becomes "...?file=x&id=true".
        	webView.loadUrl(link + "&id=true");
        } else {
        	Toast.makeText(getApplicationContext(), getString(R.string.somewrong), Toast.LENGTH_SHORT).show();
    		finish();
        }
        
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent();
                // The caller reads the download URL from the "result" extra of the returned
                // intent.
                i.putExtra("result", Uri.parse( url ).toString());
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });
 
    }
 
       // Back presses are ignored.
       @Override
       public void onBackPressed(){
    }
       
}
