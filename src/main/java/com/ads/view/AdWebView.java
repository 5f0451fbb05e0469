/*
 * Loads an ad card in a WebView with JavaScript enabled and reports clicks, finished pages and
 * errors to an optional listener. The URL comes from the ad config and depends on the card type. A
 * touched flag links the parts: a visible press sets it, loadContent clears it, and the inner
 * client reports a navigated URL as clicked only while it is set. Set the listener before
 * loadContent so the callbacks arrive.
 */
package com.ads.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.a.utils.CommonUtils;

class AdWebView extends WebView {
    private AdWebViewListener listener;
    private Context context;
    private AdConfig adData;
    private CardType cardType;
    private boolean touched = false;

    public AdWebView(Context context, AdConfig adData, CardType cardType) {
        super(context);
        this.context = context;
        this.adData = adData;
        this.cardType = cardType;
        configureWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        // The client and settings are applied in the constructor, so every load uses them.
        super.setWebViewClient(new AdWebViewClient());
        super.getSettings().setJavaScriptEnabled(true);
        super.getSettings().setLoadWithOverviewMode(true);
        super.getSettings().setUseWideViewPort(true);
    }

    // Load the content
    public void loadContent() {
        String url;
        // Any other type, PRIVACY_CARD included, loads the thumbnail URL.
        if (CardType.END_CARD == cardType) {
            url = adData.getEndCardUrl();
        } else if (CardType.CLICKABLE_CARD == cardType) {
            url = adData.getClickableCard().getImageUrl();
        } else {
            url = adData.getThumbnail().getUrl();
        }
        // When offline, nothing loads and onError receives the URL that would have been loaded.
        if (!CommonUtils.isNetworkConnected(context)) {
            reportError(url);
        } else {
            // Clearing touched means redirects from this load are not reported as clicks until the
            // next press.
            this.touched = false;
            super.loadUrl(url);
        }
    }

    private void reportError(String url) {
        if (this.listener != null) {
            this.listener.onError(url);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each visible press reports onUrlClicked(null) right away, so a tap that navigates also
        // triggers a second call carrying the URL.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getVisibility() == View.VISIBLE) {
            this.touched = true;
            if (this.listener != null) {
                this.listener.onUrlClicked(null);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void destroy() {
        // Loading stops and the clients are detached before super.destroy, then the fields are
        // nulled; the view cannot be reused afterwards.
        super.stopLoading();
        super.setWebChromeClient(null);
        super.setWebViewClient(null);
        super.removeAllViews();
        super.destroyDrawingCache();
        super.destroy();
        this.adData = null;
        this.listener = null;
        this.cardType = null;
        this.context = null;
    }

    class AdWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (listener != null && touched) {
                listener.onUrlClicked(url);
            }
            boolean overrideNeeded;
            // For a non-blank deep link this returns true, so the WebView never loads the URL
            // itself, even when openUrl throws and onError is reported.
            String deepLink = AdUtils.resolveDeepLink(url, false);
            if (CommonUtils.isNotBlank(deepLink)) {
                try {
                    AdUtils.openUrl(context, deepLink);
                    view.stopLoading();
                } catch (Exception ex) {
                    reportError(url);
                }
                overrideNeeded = true;
            } else {
                overrideNeeded = super.shouldOverrideUrlLoading(view, url);
            }
            return overrideNeeded;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            reportError(failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) {
                listener.onPageLoaded(url);
            }
        }
    }

    protected interface AdWebViewListener {
        void onUrlClicked(String url);

        void onPageLoaded(String url);

        void onError(String url);
    }

    public void setListener(AdWebViewListener listener) {
        this.listener = listener;
    }

    public enum CardType {
        END_CARD, CLICKABLE_CARD, PRIVACY_CARD;
    }
}
