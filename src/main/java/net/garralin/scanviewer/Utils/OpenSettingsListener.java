/*
 * Positive-button handler for PermissionHelper's dialog; it opens this app's details page in
 * system settings. Both launches use CALL_SETTINGS, so returning lands in
 * PermissionHelper.onActivityResult, which checks the permissions again.
 */
package net.garralin.scanviewer.Utils;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

final class OpenSettingsListener implements DialogInterface.OnClickListener {
    final PermissionHelper permissionHelper;

    OpenSettingsListener(PermissionHelper permissionHelper) {
        this.permissionHelper = permissionHelper;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + permissionHelper.activity.getPackageName()));
            permissionHelper.activity.startActivityForResult(intent, PermissionHelper.CALL_SETTINGS);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // If no activity handles the details page, the general application list is opened
            // instead.
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            permissionHelper.activity.startActivityForResult(intent, PermissionHelper.CALL_SETTINGS);
        }
    }
}
