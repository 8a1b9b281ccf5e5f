/*
 * Callbacks an implementer provides to check and request storage permission.
 */
package ru.calbero.videos.util;

public interface IPermissionCallback {
    void askForStoragePermission();

    Boolean checkSelfStoragePermission();
}
