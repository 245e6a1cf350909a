/*
 * Runs a runtime-permission request and reports the outcome through a PermissionCallback. The
 * setters store the permissions, the dialog text and the callback in static fields that the
 * constructor clears, so every instance shares one configuration and a new instance wipes the last
 * one. checkPermissions asks the system when any permission is missing. onRequestPermissionsResult
 * then either reports success or shows a dialog whose buttons report the denial or open the app's
 * settings, after which onActivityResult checks again without asking. The hosting activity must
 * forward both result methods for the flow to finish.
 */
package net.garralin.scanviewer.Utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.io.Serializable;
import java.util.ArrayList;

import net.garralin.scanviewer.R;

public class PermissionHelper implements Serializable {
    /**
     * Request code for the settings screen; it is package-private so that OpenSettingsListener can
     * start the screen with it and onActivityResult can match it.
     */
    final static int CALL_SETTINGS    = 100;
    final private static int REQUEST_PERMISSION  = 101;

    private static String[] permissions = null;
    private static String title = null;
    private static String message = null;

    private static PermissionCallback callback = null;

    /**
     * Activity used for checks, dialogs and starting settings; OpenSettingsListener reads it
     * directly.
     */
    Activity activity = null;

    public PermissionHelper(Activity activity) {
        permissions = null;
        title = null;
        message = null;
        callback = null;

        this.activity = activity;
    }

    /**
     * Collects the configured permissions not yet granted, and reports onGranted when none are
     * missing; an empty permission set counts as all granted. After a return from settings, it
     * reports the missing ones through onDenied instead of asking again.
     */
    private void requestPermissions(boolean fromSetting) {
        ArrayList<String> permissionList = new ArrayList<String>();
        for (String p: permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(p);
            }
        }

        if (permissionList.size() > 0) {
            if (fromSetting) {
                if (callback != null) {
                    callback.onDenied(permissionList);
                }
            } else {
                // The request names every configured permission, not only the missing ones.
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSION);
            }
        } else {
            if (callback != null) {
                callback.onGranted();
            }
        }
    }

    private void notifyAllGranted() {
        if (callback != null) {
            callback.onGranted();
        }
    }

    final void notifyDenied(ArrayList<String> deniedList) {
        if (callback != null) {
            callback.onDenied(deniedList);
        }
    }

    /**
     * The dialog is not cancelable, so the user must pick a button: close reports the denied list
     * through RetryPermissionListener, and settings opens the app details through
     * OpenSettingsListener.
     */
    private void showPermissionDialog(ArrayList<String> deniedList) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(title)
                .setIcon(R.drawable.ic_permission)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.permission_dlg_close, new RetryPermissionListener(this, deniedList));
        dialog.setPositiveButton(R.string.permission_dlg_setting, new OpenSettingsListener(this));

        dialog.show();

    }

    /**
     * Without setPermissions this only logs an error, and the callback is never called.
     */
    public void checkPermissions() {
        if (permissions != null) {
            requestPermissions(false);
        } else {
            DebugLog.logError("PermissionProc", "permission 설정 오류로 인해 권한 요청 안함");
        }
    }

    public PermissionHelper setDialogText(String title, String msg) {
        PermissionHelper.title = title;
        PermissionHelper.message = msg;
        return this;
    }

    public PermissionHelper setPermissions(String... permissions) {
        PermissionHelper.permissions = permissions;
        return this;
    }

    public PermissionHelper setCallback(PermissionCallback callback) {
        PermissionHelper.callback = callback;
        return this;
    }

    /**
     * Only the settings request code is handled; on return the permissions are checked again and
     * reported, not requested.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CALL_SETTINGS:
                requestPermissions(true);
                break;
        }
    }

    /**
     * Pairs each permission with grantResults by index and gathers the denied ones. If all are
     * granted it reports onGranted; otherwise it shows the dialog.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION:
                ArrayList<String> deniedPermissions = new ArrayList<String>();
                int i = 0;
                for (String p: permissions) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        deniedPermissions.add(p);
                    }
                    i++;
                }
                if (deniedPermissions.isEmpty()) {
                    notifyAllGranted();
                } else {
                    showPermissionDialog(deniedPermissions);
                }
                break;
        }
    }
}
