package ru.calbero.videos.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

import ru.calbero.videos.Config;
import ru.calbero.videos.R;
import ru.calbero.videos.adapter.ImagesAdapter;
import ru.calbero.videos.model.Feed;
import ru.calbero.videos.util.IPermissionCallback;
import ru.calbero.videos.util.RequestPermissionHandler;

/**
 * The picture feed (section 1).
 */
public class ImagesFragment extends SectionFeedFragment {

    private ImagesAdapter adapter;
    private final RequestPermissionHandler requestPermissionHandler = new RequestPermissionHandler();

    @Override
    protected int section() {
        return 1;
    }

    @Override
    protected boolean isMemory() {
        return controller.isMemoryImages();
    }

    @Override
    protected String feedUrl(boolean memory) {
        return memory ? Config.GALLERY_URL_ASC : Config.GALLERY_URL;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<Feed> list, Context context, ViewPager2 viewPager) {
        adapter = new ImagesAdapter(list, context, 1, callback, viewPager);
        return adapter;
    }

    @Override
    protected void updateStatusIndicator(int position, int drawableId) {
        adapter.updateStatusIndicatorDirectly(position, drawableId);
    }

    private final IPermissionCallback callback = new IPermissionCallback() {
        @Override
        public void askForStoragePermission() {
            requestPermissionHandler.requestPermission(requireActivity(), VideosFragment.permissions(), 123,
                    new RequestPermissionHandler.RequestPermissionListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailed() {
                            Toast.makeText(requireActivity(), R.string.perm_invalid, Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        @Override
        public Boolean checkSelfStoragePermission() {
            for (String perm : VideosFragment.permissions()) {
                if (requireActivity().checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
            return false;
        }
    };
}
