/*
 * Lets the user pick an image, uploads a 960×960 centre-cropped PNG of it, shows the server's
 * thumbnail, and then publishes it with a title and description or deletes it.
 * onSelectAddPhotoButtonClick picks the source: the system photo picker (through pickMedia and
 * processImage) or the ImagePicker library (through imageCallBack). Both paths decode with Glide
 * and pass the bitmap to uploadBitmap. A successful upload stores the server's file name in msg
 * and calls doBitmapWork, which shows the edit controls and connects the delete, close and send
 * buttons to requestToServer. The back handler also reads msg, so it can delete an upload that was
 * never published when the user leaves.
 */
package ru.calbero.videos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.color.DynamicColors;

import dev.ronnie.github.imagepicker.ImagePicker;
import dev.ronnie.github.imagepicker.ImageResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

import ru.calbero.videos.databinding.ActivityAddBinding;
import ru.calbero.videos.util.AppController;
import ru.calbero.videos.util.ProgressHelper;
import ru.calbero.videos.util.RequestPermissionHandler;
import ru.calbero.videos.util.VolleyMultipartRequest;

public class AddActivity extends AppCompatActivity

{

    /**
     * Storage permissions requested below API 33; permissions() chooses between this array and
     * permissions_33.
     */
    public static String[] permissions;
    /**
     * Media-image permission requested on API 33 and later instead of the storage pair.
     */
    public static String[] permissions_33;
    AlertDialog.Builder builder;
    /**
     * Set by the first back press and cleared by a runnable posted 2000 ms later; a second press
     * while it is true exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private EditText desc;
    private TextView selectScreen;
    private ImageButton imgBtn, imgDelete;
    /**
     * Server file name of the current upload. It is set in uploadBitmap's response, cleared after
     * a failed upload or a delete, and deleted on the server by the back handler if still set on
     * exit.
     */
    private String msg;
    /**
     * Random title made in doBitmapWork and sent as send_title.
     */
    private String title;
    /**
     * Built in onCreate from ANDROID_ID; sent as the upload name and as send_id, and used as the
     * thumbnail folder and the list URL suffix.
     */
    private String login_name;
    /**
     * Description sent as send_desc; replaced by a generated default whenever the user leaves the
     * field empty.
     */
    private String listtext = "";
    private Button btnSend, btnClose, btnView;
    private AlertDialog alert;
    /**
     * Full thumbnail URL of the upload, built in uploadBitmap and passed to doBitmapWork, which
     * sends it as send_screen when publishing.
     */
    private String screenName;
    private final int gif = 0;
    private RequestPermissionHandler mRequestPermissionHandler;
    private ImagePicker imagePicker;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        permissions_33 = new String[]{
                Manifest.permission.READ_MEDIA_IMAGES
        };
    }

    /**
     * Registration happens in the constructor because registerForActivityResult has to be called
     * before the activity is started. A null URI means the picker was closed without a choice.
     */
    public AddActivity() {
        // Регистрация pickMedia в конструкторе
        pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            if (uri != null) {
                processImage(uri);
            } else {
                Toast.makeText(this, getString(R.string.no_image_selected), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs only after a successful upload. The bitmap only guards entry; the image shown comes
     * from the server thumbnail at THUMB_URL + login_name + "/" + image_uploaded. The method
     * switches the screen to edit mode and installs the listeners. Delete uses the bare file name,
     * while send uses the full URL in screenName. A failing getPackageInfo propagates to
     * uploadBitmap's catch.
     */
    private void doBitmapWork(String screenName, Bitmap finalBitmap, String image_uploaded) throws PackageManager.NameNotFoundException {

        if (finalBitmap != null) {

            // Version name shown inside the default description.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            // Использование CircularProgressDrawable для прогресса
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(this);
            // Spinner cycles through the three colours while the thumbnail loads.
            circularProgressDrawable.setColorSchemeColors(
                    ContextCompat.getColor(this, R.color.colorError),
                    ContextCompat.getColor(this, R.color.istok),
                    ContextCompat.getColor(this, R.color.istok));
            circularProgressDrawable.setCenterRadius(30f);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.start();

            Glide.with(this)
                    .load(Config.THUMB_URL + login_name + File.separator + image_uploaded)
                    .placeholder(circularProgressDrawable)
                    .into(new DrawableImageViewTarget(imgBtn));

            selectScreen.setVisibility(View.GONE);
            desc.setVisibility(View.VISIBLE);
            btnSend.setVisibility(View.VISIBLE);
            btnClose.setVisibility(View.VISIBLE);
            imgDelete.setVisibility(View.VISIBLE);
            // The default description is filled in now, so listtext is never empty before
            // publishing; the send handler rebuilds it to pick up later edits.
            listtext = desc.getText().toString();
            // nextInt's upper bound is exclusive, so the suffix is 1000 to 99999, e.g. "Прикольная
            // картинка #4271".
            title = "Прикольная картинка #" + (ThreadLocalRandom.current().nextInt(1000, 100000));
            if (listtext.isEmpty()) {
                listtext = title + "\nЗагружено из приложения " + "[url=https://portal.example/android/1]" + getString(R.string.app_name) + " v." + versionName + "[/url]";
            }
            // Resets the screen to its picking state and asks the server to delete the uploaded
            // file. Clearing msg stops the back handler from deleting the same file again on exit.
            imgDelete.setOnClickListener(v -> {
                ProgressHelper.showDialog(this, getString(R.string.please_wait));
                imgBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.outline_image_24));
                imgDelete.setVisibility(View.GONE);
                selectScreen.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.GONE);
                btnClose.setVisibility(View.GONE);
                requestToServer(Config.DELETE_URL, image_uploaded);
                msg = null;
                btnView.setVisibility(View.VISIBLE);
                desc.setVisibility(View.GONE);

            });
            // The progress dialog opens before the confirmation. OK deletes the upload and closes
            // the activity without waiting for the reply; No only dismisses the progress dialog.
            btnClose.setOnClickListener(v -> {
                ProgressHelper.showDialog(this, getString(R.string.please_wait));
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.warning));
                builder.setMessage(getString(R.string.warning_message));
                builder.setPositiveButton(getString(R.string.ok),
                        (DialogInterface dialog, int id) -> {
                            requestToServer(Config.DELETE_URL, image_uploaded);
                            dialog.dismiss();
                            finish();
                        });

                builder.setNegativeButton(getString(R.string.text_no),
                        (DialogInterface dialog, int id) -> {
                            ProgressHelper.dismissDialog();
                            dialog.dismiss();
                        });
                alert = builder.create();
                alert.show();

            });

            // OK re-reads the description so edits made after the upload count, falls back to the
            // default text, and publishes. On a successful reply, requestToServer closes the
            // activity.
            btnSend.setOnClickListener(v -> {
                ProgressHelper.showDialog(this, getString(R.string.please_wait));

                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.warning));
                builder.setMessage(getString(R.string.check_message));
                builder.setPositiveButton(getString(R.string.ok),
                        (DialogInterface dialog, int id) -> {
                            dialog.dismiss();
                            ProgressHelper.showDialog(this, getString(R.string.please_wait));
                            listtext = desc.getText().toString();
                            if (listtext.isEmpty()) {
                                listtext = title + "\nЗагружено из приложения " + "[url=https://portal.example/android/1]" + getString(R.string.app_name) + " v." + versionName + "[/url]";
                            }
                            // screenName here is this method's parameter, the full thumbnail URL
                            // rather than the bare file name.
                            requestToServer(Config.UPLOAD_FILE_URL, screenName);

                        });

                builder.setNegativeButton(getString(R.string.text_no),
                        (DialogInterface dialog, int id) -> {
                            ProgressHelper.dismissDialog();
                            dialog.dismiss();
                        });
                alert = builder.create();
                alert.show();

            });
        }
    }

    /**
     * POSTs the form fields to url, either publish or delete. The JSON reply must contain both
     * file_link and error, or getString throws and the catch only closes the dialog. An error
     * value of "false" means success, and "true" shows file_link as the message. An empty or null
     * name sends nothing.
     */
    private void requestToServer(String url, String screenToUpload) {
        // Запрос к серверу по картинке (удаление или публикация)
        if (screenToUpload != null && !screenToUpload.isEmpty()) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // On an error reply this field carries the server's message text, which is
                    // shown as a toast.
                    String status = jsonResponse.getString("file_link");
                    String cond = jsonResponse.getString("error");
                    if (cond.equals("false")) {
                        Toast.makeText(this, getString(R.string.success_image), Toast.LENGTH_LONG).show();
                        // Only a successful publish closes the activity; after a delete the user
                        // stays to pick another image.
                        if (url.equals(Config.UPLOAD_FILE_URL)) {
                            finish();
                        }
                    }
                    if (cond.equals("true")) {
                        Toast.makeText(this, status, Toast.LENGTH_SHORT).show();
                    }
                    ProgressHelper.dismissDialog();
                } catch (Exception e) {
                    ProgressHelper.dismissDialog();
                }
            }, error -> {
                ProgressHelper.dismissDialog();
                Toast.makeText(this, getString(R.string.no_inet), Toast.LENGTH_SHORT).show();
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it builds the body, so title and listtext are
                    // read at send time. The fallback texts cover null values.
                    Map<String, String> params = new HashMap<>();
                    params.put("send_user", "Bot");
                    params.put("send_razdel", "gallery");
                    params.put("send_category", "6");
                    params.put("send_title", title != null ? title : "Без названия");
                    params.put("send_desc", listtext != null ? listtext : "Без описания");
                    params.put("send_screen", screenToUpload);
                    params.put("send_id", login_name);
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            // Without a file name, only the progress dialog is closed and a toast is shown.
            ProgressHelper.dismissDialog();
            Toast.makeText(this, getString(R.string.no_image_selected), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // ANDROID_ID identifies the device user; for an id "abc", login_name becomes
        // "_videos_abc".
        String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        login_name = "_videos_" + android_id;

        mRequestPermissionHandler = new RequestPermissionHandler();
        // Permissions are requested at start. A refusal only shows a toast and does not block
        // picking.
        handlePerm();

        // Applied before the layout is inflated so the dynamic colour theme reaches the views.
        DynamicColors.applyToActivityIfAvailable(this);

        super.onCreate(savedInstanceState);

        ActivityAddBinding binding;
        // If inflation fails, a toast is shown and the activity finishes; the return keeps the
        // code below from using a missing binding.
        try {
            binding = ActivityAddBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());
        } catch (Exception e) {
            Log.e("AddActivity", "Failed to inflate binding", e);
            Toast.makeText(this, "Ошибка загрузки интерфейса", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setSupportActionBar(binding.toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.add_pic));

        imgBtn = binding.imgBtn;
        desc = binding.desc;
        // Starting state: only the picker controls show; the description, send and close controls
        // appear after an upload succeeds.
        desc.setVisibility(View.GONE);
        selectScreen = binding.screenText;
        btnClose = binding.dismiss;
        btnSend = binding.save;
        btnView = binding.view;
        imgDelete = binding.imgDelete;
        btnSend.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);

        // Инициализация ImagePicker
        imagePicker = new ImagePicker(this);

        imgBtn.setOnClickListener(v -> onSelectAddPhotoButtonClick());

        selectScreen.setOnClickListener(v -> onSelectAddPhotoButtonClick());

        // Opens the list of this device's uploads (LIST_URL + login_name) in a viewer app; failing
        // to start one is ignored.
        btnView.setOnClickListener(v -> {
            String url = Config.LIST_URL + login_name;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (Throwable ignored) {
            }
        });

        // A first press arms the flag and shows a hint. A second press within 2 s deletes any
        // upload still named by msg and finishes. Example: presses at 0 s and 1.5 s exit; presses
        // at 0 s and 2.5 s count as two first presses.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (doubleBackToExitPressedOnce) {
                    if (msg != null && !msg.isEmpty())
                        requestToServer(Config.DELETE_URL, msg);
                    finish();
                    return;
                }
                doubleBackToExitPressedOnce = true;
                Toast.makeText(AddActivity.this, getString(R.string.press_twice), Toast.LENGTH_SHORT).show();
                new Handler(Looper.getMainLooper()).postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * API 32 (S_V2) and later use the system photo picker; older versions use the ImagePicker
     * library.
     */
    private void onSelectAddPhotoButtonClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            pickMedia.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        } else {
            imagePicker.pickFromStorage(imageCallBack());
        }
    }

    /**
     * Builds the callback for the ImagePicker path. On Success it does the same Glide decode and
     * upload as processImage. Any other result is treated as Failure, and its error text is shown.
     */
    private Function1<ImageResult<? extends Uri>, Unit> imageCallBack() {
        return imageResult -> {

            if (imageResult instanceof ImageResult.Success) {
                // Получите URI выбранного изображения
                Uri uri = ((ImageResult.Success<? extends Uri>) imageResult).getValue();

                // This progress dialog is closed as soon as the upload is queued, not when it
                // finishes; uploadBitmap's callbacks close it again.
                ProgressHelper.showDialog(this, getString(R.string.please_wait));

                // Преобразуйте URI в Bitmap с использованием Glide и заданных размеров
                Glide.with(this)
                        .asBitmap()
                        .load(uri)
                        .override(960, 960) // Установите желаемые размеры
                        .centerCrop() // Или либо другое поведение масштабирования
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // Bitmap загружен, теперь вы можете использовать его
                                // Загрузка изображения на сервер
                                uploadBitmap(resource, login_name, uri);
                                ProgressHelper.dismissDialog();
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                // Обработка очистки, если необходимо
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                ProgressHelper.dismissDialog();
                                Toast.makeText(AddActivity.this, getString(R.string.image_error), Toast.LENGTH_SHORT).show();
                            }
                        });

            } else {
                Toast.makeText(this, ((ImageResult.Failure) imageResult).getErrorString(), Toast.LENGTH_LONG).show();
            }
            return null;
        };
    }

    /**
     * Declared without an initializer, so the launcher assigned in the constructor is kept.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia;

    /**
     * A long press on back finishes at once, skipping both the double-press check and the server
     * delete of msg.
     */
    @Override public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) finish();
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onDestroy () {
        // Closes any progress dialog still showing so it does not outlive the activity.
        if (ProgressHelper.isDialogVisible()) {
            ProgressHelper.dismissDialog();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

// диалог загрузки разрешений в зависимости от версии ОС
    private void handlePerm() {
        // Request code 123 identifies this request to the handler; only failure has an effect, a
        // toast.
        mRequestPermissionHandler.requestPermission(this, permissions(), 123, new RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {
                Toast.makeText(AddActivity.this, getString(R.string.perm_invalid), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On API 33 and later this returns only READ_MEDIA_IMAGES; below that, the two storage
     * permissions.
     */
    public static String[] permissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return permissions_33;
        } else {
            return permissions;
        }
    }

    /**
     * Encodes the bitmap as PNG for the "pic" part. PNG is lossless, so the quality value 80 has
     * no effect.
     */
    byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Copies the raw bytes behind a content URI in 2048-byte chunks. A null stream gives an empty
     * array, and a read error returns whatever was copied before it.
     */
    private byte[] getFileFromDrawable(Uri uri) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            byte[] buffer = new byte[2048];
            int bytesRead;

            if (inputStream != null) {
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }
                inputStream.close();
            }
        } catch (IOException e) {
            // ошибка чтения игнорируется
        }

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * loginName is sent as "name" and used as the folder in the thumbnail URL. The
     * image goes in part "pic" named "<millis>.png".
     */
    void uploadBitmap(final Bitmap bitmap, String loginName, Uri uri) {
        // On a reply, the progress dialog closes first. The body is parsed as JSON with TAG_LINK
        // and error keys, and a bad body is only logged.
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, Config.UPLOAD_URL, response -> {
            ProgressHelper.dismissDialog();
            try {
                JSONObject jsonObject = new JSONObject(new String(response.data));
                // Set before the error check and cleared after a failed upload, so msg names only
                // an uploaded file.
                msg = jsonObject.getString(Config.TAG_LINK);
                String cond = jsonObject.getString("error");
                if ("false".equals(cond)) {
                    Toast.makeText(this, getString(R.string.success_image), Toast.LENGTH_SHORT).show();
                    // Example: login "_videos_abc" and msg "123.png" give THUMB_URL +
                    // "_videos_abc/123.png".
                    screenName = Config.THUMB_URL + loginName + File.separator + msg;
                    doBitmapWork(screenName, bitmap, msg);
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    msg = null;
                }
            } catch (JSONException | PackageManager.NameNotFoundException e) {
                Log.e("UploadError", "Error parsing response", e);
            }
        }, error -> {
            // Network or server failure: msg stays unchanged and a toast reports the failed
            // upload.
            ProgressHelper.dismissDialog();
            Log.e("UploadError", "Error uploading image", error);
            Toast.makeText(this, getString(R.string.upload_failed), Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", loginName);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();

                long imageName = System.currentTimeMillis();
                params.put("pic", new DataPart(imageName + ".png", getFileDataFromDrawable(bitmap)));
                return params;
            }
        };
        // The app's queue, without the tag and retry policy that addToRequestQueue gives publish and
        // delete.
        AppController.getInstance().getRequestQueue().add(volleyMultipartRequest);
    }

    /**
     * Photo picker path: decodes the image at 960×960 with a centre crop and uploads it. Like
     * imageCallBack, it closes the progress dialog once the upload is queued.
     */
    private void processImage(Uri imageUri) {
        ProgressHelper.showDialog(this, getString(R.string.please_wait));

        Glide.with(this)
                .asBitmap()
                .load(imageUri)
                .override(960, 960) // Установите желаемые размеры
                .centerCrop() // Или другое поведение масштабирования
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Bitmap загружен, теперь вы можете использовать его
                        // Загрузка изображения на сервер или дальнейшая обработка
                        uploadBitmap(resource, login_name, imageUri);
                        ProgressHelper.dismissDialog();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Обработка очистки (если нужно)
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        ProgressHelper.dismissDialog();
                        Toast.makeText(AddActivity.this, getString(R.string.image_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
