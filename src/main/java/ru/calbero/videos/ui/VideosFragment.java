package ru.calbero.videos.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.toolbox.JsonArrayRequest;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import ru.calbero.videos.R;
import ru.calbero.videos.adapter.VideosAdapter;
import ru.calbero.videos.databinding.FragmentVideosBinding;
import ru.calbero.videos.db.AppDatabase;
import ru.calbero.videos.db.ItemEntity;
import ru.calbero.videos.db.VideoCacheDao;
import ru.calbero.videos.db.VideoCacheEntity;
import ru.calbero.videos.holder.RecyclerItemNormalHolder;
import ru.calbero.videos.model.Feed;
import ru.calbero.videos.util.AppController;
import ru.calbero.videos.util.IPermissionCallback;
import ru.calbero.videos.util.RequestPermissionHandler;

public class VideosFragment extends Fragment {

    final static String TAG = "VideosFragment"; // видео
    /**
     * Base query; getDataFromServer appends "&after_id=" and "&after_date=" to it, and
     * onViewCreated swaps it for a different query string when memory mode is on.
     */
    private String url = "https://videos.example/api_2.php?op=1&v=1&min=";  // раздел видео, новое
    private ViewPager2 videosViewPager;
    private FragmentVideosBinding binding;
    List<Feed> listFeedVideos;
    VideosAdapter adapter;
    ProgressBar progressBar, progressBarBottom;
    ImageView noInternet;
    AppDatabase db;
    /**
     * Holds the lid of every feed already put into the list or queued for it. It is filled by the
     * database load and by each parsed server response, so getDataFromServer can drop repeated
     * items in constant time.
     */
    private final Set<Integer> feedIds = new HashSet<>(); // для быстрой проверки наличия
    /**
     * 86,400,000 ms is one day, so the TTL is 259,200,000 ms.
     */
    private static final long CACHE_TTL_MS = 86400000L * 3; // 3 суток TTL
    /**
     * Cutoff for cache freshness: an entry is fresh when downloadedAt is at or after this value.
     * Example: now = 300,000,000 gives a threshold of 40,800,000.
     */
    private long cacheThresholdMs() {
        return System.currentTimeMillis() - CACHE_TTL_MS;
    }

    /**
     * Подмена ссылки на локальную в ленте по данным VideoCache (если файл существует и не истёк TTL).
     */
    private void applyCacheToFeeds(List<Feed> feeds) {
        // Copies the field into a local so the null check stays valid for the whole loop.
        AppDatabase dbLocal = db;
        if (dbLocal == null) return;
        VideoCacheDao vdao = dbLocal.videoCacheDao();
        if (vdao == null) return;
        // Computed once, so every feed in the batch is judged against the same cutoff.
        final long thresholdLocal = cacheThresholdMs();
        for (Feed f : feeds) {
            if (f == null) continue;
            final int id = f.getId();
            try {
                // Synchronous DAO query; its only caller is the executor task in
                // getDataFromServer.
                VideoCacheEntity vc = vdao.getByVideoId(id);
                if (vc != null) {
                    File file = new File(vc.filePath);
                    // Используем кэш только если он моложе TTL и файл существует
                    if (vc.downloadedAt >= thresholdLocal && file.exists()) {
                        f.setLink("file://" + file.getAbsolutePath());
                    } else {
                        // лениво удаляем просроченную/битую запись
                        if (file.exists()) file.delete();
                        // The record is removed whether or not the file deletion succeeded, so the
                        // next lookup for this id returns null.
                        vdao.deleteByVideoId(id);
                    }
                }
            } catch (Throwable t) {
                // логируем и пропускаем проблемную запись, чтобы не крашить поток
                Log.w(TAG, "applyCacheToFeeds failed for id=" + id + ": " + t.getMessage());
            }
        }
    }
    /**
     * Singleton that provides the executor, database, request queue, cursor storage and the isAs()
     * flag that gates every automatic start.
     */
    AppController controller;
    Context mContext;

