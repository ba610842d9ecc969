/*
 * Holds the name of the C2D_MESSAGE permission as a string constant.
 */
package com.priratra.tvcable;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.priratra.tvcablear.permission.C2D_MESSAGE";
    }
}
