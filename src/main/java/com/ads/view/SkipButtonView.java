/*
 * Builds an ImageView that shows an ad's skip button and places it inside a FrameLayout. The
 * constructor stores the ad config and margins, then calls setupView, which first picks and scales
 * the button image and then derives the layout size and gravity from that image. The image comes
 * from one of two built-in image strings or from a file named by the ad's video info, with a
 * built-in fallback. The computed layout width and height are kept in fields so callers can read
 * them after construction, and release drops the image and the stored references.
 */
package com.ads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ads.logging.AdsLogger;
import com.a.utils.CommonUtils;

import java.io.File;

/**
 * 广告跳过按钮视图
 */
class SkipButtonView extends ImageView {
    /**
     * Held only so dp values can be converted to pixels; cleared by release.
     */
    private Context context;
    /**
     * Supplies the ad type and the video info that decide the image source and the button's
     * corner; cleared by release, so setupView must not run after release.
     */
    private AdConfig adData;
    private int sizeHint;
    /**
     * Bottom margin in pixels, applied only when the video position is LEFT_BOTTOM; the other
     * corners use the fixed 5dp margin.
     */
    private int bottomMargin;
    /**
     * Full layout size including margins; both fields stay 0 until createLayoutParams has run,
     * which the constructor ensures through setupView.
     */
    private int layoutWidth;
    private int layoutHeight;

    /**
     * All fields are assigned before setupView runs, because image loading and layout both read
     * context and adData.
     */
    public SkipButtonView(Context context, AdConfig adData, int sizeHint, int bottomMargin) {
        super(context);
        this.context = context;
        this.adData = adData;
        this.sizeHint = sizeHint;
        this.bottomMargin = bottomMargin;
        setupView();
    }

    /**
     * Can be called again to reload the image and recompute the layout params and stored layout
     * size.
     */
    public void setupView() {
        setBackgroundColor(Color.TRANSPARENT);
        // The bitmap is loaded first because the layout params are sized from its scaled width and
        // height.
        Bitmap bitmap = loadButtonBitmap();

        FrameLayout.LayoutParams layoutParams = createLayoutParams(bitmap.getWidth(), bitmap.getHeight());
        setLayoutParams(layoutParams);

        setImageBitmap(bitmap);

    }

    /**
     * Returns params whose size is the image size plus a 5dp margin on each side, anchored to a
     * corner chosen by ad type and then by video position.
     */
    private FrameLayout.LayoutParams createLayoutParams(int width, int height) {

        // One margin value serves as both the padding added to the size and the inset from the
        // parent's edges.
        int margins = (int) CommonUtils.dpToPx(context, 5);

        // For example, a 100x33 px image with a 5dp margin of 10 px gives a 120x53 px layout.
        layoutWidth = width + margins * 2;
        layoutHeight = height + margins * 2;

        FrameLayout.LayoutParams layoutParams = null;
        // Native ad types always put the button top-right and return early, so the video position
        // is not read for them.
        if (AdConfig.AdType.NATIVE_AD_FLEX == adData.getAdType() || AdConfig.AdType.NATIVE_AD == adData.getAdType()) {
            layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.RIGHT);
            layoutParams.setMargins(layoutParams.leftMargin, margins, margins, layoutParams.bottomMargin);
            return layoutParams;
        }