    /**
     * Section key passed to every DAO query and cursor update in this class.
     */
    private final int sectionType = 2; // 2 видео
    /**
     * Together with afterDate this is the paging cursor; a null afterDate is sent as an empty
     * after_date value.
     */
    private int afterId = 0; // ID текущего или последнего видео
    private String afterDate = null; // Дата текущего или последнего видео
    /**
     * getFromServer sets isLoading, and both the response and error callbacks clear it. hasMore
     * turns false after a page that brings no new items, which stops further requests.
     */
    private boolean isMemory, hasMore = true, isLoading = false; // флаг, тип загрузки, больше данных, происходит ли загрузка
    /**
     * -1 means nothing has been started yet. onStart, onVisibilityChanged and the page callback
     * skip resuming while it is -1.
     */
    private int lastPlayedPosition = -1; // позиция последнего воспроизведённого видео
    private boolean isFragmentVisible = true; // видимость фрагмента
    /**
     * Filled only in memory mode by loadFromDatabaseAndServer; restorePosition needs both this and
     * lastIdToRestore to be non-null.
     */
    private String lastDateToRestore; // для хранения даты из БД
    private Integer lastIdToRestore;  // для хранения ID из БД

    private final Handler mainHandler = new Handler(Looper.getMainLooper()); //Обработчик для задач в главном потоке
    /**
     * Kept apart from mainHandler so that removeCallbacksAndMessages(null) in the page callback
     * cancels only pending status updates, not list or UI posts.
     */
    private final Handler statusHandler = new Handler(Looper.getMainLooper()); //Обработчик для обновления статуса видео
    private final ExecutorService executorService;

