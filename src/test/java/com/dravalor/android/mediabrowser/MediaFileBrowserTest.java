package com.dravalor.android.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dravalor.android.mediabrowser.communication.CommunicationManager;
import com.dravalor.android.mediabrowser.constants.Const;
import com.dravalor.android.met.R;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.utilities.mediarequester.MediaRequester;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The media browser: photos of the device's media store are picked in its grid and come back as
 * the activity's result; a photo's play button opens it in the full-screen pager; a sort or folder
 * choice of its menu shows the media in the new order or of the picked folder; a file gone from
 * disk repeats no media on the next page.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaFileBrowserTest {

    private final Set<String> photos = new HashSet<>();

    private static String addPhoto(String name, long dateAdded) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, "image/jpeg", dateAdded);
    }

    private static String addClip(String name, long dateAdded) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, "video/mp4", dateAdded);
    }

    /** A file in the device's media store, which the browser lists. */
    public static String add(Uri table, File file, String mimeType, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("mime_type", mimeType);
        values.put("date_added", dateAdded);
        values.put("datetaken", dateAdded * 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        return file.getAbsolutePath();
    }

    /** The first view of the type in the tree, depth first. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The browser over two photos of the media store, laid out. */
    private MediaFileBrowserMainActivity open() throws Exception {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        photos.add(addPhoto("beach.jpg", 1000));
        photos.add(addPhoto("city.jpg", 2000));
        return browse();
    }

    /** The browser over four photos and two clips in two folders, DCIM/Camera and Pictures/Trip. */
    private MediaFileBrowserMainActivity openTwoFolders() throws Exception {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        addPhoto("DCIM/Camera/harbour.jpg", 1000);
        addPhoto("DCIM/Camera/dunes.jpg", 2000);
        addClip("DCIM/Camera/waves.mp4", 3000);
        addPhoto("Pictures/Trip/bridge.jpg", 4000);
        addPhoto("Pictures/Trip/market.jpg", 5000);
        addClip("Pictures/Trip/ferry.mp4", 6000);
        return browse();
    }

    private MediaFileBrowserMainActivity browse() {
        ActivityController<MediaFileBrowserMainActivity> controller = Robolectric
                .buildActivity(MediaFileBrowserMainActivity.class).create().start().postCreate(null).resume();
        MediaFileBrowserMainActivity activity = controller.get();
        moveTabButtons(activity.getWindow().getDecorView());
        controller.visible();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Robolectric's TabHost shadow adds each tab button to the TabHost, where the buttons'
     * LinearLayout parameters can't be measured; the platform puts them into the TabWidget.
     */
    public static void moveTabButtons(View root) {
        TabHost host = find(root, TabHost.class);
        for (int i = host.getChildCount() - 1; i > 0; i--) {
            View button = host.getChildAt(i);
            host.removeViewAt(i);
            host.getTabWidget().addView(button, 0);
        }
    }

    /** Chooses an item of the browser's options menu, which rebuilds the tabs fragment. */
    private static void choose(MediaFileBrowserMainActivity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        // the new tabs fragment's view comes first, so its tab buttons move before it is laid out
        activity.getSupportFragmentManager().executePendingTransactions();
        moveTabButtons(activity.getWindow().getDecorView());
        // the folder list shows 50 ms after it has scrolled to the picked folder
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The names of the media that the tiles of a tab's grid open with their play buttons, in the grid's order. */
    private static List<String> shown(MediaFileBrowserMainActivity activity, int tab) {
        GridView grid = find(activity.findViewById(tab), GridView.class);
        assertNotNull("no grid in the tab", grid);
        List<String> names = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            if (adapter.getItem(position) != null) {
                adapter.getView(position, null, grid).findViewById(R.id.mediaimage_playButton).performClick();
                Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
                ArrayList<AndroidMedia> medias = intent.getParcelableArrayListExtra("kems");
                names.add(medias.get(intent.getIntExtra("kemp", -1)).filename);
            }
        }
        return names;
    }

    /** The browser's sort and folder choices live in a singleton that outlives each test. */
    @After
    public void resetChoices() {
        CommunicationManager manager = CommunicationManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setSortMode(Const.ItemSortMode.BYDATE_DESC);
        manager.setFolderFilter(false);
        manager.setFilterPath(null);
        manager.clearRequests();
    }

    @Test
    public void pickedMediaComeBackAsTheSelection() throws Exception {
        MediaFileBrowserMainActivity activity = open();
        // tap each photo in the first tab's grid (the grid also holds the date header)
        GridView grid = find(activity.findViewById(R.id.tab1), GridView.class);
        ListAdapter adapter = grid.getAdapter();
        for (int position = 0; position < grid.getChildCount(); position++) {
            if (adapter.getItem(position) != null) {
                grid.performItemClick(grid.getChildAt(position), position, adapter.getItemId(position));
            }
        }
        activity.getWindow().getDecorView().findViewById(R.id.actionmode_finish_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MediaFileBrowserMainActivity.RESULT_SELECTION, shadowOf(activity).getResultCode());
        ArrayList<AndroidMedia> selection = shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra(MediaFileBrowserMainActivity.KEY_RESULT_SELECTION);
        Set<String> picked = new HashSet<>();
        for (AndroidMedia media : selection) {
            picked.add(media.path);
        }
        assertEquals(photos, picked);
    }

    @Test
    public void playButtonOpensThePhotoInTheFullScreenPager() throws Exception {
        MediaFileBrowserMainActivity activity = open();
        GridView grid = find(activity.findViewById(R.id.tab1), GridView.class);
        // the second photo's play button (filler cells follow it in the grid)
        int last = grid.getChildCount() - 1;
        while (grid.getAdapter().getItem(last) == null) {
            last--;
        }
        grid.getChildAt(last).findViewById(R.id.mediaimage_playButton).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<AndroidMedia> medias = intent.getParcelableArrayListExtra("kems");
        int position = intent.getIntExtra("kemp", -1);
        ItemSlidePagerActivity pager = Robolectric.buildActivity(ItemSlidePagerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
        assertEquals(2, viewPager.getAdapter().getCount());
        assertEquals(1, position);
        assertEquals(position, viewPager.getCurrentItem());
        assertEquals(medias.get(position).filename, pager.getSupportActionBar().getTitle());
    }

    @Test
    public void sortChoiceShowsTheMediaInTheNewOrder() throws Exception {
        MediaFileBrowserMainActivity activity = openTwoFolders();
        choose(activity, R.id.menu_action_byname_asc);
        assertEquals(Arrays.asList("bridge.jpg", "dunes.jpg", "ferry.mp4", "harbour.jpg", "market.jpg", "waves.mp4"),
                shown(activity, R.id.tab1));
    }

    @Test
    public void folderChoiceListsBothFoldersAndShowsThePickedOne() throws Exception {
        MediaFileBrowserMainActivity activity = openTwoFolders();
        choose(activity, R.id.menu_action_folderfilter);

        ListView folders = find(activity.findViewById(R.id.folderlist1), ListView.class);
        assertNotNull("no folder list", folders);
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertEquals(2, folders.getChildCount());
        assertEquals("Camera", ((TextView) folders.getChildAt(0)).getText().toString());
        assertEquals("Trip", ((TextView) folders.getChildAt(1)).getText().toString());

        folders.performItemClick(folders.getChildAt(1), 1, folders.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ferry.mp4", "market.jpg", "bridge.jpg"), shown(activity, R.id.tab1));
    }

    @Test
    public void aFileGoneFromDiskRepeatsNoMediaOnTheNextPage() throws Exception {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        // the media store still lists a photo whose file was deleted
        new File(addPhoto("a.jpg", 1000)).delete();
        addPhoto("b.jpg", 2000);
        addPhoto("c.jpg", 3000);
        addPhoto("d.jpg", 4000);
        MediaRequester requester = new MediaRequester(RuntimeEnvironment.getApplication().getContentResolver(), 2, MediaRequester.SortMode.DATE_ASC);
        List<String> listed = new ArrayList<>();
        for (int page = 0; page < 2; page++) {
            for (AndroidMedia media : requester.getMediaPage(page, (String[]) null)) {
                listed.add(new File(media.path).getName());
            }
        }
        assertEquals(Arrays.asList("b.jpg", "c.jpg", "d.jpg"), listed);
    }
}
