/*
 * Holds the app's custom permission name as a string constant.
 */
package com.selranix.hlcc;

public final class Manifest {

    public static final class permission {
        public static final String hlcc = "getui.permission.GetuiService.com.zbcx.hlcc";
    }
}