    /**
     * Executor and controller are taken at construction, so they exist before onCreate and
     * onViewCreated use them.
     */
    public VideosFragment() {
        controller = AppController.getInstance();
        executorService = controller.getExecutor();
    }

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onViewCreated starts the background load, which dereferences db.
        db = controller.getDatabase(); //инициализация переменной db только здесь
    }

    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // The binding lives until onDestroy, where it is nulled.
        binding = FragmentVideosBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull @org.jetbrains.annotations.NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the played position and visibility survive recreation; the list itself is rebuilt
        // from the database and the server.
        outState.putInt("lastPlayedPosition", lastPlayedPosition);
        outState.putBoolean("isFragmentVisible", isFragmentVisible);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // Восстанавливаем состояние
        if (savedInstanceState != null) {
            // The defaults match the field initializers, so a bundle missing these keys behaves
            // like a fresh start.
            lastPlayedPosition = savedInstanceState.getInt("lastPlayedPosition", -1);
            isFragmentVisible = savedInstanceState.getBoolean("isFragmentVisible", true);
            Log.d(TAG, "Restored state: lastPlayedPosition=" + lastPlayedPosition + ", isFragmentVisible=" + isFragmentVisible);
        }
        mContext = view.getContext();
        isMemory = controller.isMemoryVideos();
        // Memory mode uses a different query string on the same endpoint.
        if (isMemory) url = "https://videos.example/api_2.php?op=2&v=1&min=";
        listFeedVideos = new ArrayList<>();
        progressBar = binding.progressbar;
        progressBar.setVisibility(View.VISIBLE);
        progressBarBottom = binding.ProgressBarBottom;
        progressBarBottom.setVisibility(View.GONE);
        noInternet = binding.noInternet;
        videosViewPager = binding.viewPager2;
        videosViewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // The adapter shares this exact list instance, so items appear by adding to listFeedVideos
        // and then calling a notify method.
        adapter = new VideosAdapter(listFeedVideos, mContext, 1, callback, videosViewPager);
        // Three pages on each side of the current one stay bound.
        videosViewPager.setOffscreenPageLimit(3);
        videosViewPager.setAdapter(adapter);

        videosViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                //1. Проверка на то, что фрагмент все еще привязан к Activity
                if (!isAdded()) return;
                // Количество элементов в адаптере
                final int itemCount = adapter.getItemCount();
                // Предзагрузка новых данных, когда пользователь близок к концу списка
                if (position >= itemCount - 3 && hasMore && !isLoading) {
                    // Relies on listFeedVideos and the adapter count being equal, since both are
                    // changed together on the main thread.
                    afterId = listFeedVideos.get(itemCount - 1).getId();
                    afterDate = listFeedVideos.get(itemCount - 1).getTime();
                    getFromServer();
                }
                // Воспроизведение текущего видео и обновление статуса
                if (position < itemCount) {
                    final Feed currentFeed = listFeedVideos.get(position);
                    // Останавливаем предыдущее видео, если позиция изменилась
                    if (lastPlayedPosition != -1 && lastPlayedPosition != position) {
                        adapter.stopVideoAtPosition(lastPlayedPosition);
                    }
                    // Запускаем текущее видео, если фрагмент видим и автозапуск включён
                    if (isFragmentVisible && controller.isAs()) {
                        adapter.startVideoAtPosition(position);
                        lastPlayedPosition = position;
                        Log.d(TAG, "onPageSelected: Started video at position: " + position);
                    }
                    // Page 0 never writes the cursor, so the initial selection at 0 cannot
                    // overwrite the saved position before restorePosition jumps to it.
                    if (position > 0) { // позиция сразу не сохраняется
                        // В режиме памяти сохраняем курсор в БД, иначе в настройки
                        if (isMemory) {
                            // The database cursor update runs on the executor; currentFeed is
                            // captured as final so the lambda sees this page's item.
                            executorService.execute(() -> controller.updateCursor(sectionType, currentFeed.getId(), currentFeed.getTime()));
                            Log.d(TAG, "Position saved: id=" + currentFeed.getId() + ", date=" + currentFeed.getTime());
                        } else {
                            controller.putAfterDate(currentFeed.getTime());
                            controller.putAfterId(currentFeed.getId());
                        }
                    }
                    // Сохранение и пометка видео
                    saveVideoToDatabase(currentFeed);
                    // Обновляем статус видео с небольшой задержкой для стабильности
                    statusHandler.removeCallbacksAndMessages(null);
                    statusHandler.postDelayed(() -> {
                        adapter.updateStatusIndicatorDirectly(position, R.drawable.ic_status_gray);
                    }, 500);
                }
            }
        });
        // в начале загружаем видео и потом новое с сервера
        loadFromDatabaseAndServer();
        // выход из приложения
        view.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down of BACK is consumed; the key-up and other keys return false and
            // pass on.
            if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            // Back closes the whole activity rather than popping the fragment.
            requireActivity().finish();
            return true;
        });
    }

    /**
     * The whole body runs on the executor. It reads the database, builds feeds, posts the UI
     * insert, then sets the cursor and calls getFromServer from this background thread. The UI
     * post is queued before the network request starts, so database items normally reach the list
     * first.
     */
    private void loadFromDatabaseAndServer() {
        executorService.execute(() -> {
            // Читаем сохранённые значения только если включён режим памяти видео
            if (isMemory) {
                // Synchronous DAO reads, allowed here because the method runs off the main thread.
                this.lastIdToRestore = db.userStateDao().getLastIdSync(sectionType); // Читаем ID
                this.lastDateToRestore = db.userStateDao().getLastDateSync(sectionType); // Читаем Date
                Log.d(TAG, "Last Video ID from DB: " + lastIdToRestore);
                Log.d(TAG, "Last Video date from DB: " + (lastDateToRestore == null ? "null" : lastDateToRestore));
                // Используем их для курсора, только если они валидные
                if (lastIdToRestore != null && lastDateToRestore != null) {
                    afterId = lastIdToRestore;
                    afterDate = lastDateToRestore;
                }
            } else {
                // Если режим памяти выключен, всегда грузим с самого начала
                afterId = 0;
                afterDate = null;
            }
            // Section 2 is video. Memory mode reads the row of the saved position, else getLastRow,
            // otherwise getLastRowAsc, so that restorePosition finds the saved video.
            ItemEntity saved = lastIdToRestore != null ? db.itemDao().getOneData(lastIdToRestore, sectionType) : null;
            List<ItemEntity> entities = saved != null ? java.util.Collections.singletonList(saved)
                    : isMemory ? db.itemDao().getLastRow(sectionType) : db.itemDao().getLastRowAsc(sectionType);
            Log.d(TAG, "Loaded " + entities.size() + " videos from database");
            final VideoCacheDao vdao = db.videoCacheDao();
            // Same formula as cacheThresholdMs, computed inline for this task.
            final long thresholdLocal = System.currentTimeMillis() - CACHE_TTL_MS;
            final List<Feed> validFeeds = new ArrayList<>();
            for (ItemEntity v : entities) {
                // Rows without url or time are dropped. restorePosition calls getTime().equals,
                // and the server cursor needs a date.
                if (v.url != null && v.time != null) {
                    Feed feed = new Feed();
                    feed.setId(v.lid);
                    feed.setLink(v.url);
                    feed.setImageUrl(v.logo != null ? v.logo : "");
                    feed.setTime(v.time);
                    feed.setPageUrl(v.pageUrl);
                    // Views are not stored in the row, so database items start at 0.
                    feed.setViews(0);
                    VideoCacheEntity vc = vdao.getByVideoId(v.lid);
                    if (vc != null) {
                        File file = new File(vc.filePath);
                        if (vc.downloadedAt >= thresholdLocal && file.exists()) {
                            feed.setLink("file://" + file.getAbsolutePath());
                        } else {
                            // Logged only when the file existed and deletion failed. A file that
                            // is already missing is not logged.
                            if (file.exists() && !file.delete())
                                Log.w("---", "Failed to delete expired cache file: " + file.getAbsolutePath());
                            vdao.deleteByVideoId(v.lid);
                        }
                    }
                    validFeeds.add(feed);
                } else {
                    Log.w(TAG, "Skipping invalid database entry: id=" + v.lid + ", url=" + v.url + ", time=" + v.time);
                }
            }
            // List and view changes must happen on the main thread; the background task continues
            // past this post immediately.
            mainHandler.post(() -> {
                if (!validFeeds.isEmpty()) {
                    for (Feed f : validFeeds) feedIds.add(f.getId());
                    listFeedVideos.addAll(validFeeds);
                    // Inserted at index 0 because this post is the first fill of the list in this
                    // load.
                    adapter.notifyItemRangeInserted(0, validFeeds.size());
                    progressBar.setVisibility(View.GONE);
                    noInternet.setVisibility(View.GONE);
                    // Восстанавливаем позицию только в memory-режиме
                    if (isMemory) {
                        restorePosition();
                    } else {
                        // В обычном режиме всегда с начала
                        videosViewPager.setCurrentItem(0, false);
                        // Явно запускаем первое видео после установки позиции
                        if (isFragmentVisible && controller.isAs()) {
                            adapter.startVideoAtPosition(0);
                            lastPlayedPosition = 0;
                            Log.d(TAG, "loadFromDatabaseAndServer: Started first video");
                        }
                    }
                } else {
                    // With an empty database the spinner stays until the server response or the
                    // error callback hides it.
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            // В режиме памяти курсор — последний элемент из БД (он идёт в список этим же постом);
            // без режима памяти лента всегда грузится с самого начала
            if (isMemory && !validFeeds.isEmpty()) {
                // Example: if the last database feed has id 57, the next request asks for items
                // after 57 and that feed's time.
                afterId = validFeeds.get(validFeeds.size() - 1).getId();
                afterDate = validFeeds.get(validFeeds.size() - 1).getTime();
            }
            // The cursor is stored in both modes before the request; in normal mode these are 0
            // and null.
            controller.putAfterDate(afterDate);
            controller.putAfterId(afterId);
            // Called from the executor thread; getFromServer posts its only view change through
            // mainHandler.
            getFromServer();
        });
    }

    /**
     * Runs on the main thread right after the database items are inserted. It looks for the item
     * whose id and time both match the saved pair, shows it without animation and starts it if
     * allowed. If no match is found it falls back to position 0.
     */
    private void restorePosition() {
        if (listFeedVideos.isEmpty() || lastIdToRestore == null || lastDateToRestore == null) {
            videosViewPager.setCurrentItem(0, false);
            return;
        }
        for (int i = 0; i < listFeedVideos.size(); i++) {
            // lastIdToRestore is unboxed for the comparison; a matching id with a different time
            // is not accepted.
            if (listFeedVideos.get(i).getId() == lastIdToRestore && listFeedVideos.get(i).getTime().equals(lastDateToRestore)) {
                // Устанавливаем позицию без анимации
                videosViewPager.setCurrentItem(i, false);
                    // Запускаем видео, если фрагмент видим и автозапуск включён
                    if (isFragmentVisible && controller.isAs()) {
                        adapter.startVideoAtPosition(i);
                        lastPlayedPosition = i;
                        Log.d(TAG, "restorePosition: Restored and started video at position: " + i);
                    }
                    return;
            }
        }
        // Если позиция не найдена, устанавливаем на начало и запускаем
        Log.e(TAG, "Saved position not found. ID: " + lastIdToRestore + ", Date: " + lastDateToRestore);
        // Fallback when the saved item is not in the list.
        videosViewPager.setCurrentItem(0, false);
        if (isFragmentVisible && controller.isAs()) {
            adapter.startVideoAtPosition(0);
            lastPlayedPosition = 0;
            Log.d(TAG, "restorePosition: Started first video");
        }
    }

    // Сохраняем ленту в БД, чтобы при следующем открытии отобразить без сети
    private void saveFeedsToDatabase(final List<Feed> feeds) {
        // Runs synchronously on the calling executor thread. Only new items with a remote link are
        // inserted, with status 0 (not watched); an insert that throws is logged and the loop
        // continues.
        AppDatabase dbLocal = db;
        if (dbLocal == null) return;
        for (Feed f : feeds) {
            if (f == null) continue;
            final int lid = f.getId();
            final String url = f.getLink();
            // Local file links are never written, so the row keeps the remote url and the cache
            // lookup can reapply the local path on the next load.
            if (url == null || url.isEmpty() || url.startsWith("file://")) continue;
            // Если уже есть запись — не трогаем
            if (dbLocal.itemDao().getOneData(lid, sectionType) != null) continue;
            ItemEntity item = new ItemEntity();
            item.lid = lid;
            item.url = url;
            item.logo = f.getImageUrl();
            item.time = f.getTime();
            item.pageUrl = f.getPageUrl();
            item.razdel = sectionType;
            item.status = 0;
             item.liked = 0;
            try {
                dbLocal.itemDao().insertItem(item);
            } catch (Throwable t) {
                Log.w(TAG, "insert failed id=" + lid + ": " + t.getMessage());
            }
        }
    }

    // Сохраняет видео в БД и помечает как просмотренное
    private void saveVideoToDatabase(Feed feed) {
        // Runs on the executor, so the page callback does not wait for the database. A missing row
        // is inserted with status 1 only when the link is remote; an existing row is only marked
        // watched.
        executorService.execute(() -> {
            // Проверяем, есть ли запись в БД
            ItemEntity itemEntity = db.itemDao().getOneData(feed.getId(), sectionType);
            // Не перезаписываем запись в БД локальной ссылкой
            final String link = feed.getLink();
            final boolean isLocal = (link != null && link.startsWith("file://"));
            if (itemEntity == null) {
                // Если записи нет, добавляем новую. status = 1 (просмотрено)
                if (!isLocal) {
                    ItemEntity newItem = new ItemEntity();
                    newItem.lid = feed.getId();
                    newItem.url = link;
                    newItem.logo = feed.getImageUrl();
                    newItem.time = feed.getTime();
                    newItem.pageUrl = feed.getPageUrl();
                    newItem.razdel = sectionType;
                    newItem.status = 1;
                    newItem.liked = 0;
                    db.itemDao().insertItem(newItem);
                    Log.d(TAG, "Saved video to database: id=" + feed.getId());
                } else {
                    Log.w(TAG, "Skip insert: local link for new item id=" + feed.getId());
                }
            } else {
                // Если запись есть, просто обновляем статус на 1 (просмотрено)
                db.itemDao().markItemAsWatched(feed.getId(), sectionType);
                Log.d(TAG, "Marked video as watched in database: id=" + feed.getId());
            }
        });
    }

    private void getDataFromServer() {
        // Форматируем URL с параметром after_id и after_date
        String formattedUrl = url + "&after_id=" + afterId + "&after_date=" + (afterDate == null ? "" : afterDate);
        JsonArrayRequest request = new JsonArrayRequest(formattedUrl, response -> {
            Log.e("---", "VIDEO URL: " + url);
            Log.e("---", "RESPONSE VIDEO: " + response);
            // View changes from the callback are sent through mainHandler.
            mainHandler.post(() -> {
                progressBar.setVisibility(View.GONE);
                progressBarBottom.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
            });
            List<Feed> tmpFeed = new ArrayList<>();
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject object = response.getJSONObject(i);
                    // getInt throws when lid is missing or not numeric. That object is then
                    // skipped with a log and a toast, and parsing goes on with the next one; the
                    // other fields fall back to defaults.
                    int lid = object.getInt("lid");
                    // Проверяем, есть ли уже элемент с таким lid
                    if (!feedIds.contains(lid)) {
                        Feed feed = new Feed();
                        feed.setImageUrl(object.optString("image", ""));
                        feed.setTime(object.optString("date", ""));
                        feed.setLink(object.optString("file_link", ""));
                        feed.setViews(object.optInt("views", 0));
                        feed.setId(lid);
                        feed.setPageUrl(object.optString("page", ""));
                        // Извлекаем total_count и has_more из каждого объекта
                        feed.setTotalCount(object.optInt("total_count", 0));
                        feed.setHasMore(object.optBoolean("has_more", true));
                        feedIds.add(lid);
                        tmpFeed.add(feed);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing JSON: " + e.getMessage());
                    mainHandler.post(() -> Toast.makeText(mContext, "Ошибка парсинга данных", Toast.LENGTH_SHORT).show());
                }
            }
            if (!tmpFeed.isEmpty()) {
                Feed lastFeed = tmpFeed.get(tmpFeed.size() - 1);
                // The cursor moves to the last new item, so the next request continues after it.
                afterId = lastFeed.getId();
                afterDate = lastFeed.getTime();
            }
            // Example: 10 objects that are all already known leave tmpFeed empty, so hasMore
            // becomes false and paging stops while the cursor stays put.
            hasMore = !tmpFeed.isEmpty();
            isLoading = false;
            // сохраняем полученные элементы в БД и обновляем UI через хэндлер
            executorService.execute(() -> {
                saveFeedsToDatabase(tmpFeed);
                // проставляем локальные ссылки из VideoCacheDao (учёт TTL)
                applyCacheToFeeds(tmpFeed);
                 // Append and notify happen on the main thread, after the database work, at the
                 // list's current end.
                 mainHandler.post(() -> {
                    int oldSize = listFeedVideos.size();
                    listFeedVideos.addAll(tmpFeed);
                    adapter.notifyItemRangeInserted(oldSize, tmpFeed.size());
                    // Запускаем видео только при первой загрузке (если список был пуст)
                    if (oldSize == 0 && isFragmentVisible && controller.isAs()) {
                        adapter.startVideoAtPosition(0);
                        lastPlayedPosition = 0;
                        Log.d(TAG, "getDataFromServer: Started first video after data load");
                    }
                });
            });
        }, error -> {
            // On failure the offline image and a toast are shown. isLoading is reset so a later
            // page selection can retry, and hasMore is left unchanged.
            mainHandler.post(() -> {
                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
                progressBarBottom.setVisibility(View.GONE);
                Toast.makeText(mContext, getString(R.string.no_inet), Toast.LENGTH_SHORT).show();
            });
            isLoading = false;
        });
        // Отключаем кэширование запроса для получения свежих данных каждый раз
        request.setShouldCache(false);
        controller.addToRequestQueue(request);
    }

    // Загрузка данных с сервера
    private void getFromServer() {
        // Single gate for all fetches: the prefetch in the page callback and the initial load both
        // go through it.
        if (!hasMore || isLoading) {
            return;
        }
        isLoading = true;
        Log.d(TAG, "Fetching next page from server...");
        // Posted because this method is also called from the executor thread in
        // loadFromDatabaseAndServer.
        mainHandler.post(() -> progressBarBottom.setVisibility(View.VISIBLE)); // Обновляем UI в главном потоке
        getDataFromServer();
    }

    private void playPosition(int position) {
        // After 50 ms it looks up the holder through the RecyclerView that ViewPager2 holds as its
        // child at index 0; a holder not yet bound gives null and nothing starts.
        binding.viewPager2.postDelayed(() -> {
            RecyclerView.ViewHolder holder = ((RecyclerView) binding.viewPager2.getChildAt(0)).findViewHolderForAdapterPosition(position);
            if (holder != null) {
                ((RecyclerItemNormalHolder) holder).getPlayer().startPlayLogic();
            }
        }, 50);
    }

    /**
     * Called by the host with the new visibility. The stored value gates every automatic start in
     * this class; hiding stops the last played video, and showing resumes it when isAs() allows.
     */
    public void onVisibilityChanged(boolean isVisible) {
        isFragmentVisible = isVisible; // Обновляем видимость
        Log.d(TAG, "onVisibilityChanged: isVisible=" + isVisible + ", lastPlayedPosition=" + lastPlayedPosition + ", isAutoStart=" + controller.isAs());
        // Проверяем, виден ли фрагмент, и управляем воспроизведением
        if (!isVisible && lastPlayedPosition != -1) {
            adapter.stopVideoAtPosition(lastPlayedPosition);
            Log.d(TAG, "Fragment is not visible, stopping video at position: " + lastPlayedPosition);
        } else if (isVisible && controller.isAs() && lastPlayedPosition != -1) {
            adapter.startVideoAtPosition(lastPlayedPosition);
            Log.d(TAG, "Fragment became visible, resuming video at position: " + lastPlayedPosition);
        } else {
            Log.w(TAG, "onVisibilityChanged: Auto-start skipped, conditions not met");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases all players, drops pending posts so no callback reaches the views after binding
        // is nulled, and cancels outstanding requests.
        GSYVideoManager.releaseAllVideos();
        statusHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        controller.cancelRequests();
        binding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: isFragmentVisible=" + isFragmentVisible + ", lastPlayedPosition=" + lastPlayedPosition + ", isAutoStart=" + controller.isAs());
        // Resumes the last played position when returning to the foreground, under the same
        // conditions as onVisibilityChanged.
        if (isFragmentVisible && controller.isAs() && lastPlayedPosition != -1) {
            adapter.startVideoAtPosition(lastPlayedPosition);
            Log.d(TAG, "onStart: Resuming video at position: " + lastPlayedPosition);
        } else {
            Log.w(TAG, "onStart: Auto-start skipped, conditions not met");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses through the player manager; onPause does the same, so either lifecycle step stops
        // playback.
        GSYVideoManager.onPause();
    }

    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);
        // Updated on attach; onViewCreated later replaces it with the view's context.
        this.mContext = context;
    }

    /**
     * Passed to the adapter. checkSelfStoragePermission returns true as soon as any one listed
     * permission is granted, so on API 33+ granting only READ_MEDIA_VIDEO is enough.
     */
    private final IPermissionCallback callback = new IPermissionCallback() {
        @Override
        public void askForStoragePermission() {
            handlePerm();
        }

        @Override
        public Boolean checkSelfStoragePermission() {
            for (String perm : permissions()) {
                if (requireActivity().checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
            return false;
        }
    };

    private final RequestPermissionHandler requestPermissionHandler = new RequestPermissionHandler();

    public void handlePerm() {
        // Request code 123 identifies this request. onSuccess does nothing, and a refusal only
        // shows a toast.
        requestPermissionHandler.requestPermission(requireActivity(), VideosFragment.permissions(), 123, new RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {
                Toast.makeText(requireActivity(), R.string.perm_invalid, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String[] permissions() {
        String[] p;
        // From Android 13 (TIRAMISU) the per-media read permissions are requested; older versions
        // use external storage read and write.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            p = new String[]{android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_AUDIO};
        } else {
            p = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return p;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: isFragmentVisible=" + isFragmentVisible + ", lastPlayedPosition=" + lastPlayedPosition + ", isAutoStart=" + controller.isAs());
        // Resumes the player manager on each resume; onPause pauses it again.
        GSYVideoManager.onResume(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }
}
