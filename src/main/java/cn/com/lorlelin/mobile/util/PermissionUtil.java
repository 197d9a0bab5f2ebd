/*
 * Checks Android runtime permissions for an Activity and interprets the answer to a permission
 * request. checkPermissions collects the permissions that are not yet granted and can ask the
 * system for them under a request code. The arrays from the Activity's result callback are then
 * passed to handlePermissionResult, which reports all-or-nothing through PermissionCallback.
 * Repeated denials reuse a single Toast.
 */
package cn.com.lorlelin.mobile.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import cn.com.lorlelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    private static PermissionUtil instance = null;
    /**
     * Static so that a later denial updates the text of the existing Toast and shows it again.
     */
    private static Toast toast;
    private static final String logTag = PermissionUtil.class.getSimpleName();

    // Inner class - Interfaces
    public interface PermissionCallback {
        void onGranted();
        void onDenide();
    }

    public static PermissionUtil getInstance() {
        if(instance == null)
            instance = new PermissionUtil();

        return instance;
    }

    /**
     * Returns true only when every listed permission is already granted, when the array is null or
     * empty, or when the device runs below API 23. If some are missing and verifyAndRequest is
     * true, only the missing ones are requested, and the method still returns false. Example: for
     * [CAMERA, LOCATION] with CAMERA already granted, only LOCATION is requested and the result is
     * false.
     */
    public boolean checkPermissions(Activity activity, String[] permissions, int requestCode, boolean verifyAndRequest) {
        boolean bIsAllowedAll = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissionList = new ArrayList<>();

            if (permissions != null && permissions.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (activity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED)
                        deniedPermissionList.add(permissions[i]);
                }

                if (deniedPermissionList.size() <= 0)
                    bIsAllowedAll = true;
                else {
                    if (verifyAndRequest)
                        activity.requestPermissions(deniedPermissionList.toArray(new String[deniedPermissionList.size()]), requestCode);
                }
            } else
                bIsAllowedAll = true;
        }
        else
            bIsAllowedAll = true;

        return bIsAllowedAll;
    }

    public void handlePermissionResult(Activity activity, boolean displayToast, int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        // An empty grantResults array invokes neither callback.
        if(grantResults.length > 0) {
            boolean bIsAllGranted = true;

            // A single entry that is not PERMISSION_GRANTED is enough to treat the whole request
            // as denied.
            for(int i = 0; i < grantResults.length; i++) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    bIsAllGranted = false;
            }

            if(bIsAllGranted)
                callback.onGranted();
            else {
                if(displayToast) {
                    if(toast == null)
                        toast = Toast.makeText(activity, R.string.permission_deny_toast, Toast.LENGTH_SHORT);
                    else
                        toast.setText(R.string.permission_deny_toast);
                    toast.show();
                    callback.onDenide();
                } else
                    callback.onDenide();
            }
        }
    }
}
