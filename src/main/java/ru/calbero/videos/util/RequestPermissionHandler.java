/*
 * Asks only for the permissions in the given array that the activity does not hold yet, and
 * reports the outcome to a RequestPermissionListener. When nothing is missing, onSuccess is called
 * at once and no dialog is shown. For a ComponentActivity it registers a one-shot callback in the
 * activity's ActivityResultRegistry under a fresh key, launches the request, and unregisters in
 * the callback before deciding the result. Every entry in the answer must be true for onSuccess;
 * anything else gives onFailed.
 */
package ru.calbero.videos.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks the system for the permissions that are not granted yet and reports the answer. The result
 * comes back through the activity's ActivityResultRegistry, so callers need not forward
 * onRequestPermissionsResult.
 */
public class RequestPermissionHandler {

    /**
     * Process-wide counter that keeps registry keys unique, so two requests with the same
     * requestCode never collide in one registry.
     */
    private static final AtomicInteger nextKey = new AtomicInteger();

    public interface RequestPermissionListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * The listener is called synchronously when every permission is already granted; otherwise it
     * is called later from the registry callback.
     */
    public void requestPermission(Activity activity, String[] permissions, int requestCode,
                                  RequestPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        // Covers an empty permissions array too, which counts as success.
        if (missing.isEmpty()) {
            listener.onSuccess();
            return;
        }
        String[] toAsk = missing.toArray(new String[0]);
        if (!(activity instanceof ComponentActivity)) {
            // Без реестра результатов ответ придёт только в onRequestPermissionsResult активности
            ActivityCompat.requestPermissions(activity, toAsk, requestCode);
            return;
        }
        // A registration without a lifecycle works in any state, even before onCreate, and must be
        // unregistered by hand once the answer arrives.
        String key = "request_permission_" + requestCode + "_" + nextKey.getAndIncrement();
        // A one-element array lets the lambda reach the launcher that register() is still
        // returning; the callback only runs after launch(), when the slot is filled.
        @SuppressWarnings("unchecked")
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(key,
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    // Unregistering first frees the key even if a listener call throws.
                    launcher[0].unregister();
                    // An empty result means the request was interrupted, which counts as refused.
                    boolean granted = !result.isEmpty();
                    // Any false or null entry turns the answer into a refusal; for example
                    // {CAMERA=true, READ=false} calls onFailed.
                    for (Boolean value : result.values()) {
                        if (!Boolean.TRUE.equals(value)) {
                            granted = false;
                            break;
                        }
                    }
                    if (granted) {
                        listener.onSuccess();
                    } else {
                        listener.onFailed();
                    }
                });
        // Launches with the missing permissions only, not the full input array.
        launcher[0].launch(toAsk);
    }
}
