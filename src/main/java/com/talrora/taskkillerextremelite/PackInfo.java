/*
 * Holds one running app for the task list: names, icon, process id, flags, and a memory size with
 * a formatted label. Sizes arrive in KB, and setSize stores them in bytes and builds the label.
 * The constructor and setSize are therefore the ways to keep size and label consistent. Instances
 * sort by size, largest first.
 */
package com.talrora.taskkillerextremelite;

import android.graphics.drawable.Drawable;

import java.text.DecimalFormat;

public class PackInfo implements Comparable<PackInfo> {
    /**
     * Per-instance formatter used only by setSize. It follows the default locale, so the decimal
     * separator can vary.
     */
    DecimalFormat df = new DecimalFormat();
    private String appName;
    private String packageName;
    private Drawable appIcon;
    private int pid = 0;
    private long size = 0;
    private String sizeUnit;
    private int istask = 0;
    private boolean white = false;
    private boolean isSystem = false;
    private boolean hasActivities = false;


    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public boolean isHasActivities() {
        return hasActivities;
    }

    public void setHasActivities(boolean hasActivities) {
        this.hasActivities = hasActivities;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    public PackInfo(String AppN, String PackN, Drawable Icon, int Pid, long Size, int istask, boolean white, boolean system, boolean hasactivities) {
        this.appName = AppN;
        this.packageName = PackN;
        this.appIcon = Icon;
        this.pid = Pid;

        // setSize below overwrites this at once, storing the value in bytes.
        this.size = Size;

        // The formatter is configured before setSize, so the initial label has two decimals too.
        df.setMinimumFractionDigits(2);
        df.setMaximumFractionDigits(2);
        setSize(Size);
        this.istask = istask;
        this.white = white;
        this.isSystem = system;
        this.hasActivities = hasactivities;
    }


    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public long getSize() {
        return size;
    }

    // Size is given in KB and stored in bytes
    public void setSize(long Size) {
        // Zero gives an empty label rather than "0 KB".
        if (Size == 0) {
            this.size = 0;
            setSizeUnit("");

        } else {
            long ctmp;
            Size = Size * 1024;
            this.size = Size;
            // This is a placeholder label. The three ranges below cover every ctmp, so one branch
            // always replaces it.
            setSizeUnit("0 KB");
            // ctmp is the size back in KB, and it picks the unit. Example: 512 KB becomes 524,288
            // bytes, ctmp is 512 and the label is "512.00 KB". 2048 KB gives ctmp 2048, and
            // 2,097,152 / 1,048,576 gives "2.00 MB".
            ctmp = Size / 1024;
            if (ctmp < 1024) {
                float dsize = Size;
                dsize = (float) (dsize / 1024.0);
                setSizeUnit(df.format(dsize) + " KB");
            } else if (ctmp >= 1024 && ctmp < 1048576) {
                float dsize = Size;
                dsize = (float) (dsize / 1048576.0);
                setSizeUnit(df.format(dsize) + " MB");
            } else if (ctmp >= 1048576) {
                float dsize = Size;
                dsize = (float) (dsize / 1073741824.0);
                setSizeUnit(df.format(dsize) + " GB");
            }
        }

    }


    public int isIstask() {
        return istask;
    }

    public void setIstask(int istask) {
        this.istask = istask;
    }

    public String getSizeUnit() {
        return sizeUnit;
    }

    public void setSizeUnit(String sizeUnit) {
        this.sizeUnit = sizeUnit;
    }

    // Descending order: larger values come first
    public int comparelong(long lhs, long rhs) {
        return lhs > rhs ? -1 : (lhs == rhs ? 0 : 1);
    }


    @Override
    public int compareTo(PackInfo another) {

        // Through comparelong, Collections.sort puts the largest app first, and equal sizes
        // compare as 0.
        return comparelong(this.getSize(), another.getSize());

    }

    public boolean isWhite() {
        return white;
    }

    public void setWhite(boolean white) {
        this.white = white;
    }


}
