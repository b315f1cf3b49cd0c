/*
 * Declares two custom permission name strings as constants in a nested permission class.
 */
package com.quamera.ttcam;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.quamera.ipc.permission.MIPUSH_RECEIVE";
        public static final String ipc="getui.permission.GetuiService.com.quamera.ipc";
    }
}
