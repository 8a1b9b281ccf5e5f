/*
 * Posts a JSON body through AppController's Volley queue and reads the reply for license operation
 * 50 or 60, saving the pro flag and passing a message to the callback. For op 50, the "lic" field
 * is decrypted, and the callback fires only when "status" is "ok". For op 60, "status" itself is
 * encrypted and its prefix picks the message; a reply that cannot be parsed or decrypted clears
 * the stored pro flag and email. Network errors report "net_error".
 */
package ru.calbero.videos.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import ru.calbero.videos.R;

public class MakeRequest {
    /**
     * onSuccess carries text to show the user; onFailure carries "error" or "net_error".
     */
    public interface MakeRequestCallback {
        void onSuccess(String message);
        void onFailure(String message);
    }

    /**
     * op must be 50 or 60, since a reply for any other value matches neither branch and no
     * callback runs.
     */
    public static void makeRequest(Context context, String URL, JSONObject jsonobj, final int op, MakeRequestCallback callback) {
        AppController aController = AppController.getInstance();
        JsonObjectRequest jsonobjrequest = new JsonObjectRequest(
                Request.Method.POST,
                URL,
                jsonobj,
                response -> {
                    Log.d("---", "URL: " + URL);
                    Log.d("---", "RESPONSE op" + op + ": " + response);
                    if (op == 50) {
                        try {
                            String status = response.getString("status");
                            String streKey = response.getString("lic");
                            String decryptedLic = License.decryptByPublic(streKey);
                            if (decryptedLic == null) {
                                throw new IllegalStateException("Не удалось расшифровать lic");
                            }
                            // A decrypted value starting with "1||" means pro and the
                            // activation-success text; anything else stores false and builds the
                            // request-success plus not-owned text. The flag is saved before status
                            // is checked.
                            boolean pro = decryptedLic.startsWith("1||");
                            aController.putStoredPro(pro);
                            String info = context.getString(R.string.request_lic_success) + ", " + context.getString(R.string.purchase_not_owned);
                            if (pro) {
                                info = context.getString(R.string.app_activation_success);
                            }
                            if (status.equals("ok")) {
                                callback.onSuccess(info);
                            }
                        } catch (JSONException | IllegalStateException e) {
                            Log.e("---", "Ошибка разбора ответа (op50): " + e.getMessage());
                        }
                    }
                    if (op == 60) {
                        try {
                            String status = response.getString("status");
                            // the response must carry the account field
                            response.getString("account");
                            // For example, "1||..." gives pro and the success text, "2||..." gives
                            // not-found with pro false, and any other value gives the not-success
                            // text.
                            String decryptedStatus = License.decryptByPublic(status);
                            if (decryptedStatus == null) {
                                throw new IllegalStateException("Не удалось расшифровать status");
                            }
                            String info = context.getString(R.string.app_activation_not_success);
                            boolean pro = decryptedStatus.startsWith("1||");
                            aController.putStoredPro(pro);
                            if (pro) {
                                info = context.getString(R.string.app_activation_success);
                            }
                            if (decryptedStatus.startsWith("2||")) {
                                info = context.getString(R.string.app_activation_not_found);
                            }
                            Log.d("---", "RESTORE: " + info + " - " + pro);
                            callback.onSuccess(info);
                        } catch (JSONException | IllegalStateException e) {
                            Log.e("---", "Ошибка разбора ответа (op60): " + e.getMessage());
                            // Clearing the email makes the next License.onCreate skip its
                            // automatic check.
                            aController.putStoredPro(false);
                            aController.putEmailActivation("");
                            callback.onFailure("error");
                        }
                    }
                },
                error -> {
                    // Volley errors can have a null message, so a fixed text is logged instead.
                    String errorMessage = error.getMessage() != null ? error.getMessage() : "Неизвестная ошибка";
                    Log.e("---", "Ошибка запроса (op" + op + "): " + errorMessage);
                    callback.onFailure("net_error");
                });
        // 5000 ms starting timeout, 2 retries and a backoff of 1.0, so Volley doubles the timeout
        // on each retry: attempts wait 5, 10 and then 20 seconds.
        jsonobjrequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0f));
        aController.addToRequestQueue(jsonobjrequest);
    }
}
