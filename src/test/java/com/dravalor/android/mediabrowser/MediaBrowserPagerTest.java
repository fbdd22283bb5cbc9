/*
 * Fills the test media store with 210 photos and 5 clips and opens the browser on its Photos tab.
 * It lays out the grid so that it loads until it holds at least 200 media, then taps a photo's
 * play button and builds the pager activity from the intent that started. The test pages through
 * that pager, checking when it grows from 200 to 210 entries and that every page is an image
 * fragment. It finishes by turning on selection and checking the current page's placeholder.
 */
package com.dravalor.android.mediabrowser;

import static com.dravalor.android.mediabrowser.MediaFileBrowserTest.find;
import static com.dravalor.moviedroid.MainLooper.idle;
import static com.dravalor.moviedroid.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TabHost;

import com.dravalor.android.mediabrowser.communication.CommunicationManager;
import com.dravalor.android.mediabrowser.fragments.ScreenSlideImageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The full-screen pager opened from a thumbnail of the Photos tab after the grid loaded its second
 * page: it pages on from there without repeats, with photos only, and leaves room for the
 * selection bar.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowserPagerTest {

    /**
     * Inserts an empty file into the given media store table; datetaken is date_added times 1000,
     * the milliseconds matching a seconds value. No mime_type is stored.
     */
    private static void add(Uri table, String name, long dateAdded) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        file.createNewFile();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("date_added", dateAdded);
        values.put("datetaken", dateAdded * 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    @Test
    public void pagerOpenedFromThePhotosTab() throws Exception {
        // Puts the SQLite-backed TestMediaStore behind the media authority, so the browser's
        // queries and these inserts reach the same tables.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        // date_added falls with i, so p0 is the newest photo; 210 photos are more than the 200 the
        // grid holds after two pages, which leaves a remainder for the pager to load.
        for (int i = 0; i < 210; i++) {
            add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "p" + i + ".jpg", 100000 - i);
        }
        // The clips exist only to prove that the pager opened from the Photos tab leaves them out.
        for (int i = 0; i < 5; i++) {
            add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v" + i + ".mp4", 1000 - i);
        }
        MediaFileBrowserMainActivity browser = Robolectric.buildActivity(MediaFileBrowserMainActivity.class)
                .create().start().postCreate(null).resume().get();
        TabHost tabs = find(browser.getWindow().getDecorView(), TabHost.class);
        tabs.setCurrentTabByTag(browser.getString(R.string.mediabrowser_myphotos));
        idle();

        // the grid shows its first photos and loads its second page
        GridView grid = find(browser.findViewById(R.id.tab3), GridView.class);
        // The grid creates its children only once it is measured and laid out; 480×800 gives it
        // room to show its first tiles.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // Polls until the shared CommunicationManager holds at least 200 media, i.e. the second
        // page has arrived.
        waitFor(() -> CommunicationManager.getInstance(browser).getAndroidMedias().size() >= 200);

        // tap the 95th photo
        ListAdapter items = grid.getAdapter();
        // Null items are headers or fillers and are not counted. Because photo++ compares before
        // incrementing, the click happens when 94 photos have been passed, so the 95th photo is
        // clicked. The loop then ends once photo reaches 95.
        for (int position = 0, photo = 0; photo <= 94; position++) {
            if (items.getItem(position) != null && photo++ == 94) {
                items.getView(position, null, grid).findViewById(R.id.mediaimage_playButton).performClick();
            }
        }
        // Builds the pager from the exact intent the browser started, so it receives the browser's
        // media list and position.
        ItemSlidePagerActivity pager = Robolectric.buildActivity(ItemSlidePagerActivity.class,
                shadowOf(browser).getNextStartedActivityForResult().intent).setup().get();
        idle();
        ViewPager view = (ViewPager) pager.findViewById(R.id.pager);
        PagerAdapter pages = view.getAdapter();
        // Index 94 is the 95th photo, matching the tile that was tapped.
        assertEquals(94, view.getCurrentItem());

        // near the end of the second page: it is loaded already
        view.setCurrentItem(95);
        assertEquals(200, pages.getCount());
        // near the end of the third page: the pager loads it, with the tab's photos only
        view.setCurrentItem(195);
        assertEquals(210, pages.getCount());
        for (int i = 0; i < pages.getCount(); i++) {
            assertTrue(i + " is a photo", ((FragmentPagerAdapter) pages).getItem(i) instanceof ScreenSlideImageFragment);
        }

        // selecting the photo opens the selection bar, and the page keeps room for it
        shadowOf(pager).clickMenuItem(R.id.menu_action_select_content);
        idle();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // is how the page at position 195 is found.
        Fragment page = pager.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":195");
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.mediabrowser_content_placeHolder).getVisibility());
    }
}
