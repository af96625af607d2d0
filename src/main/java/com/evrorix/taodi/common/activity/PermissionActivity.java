/*
 * Lets a subclass ask for a set of runtime permissions and hear back through a PermissionCallback.
 * requestPermission filters out those already held, then either answers at once or stores the
 * callback and launches the system request. onRequestPermissionsResult sorts the outcome of that
 * request into granted and denied.
 */
package com.evrorix.taodi.common.activity;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evrorix.taodi.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that asks for runtime permissions and answers through a PermissionCallback.
 */
public class PermissionActivity extends BaseActivity {
    private static final int REQUEST_CODE = 1;
    private PermissionCallback callback;

    public void requestPermission(String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing missing, which includes an empty input array, the no-argument onGranted
        // runs synchronously and no callback is stored.
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        this.callback = callback;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        // Example: with A already held and A, B, C asked, only B and C are requested; a result
        // granting B and denying C calls onDenied with [C] alone, since any denial wins.
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted);
        } else {
            callback.onDenied(denied);
        }
    }
}
