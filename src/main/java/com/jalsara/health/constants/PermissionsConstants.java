package com.jalsara.health.constants;

import android.Manifest;

/**
 * Permission groups the screens ask for.
 */
public class PermissionsConstants {

    /*直播推流：相机和麦克风*/
    public static final String[] videoPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
}
