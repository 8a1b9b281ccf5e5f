/*
 * Hands a video or image URL to the system DownloadManager, which saves it in the public Movies or
 * Pictures folder under the item id, and shows a toast telling the user whether the download was
 * queued.
 */
package ru.calbero.videos.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import ru.calbero.videos.R;

public class Download {
    public static void downloadFiles(Context ctx, String url, int id, int type) {
        DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        // Any failure, such as a bad URL or a missing download service, shows a failure toast.
        try {
            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            // Allows Wi-Fi or mobile data but not roaming; the notification's title is the numeric
            // id, and it stays visible after completion.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle(String.valueOf(id));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            File file;
            // Type 0 gives Movies/<id>.mp4 as video/mp4, and any other type gives
            // Pictures/<id>.jpg as image/jpeg; for example, id 42 with type 1 saves
            // Pictures/42.jpg.
            if (type == 0) {
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), File.separator + id + ".mp4");
                // An earlier file with the same name is deleted before the destination is set to
                // that path.
                if (file.exists()) file.delete();
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, File.separator + id + ".mp4");
                request.setMimeType("video/mp4");
            } else {
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + id + ".jpg");
                if (file.exists()) file.delete();
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, File.separator + id + ".jpg");
                request.setMimeType("image/jpeg");
            }
            // The toast is shown after enqueue, so it appears only once the download is queued.
            downloadManager.enqueue(request);
            Toast.makeText(ctx, ctx.getString(R.string.start_downloading), Toast.LENGTH_LONG).show();
        } catch (Throwable e) {
            Toast.makeText(ctx, ctx.getString(R.string.download_failed), Toast.LENGTH_LONG).show();
        }
    }
}
