package com.briretix.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Run-time permission checks; the request methods ask only for what is not granted yet.
 */
public class Permission {

    /**
     * Fits in 16 bits, as fragment activities require of request codes. All requests here share
     * it, so the result handler must read the permissions it receives.
     */
    public static final int REQUEST_CODE = 0x5045;

    public static boolean permissionAudio(Activity activity) {
        return granted(activity, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Whether files may be read and written in shared storage. From Android 10 saving goes
     * through MediaStore and needs no permission.
     */
    public static boolean permissionRW(Activity activity) {
        // From Android 10 the result is true without checking the storage permissions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || (granted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                && granted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /**
     * Asks for the camera and the microphone.
     */
    public static void permissionCA(Activity activity) {
        request(activity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Asks for the camera, the microphone and storage.
     */
    public static void permissionCA2(Activity activity) {
        request(activity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * True when storage may be used; otherwise asks for it and returns false.
     */
    public static boolean checkAndRequestExternalStorage(Activity activity) {
        if (permissionRW(activity)) {
            return true;
        }
        // Returns false even if the user then grants; the caller retries after the result arrives.
        request(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return false;
    }

    private static boolean granted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void request(Activity activity, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only missing permissions are asked for, so the system dialog never lists one already
            // granted.
            if (!granted(activity, permission)) {
                missing.add(permission);
            }
        }
        // Nothing is requested when all are granted, so no result callback comes in that case.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
