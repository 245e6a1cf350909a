/*
 * Negative-button handler for PermissionHelper's dialog: it closes the dialog and passes the
 * denied permissions to the callback's onDenied through notifyDenied, without asking for them
 * again.
 */
package net.garralin.scanviewer.Utils;

import android.content.DialogInterface;

import java.util.ArrayList;

final class RetryPermissionListener implements DialogInterface.OnClickListener {
    final PermissionHelper permissionHelper;
    final ArrayList deniedPermissions;

    RetryPermissionListener(PermissionHelper permissionHelper, ArrayList deniedPermissions) {
        this.permissionHelper = permissionHelper;
        this.deniedPermissions = deniedPermissions;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        dlg.dismiss();
        permissionHelper.notifyDenied(this.deniedPermissions);
    }
}
