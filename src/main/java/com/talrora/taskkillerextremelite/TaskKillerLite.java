package com.talrora.taskkillerextremelite;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the listed apps that a boost would end; CarrayAdapter marks their rows.
 */
public class TaskKillerLite {
    /**
     * A single process-wide list that TabViewMain.refresh clears and refills.
     */
    private static final List<String> selAppName = new ArrayList<String>();

    public static List<String> getSelAppName() {
        return selAppName;
    }
}
