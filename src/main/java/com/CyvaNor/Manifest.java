/*
 * Exposes one permission name string as a constant.
 */
package com.CyvaNor;

public final class Manifest {
    public static final class permission {
        public static final String CyvaNor="getui.permission.GetuiService.com.CyvaNor";
    }
}
