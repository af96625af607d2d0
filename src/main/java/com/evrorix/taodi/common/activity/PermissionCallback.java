package com.evrorix.taodi.common.activity;

import java.util.List;

/**
 * Answer to PermissionActivity.requestPermission.
 */
public interface PermissionCallback {
    /** Every permission was already held. */
    void onGranted();

    /** The user granted every permission asked for. */
    void onGranted(List<String> grantedPermission);

    /** The user denied these permissions. */
    void onDenied(List<String> deniedPermission);
}
