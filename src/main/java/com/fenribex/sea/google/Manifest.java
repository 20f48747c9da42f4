/*
 * Holds the app's cloud-to-device messaging permission name as a constant.
 */
package com.fenribex.sea.google;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.galmevan.fenribex_line_google.permission.C2D_MESSAGE";
    }
}
