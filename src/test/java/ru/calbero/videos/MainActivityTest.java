package ru.calbero.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithToolbarThreeTabsAndVideoFeed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(activity.getApplication() instanceof ru.calbero.videos.util.AppController);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.videos), String.valueOf(tabs.getTabAt(0).getText()));
        ViewPager2 pages = activity.findViewById(R.id.viewpagerTabs);
        waitFor("video items", () -> {
            View pager = pages.findViewById(R.id.viewPager2);
            if (pager == null) return false;
            RecyclerView.Adapter<?> a = ((ViewPager2) pager).getAdapter();
            return a != null && a.getItemCount() > 0;
        });
        System.out.println("title=" + activity.getSupportActionBar().getTitle());
    }
}
