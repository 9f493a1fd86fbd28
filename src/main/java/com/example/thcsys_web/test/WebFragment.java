/*
 * Builds its WebView in code with JavaScript on and loads LinphoneMiniActivity.web_url, which must
 * be set before the view is created.
 */
package com.example.thcsys_web.test;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web panel page in a fragment.
 */
public class WebFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webview = new WebView(getActivity());
        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of passing them to a
        // browser app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(LinphoneMiniActivity.web_url);
        return webview;
    }
}
