/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.prisaria.hwassassin;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.prisaria.hwassassin.permission.C2D_MESSAGE";
    }
}
