/*
 * Draws a small two-state icon whose checked state is kept in a flag. init decodes both embedded
 * images once and shows the unchecked one. setChecked swaps the image and records the state, and
 * isChecked returns it. recycle drops both images, so setChecked called afterwards shows no image.
 * The layout params fix the view's size and its top-left placement, so the parent must be a
 * FrameLayout.
 */
package com.ads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.a.utils.CommonUtils;

class ToggleIconView extends ImageView {
    private boolean checked = false;
    private Bitmap checkedBitmap;
    private Bitmap uncheckedBitmap;

    public ToggleIconView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Each dimension is the int cast of CommonUtils.dpToPx, so any fraction is dropped. The
        // view is 20dp square, and its left and top margins are 10dp and 15dp.
        int iconSize = (int) CommonUtils.dpToPx(context, 10);
        int size = (int) CommonUtils.dpToPx(context, 20);
        int xMargin = (int) CommonUtils.dpToPx(context, 10);
        int yMargin = (int) CommonUtils.dpToPx(context, 15);
        FrameLayout.LayoutParams lp;

        // Both bitmaps are scaled to iconSize x iconSize (10dp square), smaller than the 20dp view,
        // so the image sits inside the view with room around it.
        this.checkedBitmap = Bitmap.createScaledBitmap(
                CommonUtils.decodeBitmap(
                        "iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAARElEQVR42mNgoCfQW+D8HxummkFkGUysYUQZSqpheA0l1zCchlLVQEoNwzB01MBBaODgT4c0yXo0KRxoUnzRpIClBAAA/R8QH13O0wcAAAAASUVORK5CYII="),
                iconSize, iconSize, true);

        // This is the image set at the end of init, so a new view always starts unchecked.
        this.uncheckedBitmap = Bitmap.createScaledBitmap(CommonUtils.decodeBitmap("iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAEgUlEQVR4AW2TA5QcWxPHO7Zt27Zt2zZn46y9O1wMlrFtO5NvbW+4+k525iXzovH/1e1z0mGd82sU/n3r3mruZ3v48GFpgmMUF39p8I/h82K93iAr1n88VVz88ZT+w79Sg+Hzos+fP9cnOMbPNQzhAUBpgsvPz6/1XvdB8S6vyPAurwAZmdlITEpm8M/Ml5df9PG9Ti/Py8urSQi1DHYRHO/eFfUhoYKXr97g/IULUGvUVqVKadZoNGaVWmVWKoPZs5XFKIfEC/MLCwt7EYKGsOSXL9/1zn355uv9+w/g7+9nlMtlNpVKZVcoFHB2doafnx+Cg4OhVCrtCrncJvb3Nz548BBU8+XNmzc9CV6Lbzc5OblGZmZO3s2bt+Hq4mySy2Tw9fXBpo0bsWb1Kpw+fRoKhRxOjgchEYt5pFIJnJ0Omm7euo3M7Ny3CQkJ1QmOY5e0tCyxVvs/rFyxzLh2zRosWbwIM6dPR1BgIF6+fAlmsbGxmDd3Dtzd3AQ8PTzgINppjIqKQXp6th/BcfHx8XWePdPqnRwdIZGIbSeOH0d4eDhSU1Pxs0VHR2Pc2DFYvWoVtm7ZAtHOnbSA5dTFBpufrx+0L6J0GRkZtbiE5OQ5ly9fZUnWb9++2fGbWa1WMLt16xYuXDgPmgJMmjABNGWg7pCWlmYfP3a09d69B4iPT5rFUaveISGh2OUgMlssFjCz2Ww8drudvzN7/PgxFi5YgK9fvzIR0N7zcSUd1Mhhg81nz57DixdRHnQojyL9/cW0ws1mMjBjiWTfxYWW2aqmTZ2K7x92dXXlfYvmz6NxCsGDB4/CuTt37kZ4enjygiaTSWiTif4sqNVq+eLnz5/DYDBAp9MhOzsbkyZOwKjhQ8zBQcG4efNOGHf9+k13H29ftrlm/GpC68xu3riBY0ePghk7wDGjR/HtJyUlsQ+ZNWoNrl274cpdvHh1ukqpxrDBA23Pnz2zszFJT0/Hly9ffm6f37MtmzfR7DmhXqXSaNu8CdauXg2aWXvfHl1toaFhOH/+8lQuMjKyOr38f8miRexL1sZ1avCtraHkqKgoYb9ovHh/v57dMXXSREylVocM6MfXrKFRCguLKDpz5kw1ji5ceHikm0wqw+D+vY1jR43EOGqnTdNGvMCe3btB80UFYahVmuPFRg0bgtHDh2LCmNEYNmiAUSaVgzRcCI5jFxcXl4qBgUFZbFg7tm5uHD5kEMaMHMHgRRnNG9TB0IEDiP5g8eGDB6F9iyZGh50iUG2GVCqtQHBshaUITiwWt/f3E+u2bNqMrh3aGnt26WQd0Le3feSwoWDQHmNQv74YSL6eXTtZWc6WzZtBI1cskUjaErwWu7AVliY4d3ffdl5e3hkH9h/AtCmTQaK2jq1bWAhzh9bNzR3btLAw3/QpU8ByvL2807y8vNoSggZ7YAiOOXPmVPDw8HA6eOBgvoNIhI3rN2DVypU8GzdsgIPIASzm7u7puHz58vKEUPu7oNA+Y/fu3VXIN9HR0eWg4wHHYIaTk9MB+jsmkL/y32oY/wEd2P+2okFpaQAAAABJRU5ErkJggg=="),
                iconSize, iconSize, true);

        setBackgroundColor(Color.TRANSPARENT);
        // Gravity.LEFT with the left and top margins places the icon near the top-left corner. The
        // right and bottom margins are passed back unchanged, so they keep the values the
        // constructor gave them.
        lp = new FrameLayout.LayoutParams(size, size, Gravity.LEFT);
        lp.setMargins(xMargin, yMargin, lp.rightMargin, lp.bottomMargin);
        setLayoutParams(lp);
        setImageBitmap(uncheckedBitmap);
    }

    public void setChecked(boolean checked) {
        if (checked) {
            setImageBitmap(checkedBitmap);
        } else {
            setImageBitmap(uncheckedBitmap);
        }
        // The flag is stored after the image swap and is what isChecked returns.
        this.checked = checked;
    }

    public boolean isChecked() {
        return this.checked;
    }

    /**
     * This only drops references and does not call Bitmap.recycle; the bitmaps can be freed once
     * nothing else holds them.
     */
    public void recycle() {
        setImageBitmap(null);
        uncheckedBitmap = null;
        checkedBitmap = null;
    }
}
