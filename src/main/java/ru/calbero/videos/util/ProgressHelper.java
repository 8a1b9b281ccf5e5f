/*
 * Keeps one app-wide progress dialog in a static field. showDialog builds a new one only when none
 * is showing, isDialogVisible reports whether it is up, and dismissDialog closes it and clears the
 * field. Because the field outlives the activity whose context built it, callers dismiss it on
 * both success and failure and in onDestroy.
 */
package ru.calbero.videos.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class ProgressHelper {
    private static AlertDialog dialog;

    public static void showDialog(Context context, String message) {
        // A dialog the user has cancelled is no longer showing, so a new one takes its place.
        if (dialog == null || !dialog.isShowing()) {
            // A horizontal row with an indeterminate spinner on the left and the message text on
            // the right, centred with 30 px padding.
            LinearLayout llPadding = new LinearLayout(context);
            llPadding.setOrientation(LinearLayout.HORIZONTAL);
            llPadding.setPadding(30, 30, 30, 30);
            llPadding.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            llParam.gravity = Gravity.CENTER;
            llPadding.setLayoutParams(llParam);

            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressBar.setPadding(0, 0, 30, 0);
            progressBar.setLayoutParams(llParam);

            // The text view gets its own params object, because the first one is already attached
            // to progressBar.
            llParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            llParam.gravity = Gravity.CENTER;
            TextView tvText = new TextView(context);
            tvText.setText(message);
            tvText.setTextColor(Color.parseColor("#000000"));
            tvText.setTextSize(20);
            tvText.setLayoutParams(llParam);

            llPadding.addView(progressBar);
            llPadding.addView(tvText);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Cancelable, so back or an outside tap hides the dialog but leaves the field set;
            // isDialogVisible then returns false and the next showDialog replaces it.
            builder.setCancelable(true);
            builder.setView(llPadding);

            dialog = builder.create();
            dialog.show();
            // Window attributes are changed after show() and set to WRAP_CONTENT so the dialog
            // fits its content.
            if (dialog.getWindow() != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(layoutParams);
            }
        }
    }

    public static boolean isDialogVisible() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Clearing the field lets the next showDialog build a new dialog; with no dialog, the call
     * does nothing.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
