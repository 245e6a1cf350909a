/*
 * Receives PermissionHelper's outcome: all granted, or the permissions still denied.
 */
package net.garralin.scanviewer.Utils;

import java.util.ArrayList;

public interface PermissionCallback {
    void onGranted();
    void onDenied(ArrayList<String> permissionList);
}
