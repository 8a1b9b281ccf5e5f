// Stand-in for ronnie's ImagePicker, which Maven Central does not serve: opens the system content
// picker for images and hands the chosen Uri back.
package dev.ronnie.github.imagepicker;

import android.content.ActivityNotFoundException;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ImagePicker {
    private final ActivityResultLauncher<String> launcher;
    private Function1<ImageResult<? extends Uri>, Unit> callback;

    /**
     * Must be created before the activity is STARTED, e.g. in onCreate. The registration ends with
     * the activity.
     */
    public ImagePicker(ComponentActivity activity) {
        launcher = activity.getActivityResultRegistry().register(
                "dev.ronnie.github.imagepicker.ImagePicker", activity,
                new ActivityResultContracts.GetContent(),
                uri -> deliver(uri != null ? new ImageResult.Success<>(uri)
                        : new ImageResult.Failure<Uri>("Изображение не выбрано")));
    }

    public void pickFromStorage(Function1<ImageResult<? extends Uri>, Unit> callback) {
        this.callback = callback;
        try {
            launcher.launch("image/*");
        } catch (ActivityNotFoundException e) {
            deliver(new ImageResult.Failure<Uri>("Нет приложения для выбора изображений"));
        }
    }

    private void deliver(ImageResult<? extends Uri> result) {
        if (callback == null) return;
        Function1<ImageResult<? extends Uri>, Unit> current = callback;
        callback = null;
        current.invoke(result);
    }
}
