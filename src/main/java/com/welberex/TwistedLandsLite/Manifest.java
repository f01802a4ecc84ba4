/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.welberex.TwistedLandsLite;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.welberex.TwistedLandsLite.permission.C2D_MESSAGE";
    }
}
