// Stand-in for the HiPermission library: checks the permissions and asks Android for the missing ones.
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    public static final int REQUEST_CODE = 0x4850;

    private final Context context;
    private List<PermissionItem> permissions;

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission title(String title) {
        return this;
    }

    public HiPermission permissions(List<PermissionItem> permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Reports each permission's state, requests the denied ones (context must be an Activity), then onFinish or onClose. */
    public void checkMutiPermission(PermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i).permission;
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                callback.onGuarantee(permission, i);
            } else {
                denied.add(permission);
                callback.onDeny(permission, i);
            }
        }
        if (denied.isEmpty()) {
            callback.onFinish();
        } else {
            ((Activity) context).requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
            callback.onClose();
        }
    }
}
