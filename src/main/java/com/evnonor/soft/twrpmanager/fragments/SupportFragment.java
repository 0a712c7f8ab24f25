/*
 * Shows the app's support web page inside a WebView, with JavaScript and DOM storage enabled. A
 * progress bar tracks page loading, and tapped links open in the same view. After layout, the
 * activity's floating menu is pinned to the bottom with a 16 pixel margin, which replaces the
 * margin RestoreFragment sets from its banner height.
 */
package com.evnonor.soft.twrpmanager.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.evnonor.soft.twrpmanager.R;

public final class SupportFragment extends Fragment {

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_support, container, false);
        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.pB1);
        final WebView mWebView = (WebView) v.findViewById(R.id.webView1);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int progress) {
                // The progress meter will automatically disappear when we reach 100%
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning true after loading the link here keeps navigation inside this WebView
                // rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.loadUrl("https://vendor.example/support");
        final FrameLayout frame = (FrameLayout) getActivity().findViewById(R.id.content_frame);
        final FloatingActionsMenu menuMultipleActions = (FloatingActionsMenu) getActivity().findViewById(R.id.menu);

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuMultipleActions.getLayoutParams();

        // Posting to the frame delays the layout change until the frame has been laid out.
        frame.post(new Runnable() {
            @Override
            public void run() {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                // Overwrites any earlier bottom margin, for example the banner-based one, with a
                // fixed 16 pixels.
                params.bottomMargin = 16;
                menuMultipleActions.setLayoutParams(params);
            }
        });
        container.invalidate();
        return v;
    }
}
