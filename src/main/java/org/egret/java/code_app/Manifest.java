/*
 * Holds a single constant: the name of the app's custom C2D_MESSAGE permission.
 */
package org.egret.java.code_app;

public final class Manifest {
    public static final class permission {
        public final static String C2D_MESSAGE="com.joy4touch.assembletoygunsniperrifle.permission.C2D_MESSAGE";
    }
}
