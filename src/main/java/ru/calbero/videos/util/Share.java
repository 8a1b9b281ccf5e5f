/*
 * Shares one plain-text item through the system chooser, titled with the app name and "#id". A
 * type of 0 sends text, and any other type sends url.
 */
package ru.calbero.videos.util;

import android.content.Context;
import android.content.Intent;

import ru.calbero.videos.R;

public class Share {
    public static void shareItem(Context context, String text, String url, int id, int type) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.app_name) + ": #" + id);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name)+ ": #" + id);
        shareIntent.setType("text/plain");
        if (type==0) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        }
        Intent chooser = Intent.createChooser(shareIntent, "#" + id);
        // Any Throwable from starting the chooser is swallowed, so a failed share does nothing
        // visible.
        try {
            context.startActivity(chooser);
        } catch (Throwable ignored) {
        }
    }
}
