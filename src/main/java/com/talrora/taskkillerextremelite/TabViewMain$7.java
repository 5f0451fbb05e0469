package com.talrora.taskkillerextremelite;

import android.content.DialogInterface;

class TabViewMain$7 implements DialogInterface.OnClickListener {
    final TabViewMain this$0;

    TabViewMain$7(TabViewMain tabViewMain) {
        this.this$0 = tabViewMain;
    }

    /**
     * Any dialog button finishes the activity.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.this$0.finish();
    }
}
