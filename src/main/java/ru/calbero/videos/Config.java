/*
 * Holds the app's server endpoints and response keys as static string constants. Several list URLs
 * are built from BASE_URL and end in "min=", so callers append a value. AddActivity builds its
 * upload, publish, delete, list and thumbnail requests from the constants here.
 */
package ru.calbero.videos;

/**
 *  Конфигурация приложения
 */
public class Config {

    public static final String BASE_URL = "https://humor.example";
    public static final String BASE_DV_URL = "https://portal.example";
    public static final String API_URL = "https://api.humor.example/index.php?op=";
    /**
     * AddActivity appends the login folder and the uploaded file name to this base to load the
     * thumbnail.
     */
    public static final String THUMB_URL = "https://msg.portal.example/api/";
    /**
     * Target of the multipart image upload; DELETE_URL differs from it only in the api parameter.
     */
    public static final String UPLOAD_URL = "https://portal.example/apps/dvclient.php?op=14&api=upload";
    /**
     * Publish endpoint. requestToServer compares the URL with equals against this value to decide
     * whether to close the activity after success.
     */
    public static final String UPLOAD_FILE_URL = "https://portal.example/apps/dvclient.php?op=15&api=upload";
    /**
     * Ends with "u=" so the login name can be appended to list that user's uploads.
     */
    public static final String LIST_URL = "https://portal.example/apps/dvclient.php?op=18&u=";
    public static final String DELETE_URL = "https://portal.example/apps/dvclient.php?op=14&api=delete";
    public static final String TAG_BROADCAST = "ru.calbero.videos_broadcast";
    public static final String TAG = "---";
    public static final String TAG_ID = "lid";
    /**
     * JSON key holding the uploaded file name, or an error message when error is "true".
     */
    public static final String TAG_LINK = "file_link";
    /**
     * Each _ASC constant differs from its pair only in the op value.
     */
    public static final String GALLERY_URL = BASE_URL + "/api_1.php?op=1&v=1&min=";
    public static final String GALLERY_URL_ASC = BASE_URL + "/api_1.php?op=2&v=1&min=";
    public static final String ANEKDOTS_URL = BASE_URL + "/api_3.php?op=1&v=1&min=";
    public static final String ANEKDOTS_URL_ASC = BASE_URL + "/api_3.php?op=2&v=1&min=";
    public static final String VIDEO_URL = BASE_URL + "/api_2.php?op=1&v=1&min=";
    public static final String VIDEO_URL_ASC = BASE_URL + "/api_2.php?op=2&v=1&min=";
    public static final String CALBERO_URL = "https://portal.example/android/14/app/0/0";
    public static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID";
    public static final String GOOGLE_PLAY_RATE_URL = "https://play.google.com/store/apps/details?id=ru.calbero.videos";

    public static final String RUSTORE_RATE_URL = "https://apps.rustore.ru/app/ru.calbero.videos";
    public static final String HUAWEI_RATE_URL = "https://appgallery.huawei.com/#/app/YOUR_APP_ID";
    public static final String SAMSUNG_RATE_URL = "https://galaxystore.samsung.com/detail/ru.calbero.videos";

}
