/*
 * Runs the license screen: the user picks a Google account or types an email, the account is
 * RSA-encrypted into a JSON body, and MakeRequest posts it to the server and reports back. Option
 * 50 requests a license and option 60 checks or restores one. Each option has its own picker
 * launcher, and both lead into handleAccountSelection, which falls back to the manual email dialog
 * AlertD when no account comes back. Results land in the info TextView. The alert field and
 * ProgressHelper's static dialog are shared state, and onPause and onDestroy close both.
 */
package ru.calbero.videos.util;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.yandex.mobile.ads.common.MobileAds;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONObject;

import ru.calbero.videos.MainActivity;
import ru.calbero.videos.R;
import ru.calbero.videos.databinding.ActivityLicenseBinding;

public class License extends AppCompatActivity {
    /**
     * Base64 text of an X.509-encoded RSA public key, split over lines joined by carriage returns;
     * getPublicKeyFromX509 decodes it again on every call.
     */
    private static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuUnsLGyhxuMcxLhBTJ3s7idIP\r" +
            "/qzknb+znz2vV8VT1vZLOwnAaKui4Yp1hB38VsGphET2MfLA1SeM0mf1gna33EsA\r" +
            "NAZ5kKJRvvFvBecmoFyE/aJd1AV2vvDr79uJVKlLF5GVlNIhq67L9K/aXuIQpd++\r" +
            "XYeBSx2dNw/w0bH34QIDAQAB";
    private static final String ALGORITHM = "RSA";
    /**
     * Ends in "op=" so buildRequestUrl can append the option number and then "&u=" with the
     * account.
     */
    private static final String API_URL = "https://api.appsite.example/index.php?op=";
    /**
     * The one manual-activation dialog; AlertD replaces it, and onPause and onDestroy dismiss it
     * if it is still showing.
     */
    private AlertDialog alert;

    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity is started. A picked account goes on as option 50; a cancelled picker or missing
     * data opens the manual dialog for option 50 instead.
     */
    ActivityResultLauncher<Intent> mRequestLic = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK &&
                        result.getData() != null) {
                    Intent data = result.getData();
                    handleAccountSelection(50,
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                } else {
                    AlertD(50);
                }
            });

    /**
     * Same as mRequestLic but for option 60, whose manual dialog prefills the stored email.
     */
    ActivityResultLauncher<Intent> mCheckLic = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK
                        && result.getData() != null) {
                    Intent data = result.getData();
                    handleAccountSelection(60,
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                } else {
                    AlertD(60);
                }
            });

    /**
     * Throws on malformed Base64 or key data; both callers catch this and return null.
     */
    private static PublicKey getPublicKeyFromX509() throws Exception {
        byte[] bytes = Base64.decode(RSA_PUBLIC, Base64.DEFAULT);
        X509EncodedKeySpec ks = new X509EncodedKeySpec(bytes);
        KeyFactory kf = KeyFactory.getInstance(ALGORITHM);
        return kf.generatePublic(ks);
    }

    /**
     * Encodes content as UTF-8, encrypts it in one RSA PKCS#1 v1.5 block and Base64-encodes the
     * result with DEFAULT flags. Any failure returns null, including null content or content
     * longer than a single block allows, and createRequestData checks for that null.
     */
    public static String encryptByPublic(String content) {
        try {
            PublicKey publicKey = getPublicKeyFromX509();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] bytes = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return new String(Base64.encode(bytes, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e("---", "Ошибка шифрования: " + e.getMessage());
            return null;
        }
    }

    // Decrypts data the server encrypted with the matching private key
    public static String decryptByPublic(String content) {
        // Base64-decodes content, runs the cipher in DECRYPT_MODE with the public key and reads
        // the bytes as UTF-8. Bad Base64, a padding mismatch or null content returns null, and
        // MakeRequest turns that null into an IllegalStateException.
        try {
            PublicKey publicKey = getPublicKeyFromX509();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] bytes = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("---", "Ошибка дешифрования: " + e.getMessage());
            return null;
        }
    }

    /**
     * Starts the check flow (option 60); btn3Clicked starts the request flow (option 50).
     */
    public void btn2Clicked(View view) {
        checkLic();
    }

    public void btn3Clicked(View view) {
        requestLic();
    }

    /**
     * Opens the system account chooser limited to "com.google" accounts, with the result going to
     * mRequestLic. If the launch fails, it only logs and shows a toast, and the manual dialog is
     * not opened.
     */
    private void requestLic() {
        try {
            Intent intent = AccountManager.newChooseAccountIntent(
                    null, null,
                    new String[]{"com.google"},
                    null, null, null, null
            );
            mRequestLic.launch(intent);

        } catch (Exception e) {
            Log.e("---", "Ошибка запуска выбора аккаунта (requestLic): " + e.getMessage());
            Toast.makeText(this, R.string.error_account_picker, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same chooser as requestLic, with the result going to mCheckLic (option 60).
     */
    private void checkLic() {
        try {
            Intent intent = AccountManager.newChooseAccountIntent(
                    null, null,
                    new String[]{"com.google"},
                    null, null, null, null
            );
            mCheckLic.launch(intent);

        } catch (Exception e) {
            Log.e("---", "Ошибка запуска выбора аккаунта (checkLic): " + e.getMessage());
            Toast.makeText(this, R.string.error_account_picker, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleAccountSelection(int option, String account) {
        if (account != null && !account.isEmpty()) {
            // On encryption failure createRequestData still returns an object, just an empty one,
            // and it is sent as is.
            JSONObject jsonobj = createRequestData(account, (option == 50 ? "" : "_m"));
            if (!ProgressHelper.isDialogVisible()) {
                ProgressHelper.showDialog(this, getString(R.string.please_wait));
            }
            try {
                // Stored before the request, so goToSite and the next onCreate see this email even
                // if the request fails.
                AppController.getInstance().putEmailActivation(account);
            } catch (Exception e) {
                Log.e("---", "Ошибка сохранения email: " + e.getMessage());
            }
            // runOnUiThread makes sure the view updates run on the main thread whichever thread
            // delivers the callback.
            MakeRequest.makeRequest(this, buildRequestUrl(option, account), jsonobj, option,
                    new MakeRequest.MakeRequestCallback() {
                        @Override
                        public void onSuccess(String message) {
                            ProgressHelper.dismissDialog();
                            try {
                                runOnUiThread(() -> {
                                    TextView info = findViewById(R.id.info);
                                    if (info != null) {
                                        info.setText(message);
                                        Log.d("---", "Set info text: " + message);
                                        // Only the request flow goes on to the payment page, and
                                        // only after the reply text is shown.
                                        if (option == 50) {
                                            goToSite();
                                        }
                                    }
                                });
                            } catch (Exception ignored) {}
                        }
                        @Override
                        public void onFailure(String message) {
                            ProgressHelper.dismissDialog();
                            try {
                                runOnUiThread(() -> {
                                    TextView info = findViewById(R.id.info);
                                    if (info != null) {
                                        // Both failure messages, "error" and "net_error", show the
                                        // same lic_error text.
                                        info.setText(R.string.lic_error);
                                        Log.d("---", "Set info text to error");
                                    }
                                });
                            } catch (Exception ignored) {}
                        }
                    });
        } else {
            AlertD(option);
        }
    }

    /**
     * Builds {"data":{"acc":<encrypted account>,"version":"5.5-google - 50010"+suffix}}. The
     * suffix is "" for a request, "_m" for a check and "_manual" for the automatic check in
     * onCreate.
     */
    private JSONObject createRequestData(String account, String version) {
        JSONObject jsonobj = new JSONObject();
        try {
            JSONObject innerObj = new JSONObject();
            String encryptedAccount = encryptByPublic(account);
            if (encryptedAccount == null) {
                throw new IllegalStateException("Не удалось зашифровать email");
            }
            innerObj.put("acc", encryptedAccount);
            innerObj.put("version", "5.5-google - 50010" + version);
            jsonobj.put("data", innerObj);
        } catch (Exception e) {
            Log.e("---", "Ошибка создания JSON: " + e.getMessage());
        }
        return jsonobj;
    }

    private String buildRequestUrl(int option, String account) {
        String url;
        if (option == 50) {
            url = API_URL+"50&u=" + account;
        } else {
            url = API_URL+"60&u=" + account;
        }
        return url;
    }


    /**
     * Dismisses any earlier dialog first, so at most one is showing and alert always points to it.
     * setCancelable(false) means only the two buttons close it.
     */
    private void AlertD(int ver) {
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
        View layout = LayoutInflater.from(this).inflate(R.layout.activation, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        EditText email = layout.findViewById(R.id.email);
        email.setFocusable(true);
        String acc = AppController.getInstance().isEmailActivation();
        // For option 60 with a stored email, the field is prefilled and made unfocusable, so the
        // user can only confirm that address. An empty value or the literal text "null" counts as
        // no email.
        if (ver == 60 && acc != null && !acc.isEmpty() && !acc.equals("null")) {
            email.setFocusable(false);
            email.setText(acc);
        }
        TextView title = new TextView(this);
        title.setText(getString(R.string.manual_activation));
        title.setPadding(20, 30, 20, 30);
        title.setTextSize(20F);
        adb.setCustomTitle(title).setCancelable(false).setView(layout)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String acc_m = email.getText().toString().trim();
                    // The input must match Android's EMAIL_ADDRESS pattern; anything else shows a
                    // toast and sends nothing.
                    if (!android.util.Patterns.EMAIL_ADDRESS.matcher(acc_m).matches()) {
                        Toast.makeText(this, getString(R.string.email_not_valid), Toast.LENGTH_LONG).show();
                    } else {
                        handleAccountSelection(ver, acc_m);
                    }
                    // The dialog closes on OK whether or not the email was valid, so after a
                    // rejected address the user has to start again from a button.
                    alert.dismiss();
                })
                .setNegativeButton(R.string.text_no, (dialog, which) -> dialog.cancel());
        alert = adb.create();
        alert.setIcon(R.mipmap.ic_launcher);
        alert.show();
    }

    /**
     * Binds the layout, enables both buttons for pro users, starts the ads SDK and banner, and
     * wires the policy and result links. If an email is stored, it labels btn2 with it and runs an
     * automatic option-60 check.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ru.calbero.videos.databinding.ActivityLicenseBinding binding = ActivityLicenseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        com.google.android.material.button.MaterialButton btn2 = binding.button2;
        com.google.android.material.button.MaterialButton btn3 = binding.button3;
        // This only enables the buttons; nothing here disables them for non-pro users.
        if (AppController.getInstance().isPro()) {
            btn2.setEnabled(true);
            btn3.setEnabled(true);
        }
        MobileAds.initialize(this, () -> Log.d("Ads", "MobileAds SDK инициализирован."));
        Ads.showBanner(this, this);
        binding.step3.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://appsite.example/apps/private_policy_sms2web.htm"))));
        binding.result.setOnClickListener(v -> goToSite());
        TextView info = binding.info;
        // lic_error is the starting text until a server reply replaces it.
        info.setText(R.string.lic_error);
        String acc = AppController.getInstance().isEmailActivation();
        if (acc != null && !acc.isEmpty() && !acc.equals("null")) {
            btn2.setText(getString(R.string.request_result) + " на " + acc);
            if (!ProgressHelper.isDialogVisible()) {
                ProgressHelper.showDialog(this, getString(R.string.please_wait));
            }
            // The "_manual" suffix sets this automatic check apart from the "_m" check that the
            // user starts.
            JSONObject jsonobj = createRequestData(acc, "_manual");
            // These callbacks write to the bound info view directly instead of looking it up as
            // handleAccountSelection does.
            MakeRequest.makeRequest(this, buildRequestUrl(60, acc), jsonobj, 60, new MakeRequest.MakeRequestCallback() {
                @Override
                public void onSuccess(String message) {
                    ProgressHelper.dismissDialog();
                    info.setText(message);
                    Log.d("---", "Set info text: " + message);
                }
                @Override
                public void onFailure(String message) {
                    ProgressHelper.dismissDialog();
                    info.setText(R.string.lic_error);
                    Log.d("---", "Set info text to error");
                }
            });
        } else {
            info.setText(R.string.lic_error);
            Log.d("---", "Set info text to lic_error due to empty emailActivation");
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // Back always reopens MainActivity instead of simply popping this screen.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent intent = new Intent(License.this, MainActivity.class);
                // Tells MainActivity through the extra refresh=true that it is being returned to
                // from here.
                intent.putExtra("refresh", true);
                Log.d("---", "LicenseActivity: Возвращаемся в MainActivity с флагом refresh");
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity in the task and
                // removes the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Puts the stored email into the payment page query as text; string concatenation turns a null
     * value into the text "null".
     */
    private void goToSite() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://appsite.example/app/?email=" + AppController.getInstance().isEmailActivation() + "#pay")));
    }

    @Override
    protected void onPause() {
        // Closing the dialog here keeps it from outliving the visible activity window.
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
        super.onPause();
    }
    @Override
    public void onDestroy() {
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
        // The banner is torn down only for non-pro users.
        if (!AppController.getInstance().isPro()) {
            Ads.destroyBanner();
        }
        // ProgressHelper's dialog is static, so it has to be closed before this activity's context
        // goes away.
        if (ProgressHelper.isDialogVisible()) {
            ProgressHelper.dismissDialog();
        }
        super.onDestroy();
    }
}
