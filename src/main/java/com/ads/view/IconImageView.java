/*
 * Builds the privacy thumbnail view from the config's Thumbnail bitmap, scaled once in the
 * constructor. It reports its size including margins, so neighbouring views can keep clear of it.
 */
package com.ads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.a.utils.CommonUtils;

/**
 * The privacy thumbnail at the bottom left: the Thumbnail's bitmap with its longer side scaled to
 * 20dp.
 */
class IconImageView extends ImageView {
    private int iconWidth;
    private int iconHeight;

    public IconImageView(Context context, AdConfig adConfig) {
        super(context);
        Bitmap source = adConfig.getThumbnail().getBitmap();
        // For example, if 20dp is 60px, a 40x20 source gets scale 1.5 and becomes 60x30.
        float scale = CommonUtils.dpToPx(context, 20) / Math.max(source.getWidth(), source.getHeight());
        // Math.max keeps each side at least 1px, because createScaledBitmap rejects a size of 0.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, Math.max(1, (int) (source.getWidth() * scale)), Math.max(1, (int) (source.getHeight() * scale)), true);
        int margin = (int) CommonUtils.dpToPx(context, 5);
        // Like the skip button, the size given out includes the margins.
        iconWidth = bitmap.getWidth() + margin * 2;
        iconHeight = bitmap.getHeight() + margin * 2;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight(), Gravity.LEFT | Gravity.BOTTOM);
        layoutParams.setMargins(margin, margin, margin, margin);
        setLayoutParams(layoutParams);
        setBackgroundColor(Color.TRANSPARENT);
        setImageBitmap(bitmap);
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public void release() {
        setImageBitmap(null);
    }
}
