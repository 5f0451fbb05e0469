/*
 * Holds the app's permission name for C2D messaging as a constant.
 */
package com.talrora.taskkillerextremelite;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.talrora.taskkillerextremelite.permission.C2D_MESSAGE";
    }
}
