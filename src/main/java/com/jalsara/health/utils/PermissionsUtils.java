/*
 * Checks every requested permission. If all are already granted, it calls back at once with the
 * request code. Otherwise it synchronously adds a headless fragment and asks through it. The
 * fragment removes itself when the answer arrives, then calls back only if every result was
 * granted, and shows a toast otherwise.
 */
package com.jalsara.health.utils;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Asks for a set of permissions for a screen and calls it back once all are granted. The answer
 * comes to a small headless fragment it adds, so the screen needs no onRequestPermissionsResult.
 */
public class PermissionsUtils {

    private final FragmentActivity activity;
    private final RequestPermissionsInterface requestPermissionsInterface;
    private final String[] permissions;

    public PermissionsUtils(FragmentActivity activity, RequestPermissionsInterface requestPermissionsInterface, String[] permissions) {
        this.activity = activity;
        this.requestPermissionsInterface = requestPermissionsInterface;
        this.permissions = permissions;
    }

    public void requestPermissionsActivity(int requestCode) {
        boolean granted = true;
        for (String permission : permissions) {
            // &= keeps the loop going while recording any denial. An empty permissions array
            // leaves granted true, so the callback fires immediately.
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            requestPermissionsInterface.onRequestPermissionsAgree(requestCode);
            return;
        }
        PermissionsFragment fragment = new PermissionsFragment();
        fragment.permissionsUtils = this;
        // commitNow attaches the fragment before requestPermissions is called, because that call
        // needs an attached fragment.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
        fragment.requestPermissions(permissions, requestCode);
    }

    /** Headless fragment that receives the permission answer. */
    public static class PermissionsFragment extends Fragment {
        /**
         * Set by requestPermissionsActivity. It is null in a fragment that the system recreated,
         * which is why the null check below returns early.
         */
        PermissionsUtils permissionsUtils;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // An empty result array, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // The fragment removes itself before the callback, so the next request adds a fresh
            // one. The state-loss commit tolerates an answer that arrives around state saving.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (permissionsUtils == null) {
                return;
            }
            if (granted) {
                permissionsUtils.requestPermissionsInterface.onRequestPermissionsAgree(requestCode);
            } else {
                // The toast always names the camera and microphone, whichever permissions were
                // actually requested.
                ToastUtils.showLongToast(permissionsUtils.activity, "请开启相机和麦克风权限");
            }
        }
    }

    public interface RequestPermissionsInterface {
        void onRequestPermissionsAgree(int requestCode);
    }
}
