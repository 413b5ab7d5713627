/*
 * Builds a FrameLayout holding a WebView with JavaScript on and a centered spinner, then loads the
 * subclass's start URL. The WebView's client passes each page start and finish to the subclass's
 * abstract hooks. The spinner is shown on every page start and hidden just before each finish hook
 * runs. Subclasses can call showProgressBar to show it again.
 */
package com.mellelia.android.thirdparty;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A web page for a sign-in flow. It loads getLoadingUrl() into its WebView and hands each page's
 * start and finish to the subclass. The progress bar shows while a page loads and whenever the
 * subclass asks for it.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Both views are made only in onCreateView, so showProgressBar and the callbacks need that
     * method to have run first.
     */
    private WebView mWebView;
    private ProgressBar mProgressBar;

    protected abstract String getLoadingUrl();

    protected abstract void onPageStarted(WebView webView, String url, Bitmap favicon);

    protected abstract void onPageFinished(WebView webView, String url);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        mWebView = new WebView(getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The callbacks read mProgressBar, which is assigned a few lines below. Page events only
        // follow the loadUrl call at the end, and by then both fields are set.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgressBar();
                BaseFragment.this.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden before the subclass runs, so it can show the bar again for its own work.
                mProgressBar.setVisibility(View.GONE);
                BaseFragment.this.onPageFinished(view, url);
            }
        });
        mProgressBar = new ProgressBar(getActivity());
        layout.addView(mWebView);
        // FrameLayout draws its children in the order they are added, so the spinner, added
        // second, sits over the page.
        layout.addView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Loading comes last, after the client is set and both views are in place, so the first
        // page's start already reaches the hooks and the spinner.
        mWebView.loadUrl(getLoadingUrl());
        return layout;
    }

    protected void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }
}