        // Each case sets margins only on the sides touching its anchored edges and keeps the other
        // sides as the params already hold them.
        switch (adData.getVideoInfo().getPosition()) {
            case LEFT_TOP:
                layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.LEFT);
                layoutParams.setMargins(margins, margins, layoutParams.rightMargin, layoutParams.bottomMargin);
                break;
            case RIGHT_TOP:
                layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.RIGHT);
                layoutParams.setMargins(layoutParams.leftMargin, margins, margins, layoutParams.bottomMargin);
                break;
            // Gravity here has no horizontal bit, and the bottom inset comes from the bottomMargin
            // field instead of the 5dp margin.
            case LEFT_BOTTOM:
                layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.BOTTOM);
                layoutParams.setMargins(margins, layoutParams.topMargin, layoutParams.rightMargin, bottomMargin);
                break;
            // Covers RIGHT_BOTTOM and any position without its own case, anchoring to the
            // bottom-right corner with the 5dp margin on both edges.
            default:
                layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.RIGHT | Gravity.BOTTOM);
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, margins, margins);
                break;
        }
        return layoutParams;
    }

    /**
     * Picks the source image by the video info type, then scales it so its longer side is 50dp,
     * keeping the aspect ratio.
     */
    private Bitmap loadButtonBitmap() {

        Bitmap adBitmap = null;
        VideoInfo videoInfo = adData.getVideoInfo();
        // TYPE1 and TYPE2 each decode their own built-in image string; any other type tries the
        // configured file first.
        switch (videoInfo.getType()) {
            case TYPE1:
                adBitmap = CommonUtils.decodeBitmap("iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAYAAAAvdw6LAAAF7UlEQVR4Ae2aAxArOxSGX41n27Zt27Zt27Zt27Zt+13b9u37O/Nn5p8z293cvdjqzHyzbbJJNvlzkpNtp2paa1vbKpVKqj0KdSZIlUbvQFZITc5ynnWnJ7Q+e39dicIOZYUMSMXtnG/+JBcF+N7L67RgF7CgpidmToCQ/JzNp1hzgHnBnCDvKUqW5eYBc4PiJOxDQb97lMnxuiDoAPbk93ySYmTM9yJnTDFiVs0DPgH9wLdgOelk4IDxuhD4HPQCf4FNJD/281OQy8D+OuCegiwAfga7JCMIZ7IM7kzgCPAQeAd8xOsT4HKwO5hbB4ADOwBUbRRYPawz0vklwSDgbCfJjy0IP7/FOi8EeREq7SHIL2BX6UNiYqwGfgBR9oh2jJ3owLxeYJUIQbIiSH+pd8dJKMjjUu+7YBltv14F0Vk+P/gPqP3DJeUb0BEMBRWKljeCdGFef7Aq0/WetOAEmREcBE4GR+tG6iaKBhPy3ZEOEeRZ8diq9QYHqiggVVeCmAe6QoToAQ4Gs4DpwPRgPrA6uJAUagjSj4JoJ9Pxoywd7NB0+/kZEWSM9O1uMIOsDpkAQX5NSpC0zJaPgbNL/ENKRibBguSDBlhm9wQbvWouMLU+i15VEBFjNK/Ow9dRb7EekrQgM4CfgLPjJMQtkkJQuBskiOwhZV5XBg+Ch8FL4HCmTw+uAy+A+8ESUvcqDCxeBlsxpL4d/M6l9At69bxmtltBVIixpGojwClyf0mW7sQ9pMh9wtlXYLEaXpGXcpkwD2HeEhxAZ3+DZZk3H+gjeRtJuT0k/TPwGwiyv8AKNhiwgoiNN2nPgfml3ML1sofcwAccyet/nL17gRXBNPa1RMiStRbTF2PnnH0D5pB65pSBHgTWlbwdOHBjpfzr4HxwB+gt6V/r84UJIjYGjHd9FQHmoBfuknSUNZ8sW9Z6M9q6xoaPKogM7KKgZOr7i16ny8OcTK/acLCe1L0TGMe8IeAYM4F2BoOl/sN8BREbZ/Iv5/L6Pdg9yYNhWtbPeyhALesP9jZiLgA6gwqF2YZ7hbPOcnrPVvERRLzjW4phQ+nHpI1nYggyHoyRdt4Ea9OT90hMEBVFTt57gKu5THR3M0q8YGUNe+WeAeA/4xmrG4/KTKAgX4FpJUIr8PNJ0s6XGnlplBXiHZp3NcvNzWV010QFCTsv0HOuNS5+sdyzIOghs64ig3mHXeJieQj3CHOwPNiEsjN6eogK0RFsz2LJn9TtW157ClajSzt7wEQmXZneHbwmAzESHKDBQExBpme6lj/GeMg0EYKM50HR2Qtg/rp6dRJycMuTkqQ/L525xwjSWQRZGdwk9w4FG0TsIcNCBPlCBqwkn2/WwQ3bQ1jXGGnrVNPfQj2c1FPyo8yaYIaQe3fjwDo7Q/I0yhoMlmL6Z2ZpWNQ3ylJBeM+czNJJ0EHqP6mGIGOMl3yn7Yi4dXVSnxf8waXhenA82BfszWXhITBINvWeYHGz7naSEHktpi8K/gTOPjHLyhzgDwlt1zWCjJey7/FssiTYDHwoeR3AHFYQ8QZnd4GZ9EVlvb1czEhkMRJEGju4S8A5pJcsT6tJG6uD/mbdLslE6ChLygZGkIrk6ZlojMnbIeCk/qTc08f+WKVLtZatlyWrAM7lg+iM0k53BY+b1yJZff8js3VFphd53YUDOYR1XcD02cH38oZ5raCDIe+5UZ9N0rfU55HPL8rZYmkd+Lr/gcq8SV2Np+BDwOFcujYF84eUy3F5WgYsJh5gzzZL8p6lQJoswrQluGFnAvaQz0CO9+4PDgObg2n1eaRsipPnDpl0Gear+XtIvZr8YOQldIy/4uRrhL3lqL/7yDUPFghZosIEmZ9nmp0TFSTo1ziHpnmWT1lxbN1B5XRgjCDfgOlcflRboT9sRQuyEOhYF/860U4pU7BpHZgdJVz9Ckzj7aHiOTHanYf7zlaa3qqmA7Ozbt766mQyBzhZMBcot//n6+ch6Sn01qIthpmps4D1wSZgZY2gptD/lCF825pmZv4P/lnrtCeNEqgAAAAASUVORK5CYII=");
                break;
            case TYPE2:
                adBitmap = CommonUtils.decodeBitmap("iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAMAAAAYqf65AAACmlBMVEX///8AAAD9/f3+/v78/Pz7+/vn5+fy8vLm5ub39/f19fX09PTo6Ojl5eX29vbz8/P4+PjT09NjY2PW1tZkZGTV1dU4ODjp6elxcXHR0dHx8fHu7u7Q0NDFxcXv7+9ycnLU1NTk5OS/v79zc3Pc3Nzw8PDf39/6+vrX19ekpKSurq7s7Oze3t6fn5/j4+NnZ2czMzPHx8fi4uLr6+uTk5O9vb3S0tLq6urh4eG4uLjGxsZDQ0NcXFyioqJlZWV2dnbg4OCamppCQkJGRkacnJyYmJiysrJAQEBISEisrKxra2uPj491dXWoqKilpaVHR0dwcHCwsLCNjY1FRUWOjo4/Pz9/f3+QkJB5eXnExMSCgoKtra1KSkqBgYFJSUnCwsL5+flvb2+UlJR8fHwxMTGqqqqenp6IiIgYGBibm5tZWVkXFxcGBgaDg4MsLCx3d3ft7e2KioqZmZlTU1PPz886OjonJydERETOzs4fHx+VlZW3t7ciIiIdHR3a2trY2NgHBweMjIw7OzttbW2+vr50dHQuLi4oKCinp6fNzc3JycmAgIDMzMx7e3skJCSLi4tPT08ODg68vLympqZdXFwjIyNQUFDZ2dmzs7NaWVnIyMi5ubm7u7tdXV1hYWF9fX1MTEwICAidnZ3Ly8ugoKC2trZiYWHi4eHBwcEcHBwNDQ20tLQPDw9sa2uhoaE+Pj45ODiSkpIgICCWlpZOTk4VFRVYWFiXl5fh4OACAgLKysrAwMBXV1doaGgvLy8wMDCjo6NgYGCpqalubm4DAwMyMjJfXl7o5+dWVlZeXV0qKio8PDx+fn49PT1ZWFhfX181NTWEhIQUFBSGhoYQEBC6urppaWl4eHiRkZHDw8NqampSUlJcW1sLCwudZbJwAAAExklEQVR4Xr2Wg7MkSxfEM8/pHuPatu21bdu2bfvZtm2bn83/5UX33J6eu3F3Y2Nf3JcxUZURUxO/yTqnugtPvj5+1qgB1Kzxc15CU0eBJ3MA5SlIH4c9tRhg5S5FRjFMGTAZYsIzChk+CAZQgsxp/UBUJMEqblHxpe5PLGMgFIeoYYUz1AG54w0oYrh8d2nMiBMi92Ev3CTiwrXsdKrRu74zvye3X8r1fIXZUVIBqCLSAhiwZKDijbALEWhFc/uyvLCp0JWc77epgnwyG9IvpfVYWF2KIpDGZwAVlE+sAURtyPPPheIQwfZ5r9BSWwSyk0ssiMLAAjIPogqo9t0c/xV+4oHhMASBFay2TfQ9TmoFxIJ0/c/jQAwkLSFTZq6bzs8LYGzgn5MgKqro7GnOhaqqKDQhkSCZZDdiZHtpMIt32xDvP8g78gBRQdfgOMTEBXKCH6j07Q5ARnBhEkw4BRQ40oS2eJtbOTkAiVemcjqnxiAp/JZckwQ1+yZ5gOszIbFiqw1B8P6iMkTTU6Mw64r8webupwvilRaEMli6lckQm9HZ82xy52QHksarB8j5DQC67kmAjCVLevvShgQQ3UEuQB6ZjpzHWD+U5MZ0J4ugm0uLFvKpWIUfGkdy8Tv8woEc5vojbMoXfOAmMVFEzln7UVcAMCzI4yInLIYFSUXOp+QdMxbdx5FhZwP9Z/hXjOUTHhiKKrLx5Zpd5BAHci+5eS85orL4wYQkOoEkMwpneGFBTgTrrWiKDhuSxUu5QPZZfuUc4g7yBZQd4SMQGDuY1gBkPspqF/IheXgvhzW/6nMgotDU10p/IrkqBzKGV9rIbsBEtg0p5CIAxhZe8vcWYScH56JyNrdFgMzxrAFgnuFUF0K++yJ5V1WKC4EACIQuZpF3Qdt4J/kvQKQXksXzUOhansqJtb9vFv87782VaWQyUEbmw0BwRR/IW2RKFcJ/8LgQiKEAKuawHjjIxkYuLoMacciUWNcVeiFQxSE6el9x1IKYCGS5kAPHr5JjvMBwt7vipyw8kl9Ax3Be3VBuDKEyvl0TAPhLOdu0Uwcnc2L7spKP/72FJ31oyIjtZqkL+WwT/7QMMBMPoyDvQm5kub94NtkD2cCFqPsLV0WADrIKOdM5txU4bfeCQlD0N7bDUtVm/h3+bUwZDiQPck58Cu/kP1sA6fNYEczktNK5hZvIa37IQesBmU9ei2C/fU7+QzaNnkT+LmAHkTb+PgRTTPiHcWgQF8ld9etIjrYh0YnkFD9EYCQmMXD5j7T05aIgoEM40w8cOsexSD939hhyTnHu1yQn1UIAgSeFQzRWnPZvVhdBSxaTrB7ttPCg1dmAocB1SRBsSd+fXFcOyxcUbxeFZPo8kuTzROAtZE3S0csVBhSWIh5f0DaKpJDPC6C2Y3cYgYYCAILy88XWBBvy3fcuxJFrFXFFre5yv1RncKyijwyBSsxh+A8JSVRE1Rrcd7yKiGUNRIdxDSAifV/8rlVR+yO9YFGgN8mPCZB+/pGbzdvIamu+iVT78wp/y3J1ITeWILqEMwDFravf28rNF0pt2IvblNj3rlu4QSoAuW3ZN8g9rb/BXbgpuTzUOYAKlaePw/GT+0b+Wg260WzZfT///xdL4xWenMFdsgAAAABJRU5ErkJggg==");
                break;
            default:
                // The file path is logged before the existence check, so missing files still show
                // up in the debug log.
                File file = videoInfo.getFile();
                AdsLogger.debug("skip button image:" + file.toString());
                // The file is decoded only when it exists; if it is missing or decoding returns
                // null, the built-in image below is used.
                if (file.exists()) {
                    adBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), new BitmapFactory.Options());
                }

                // 内置广告跳过按钮
                if (adBitmap == null) {
                    adBitmap = CommonUtils.decodeBitmap("iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAYAAAAvdw6LAAAF7UlEQVR4Ae2aAxArOxSGX41n27Zt27Zt27Zt27Zt+13b9u37O/Nn5p8z293cvdjqzHyzbbJJNvlzkpNtp2paa1vbKpVKqj0KdSZIlUbvQFZITc5ynnWnJ7Q+e39dicIOZYUMSMXtnG/+JBcF+N7L67RgF7CgpidmToCQ/JzNp1hzgHnBnCDvKUqW5eYBc4PiJOxDQb97lMnxuiDoAPbk93ySYmTM9yJnTDFiVs0DPgH9wLdgOelk4IDxuhD4HPQCf4FNJD/281OQy8D+OuCegiwAfga7JCMIZ7IM7kzgCPAQeAd8xOsT4HKwO5hbB4ADOwBUbRRYPawz0vklwSDgbCfJjy0IP7/FOi8EeREq7SHIL2BX6UNiYqwGfgBR9oh2jJ3owLxeYJUIQbIiSH+pd8dJKMjjUu+7YBltv14F0Vk+P/gPqP3DJeUb0BEMBRWKljeCdGFef7Aq0/WetOAEmREcBE4GR+tG6iaKBhPy3ZEOEeRZ8diq9QYHqiggVVeCmAe6QoToAQ4Gs4DpwPRgPrA6uJAUagjSj4JoJ9Pxoywd7NB0+/kZEWSM9O1uMIOsDpkAQX5NSpC0zJaPgbNL/ENKRibBguSDBlhm9wQbvWouMLU+i15VEBFjNK/Ow9dRb7EekrQgM4CfgLPjJMQtkkJQuBskiOwhZV5XBg+Ch8FL4HCmTw+uAy+A+8ESUvcqDCxeBlsxpL4d/M6l9At69bxmtltBVIixpGojwClyf0mW7sQ9pMh9wtlXYLEaXpGXcpkwD2HeEhxAZ3+DZZk3H+gjeRtJuT0k/TPwGwiyv8AKNhiwgoiNN2nPgfml3ML1sofcwAccyet/nL17gRXBNPa1RMiStRbTF2PnnH0D5pB65pSBHgTWlbwdOHBjpfzr4HxwB+gt6V/r84UJIjYGjHd9FQHmoBfuknSUNZ8sW9Z6M9q6xoaPKogM7KKgZOr7i16ny8OcTK/acLCe1L0TGMe8IeAYM4F2BoOl/sN8BREbZ/Iv5/L6Pdg9yYNhWtbPeyhALesP9jZiLgA6gwqF2YZ7hbPOcnrPVvERRLzjW4phQ+nHpI1nYggyHoyRdt4Ea9OT90hMEBVFTt57gKu5THR3M0q8YGUNe+WeAeA/4xmrG4/KTKAgX4FpJUIr8PNJ0s6XGnlplBXiHZp3NcvNzWV010QFCTsv0HOuNS5+sdyzIOghs64ig3mHXeJieQj3CHOwPNiEsjN6eogK0RFsz2LJn9TtW157ClajSzt7wEQmXZneHbwmAzESHKDBQExBpme6lj/GeMg0EYKM50HR2Qtg/rp6dRJycMuTkqQ/L525xwjSWQRZGdwk9w4FG0TsIcNCBPlCBqwkn2/WwQ3bQ1jXGGnrVNPfQj2c1FPyo8yaYIaQe3fjwDo7Q/I0yhoMlmL6Z2ZpWNQ3ylJBeM+czNJJ0EHqP6mGIGOMl3yn7Yi4dXVSnxf8waXhenA82BfszWXhITBINvWeYHGz7naSEHktpi8K/gTOPjHLyhzgDwlt1zWCjJey7/FssiTYDHwoeR3AHFYQ8QZnd4GZ9EVlvb1czEhkMRJEGju4S8A5pJcsT6tJG6uD/mbdLslE6ChLygZGkIrk6ZlojMnbIeCk/qTc08f+WKVLtZatlyWrAM7lg+iM0k53BY+b1yJZff8js3VFphd53YUDOYR1XcD02cH38oZ5raCDIe+5UZ9N0rfU55HPL8rZYmkd+Lr/gcq8SV2Np+BDwOFcujYF84eUy3F5WgYsJh5gzzZL8p6lQJoswrQluGFnAvaQz0CO9+4PDgObg2n1eaRsipPnDpl0Gear+XtIvZr8YOQldIy/4uRrhL3lqL/7yDUPFghZosIEmZ9nmp0TFSTo1ziHpnmWT1lxbN1B5XRgjCDfgOlcflRboT9sRQuyEOhYF/860U4pU7BpHZgdJVz9Ckzj7aHiOTHanYf7zlaa3qqmA7Ozbt766mQyBzhZMBcot//n6+ch6Sn01qIthpmps4D1wSZgZY2gptD/lCF825pmZv4P/lnrtCeNEqgAAAAASUVORK5CYII=");
                }
                break;
        }

        // Both dimensions are scaled by 50dp divided by the longer side; for example, at 100 px
        // per 50dp a 200x66 image gives width 100*200/200 = 100 and height 100*66/200 = 33,
        // truncated to int.
        int width = (int) (CommonUtils.dpToPx(context, 50) * adBitmap.getWidth() / Math.max(adBitmap.getWidth(), adBitmap.getHeight()));//图片缩放后的宽度
        int height = (int) (CommonUtils.dpToPx(context, 50) * adBitmap.getHeight() / Math.max(adBitmap.getWidth(), adBitmap.getHeight()));//图片缩放后的高度
        // Filtering is on, so the resized image is smoothed instead of using nearest-pixel
        // sampling.
        adBitmap = Bitmap.createScaledBitmap(adBitmap, width, height, true);

        return adBitmap;
    }

    /**
     * Returns the width including both side margins, as set during the last createLayoutParams
     * call.
     */
    public int getLayoutWidth() {
        return layoutWidth;
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    /**
     * Clearing the image first lets the view stop referencing the bitmap before the config and
     * context references are dropped.
     */
    public void release() {
        setImageBitmap(null);
        adData = null;
        context = null;
    }
}
