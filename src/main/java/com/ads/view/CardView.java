package com.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.a.utils.CommonUtils;

/**
 * One card (end, clickable or privacy): an AdWebView showing the card's page, with a close button
 * at the top right and, when configured, a replay button at the top left.
 */
class CardView extends FrameLayout implements AdWebView.AdWebViewListener {

    interface Listener {
        void onClose();
        void onReplay();
        /**
         * url is null for a touch on the card, else the link it opened.
         */
        void onClick(String url);
        /**
         * noInternet tells the page failed because there was no network.
         */
        void onError(String url, boolean noInternet);
    }

    private Context context;
    private AdConfig adConfig;
    private AdWebView webView;
    private TextView closeButton;
    private TextView replayButton;
    private Listener listener;
    /**
     * Cleared by onError so the next start() loads again.
     */
    private boolean loadStarted = false;
    /**
     * Set before the page-finished callback that follows a failure, so ready stays false.
     */
    private boolean loadFailed = false;
    private boolean ready = false;

    public CardView(Context context, AdConfig adConfig, AdWebView.CardType cardType) {
        super(context);
        this.context = context;
        this.adConfig = adConfig;
        setBackgroundColor(Color.BLACK);
        webView = new AdWebView(context, adConfig, cardType);
        webView.setListener(this);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        closeButton = addButton("\u2715", Gravity.RIGHT | Gravity.TOP);
        replayButton = addButton("\u21BB", Gravity.LEFT | Gravity.TOP);
        updateSize();
    }

    private TextView addButton(String label, int gravity) {
        int size = (int) CommonUtils.dpToPx(context, 30);
        int margin = (int) CommonUtils.dpToPx(context, 5);
        TextView button = new TextView(context);
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(Color.argb(128, 0, 0, 0));
        button.setOnClickListener(new DoubleTapListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    // Any button other than close counts as replay.
                    if (v == closeButton) {
                        listener.onClose();
                    } else {
                        listener.onReplay();
                    }
                }
            }
        });
        LayoutParams layoutParams = new LayoutParams(size, size, gravity);
        layoutParams.setMargins(margin, margin, margin, margin);
        addView(button, layoutParams);
        return button;
    }

    public void configure(boolean replayVisible, boolean closeVisible) {
        replayButton.setVisibility(replayVisible ? VISIBLE : GONE);
        closeButton.setVisibility(closeVisible ? VISIBLE : GONE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Loads the page once; after a failed load the next start tries again.
     */
    public void start() {
        // A second start while loading or after success does nothing.
        if (!loadStarted) {
            loadStarted = true;
            loadFailed = false;
            webView.loadContent();
        }
    }

    public void resume() {
        webView.onResume();
    }

    public void pause() {
        webView.onPause();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Takes the size in the config.
     */
    public void updateSize() {
        setLayoutParams(new LayoutParams(adConfig.getWidth(), adConfig.getHeight(), Gravity.CENTER));
    }

    public void resetSize() {
        updateSize();
    }

    public void release() {
        // Cleared first so callbacks during teardown reach no one.
        listener = null;
        removeAllViews();
        webView.destroy();
    }

    @Override
    public void onUrlClicked(String url) {
        if (listener != null) {
            listener.onClick(url);
        }
    }

    @Override
    public void onPageLoaded(String url) {
        // The page-finished callback also follows a failed load.
        ready = !loadFailed;
    }

    @Override
    public void onError(String url) {
        loadStarted = false;
        loadFailed = true;
        ready = false;
        if (listener != null) {
            // The network is checked at the time of the error.
            listener.onError(url, !CommonUtils.isNetworkConnected(context));
        }
    }
}
