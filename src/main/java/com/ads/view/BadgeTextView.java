/*
 * Builds the clickable card's label as white single-line text on a translucent black strip. Its
 * corner comes from a FrameLayout gravity chosen by the card's position. The margins and maximum
 * width leave room for the thumbnail and skip-button widths passed in.
 */
package com.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.a.utils.CommonUtils;

/**
 * The clickable card's label, in the corner its CardConfig names, kept clear of the thumbnail
 * (left) and the skip button (right).
 */
class BadgeTextView extends TextView {
    private int reservedWidth;

    public BadgeTextView(Context context, AdConfig adConfig, int thumbnailWidth, int thumbnailHeight, int skipWidth, int skipHeight) {
        super(context);
        CardConfig cardConfig = adConfig.getClickableCard();
        int padding = (int) CommonUtils.dpToPx(context, 5);
        // Kept so that updateMaxWidth can recompute the cap when the ad is resized.
        reservedWidth = thumbnailWidth + skipWidth;
        setText(cardConfig.getLabel());
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
        setPadding(padding * 2, padding, padding * 2, padding);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        int gravity;
        switch (cardConfig.getPosition()) {
            case LEFT_BOTTOM:
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case LEFT_TOP:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case RIGHT_TOP:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            // RIGHT_BOTTOM, and any other position, places the label at the bottom right.
            default:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
        // The side margins reserve the thumbnail and skip widths whichever corner is used. For
        // example, a 40px thumbnail with 5px padding gives a 45px left margin.
        layoutParams.setMargins(thumbnailWidth + padding, padding, skipWidth + padding, padding);
        setLayoutParams(layoutParams);
        updateMaxWidth(adConfig.getWidth());
    }

    public void updateMaxWidth(int width) {
        if (width > 0) {
            // A width of 0 or less is ignored. For example, a width of 300 with 100 reserved caps
            // the label at 200px, and longer text ends in an ellipsis.
            setMaxWidth(Math.max(0, width - reservedWidth));
        }
    }

    public void release() {
        setOnClickListener(null);
        setText(null);
    }
}
