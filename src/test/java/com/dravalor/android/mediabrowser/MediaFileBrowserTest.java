package com.dravalor.android.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TabHost;

import com.dravalor.android.met.R;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The media browser: photos of the device's media store are picked in its grid and come back as
 * the activity's result; a photo's play button opens it in the full-screen pager.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaFileBrowserTest {

    private final Set<String> photos = new HashSet<>();

    private static String addPhoto(String name, long dateAdded) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("mime_type", "image/jpeg");
        values.put("date_added", dateAdded);
        values.put("datetaken", dateAdded * 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    private static <T extends View> T find(View view, Class<T> type) {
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
        ActivityController<MediaFileBrowserMainActivity> controller = Robolectric
                .buildActivity(MediaFileBrowserMainActivity.class).create().start().postCreate(null).resume();
        MediaFileBrowserMainActivity activity = controller.get();
        // Robolectric's TabHost shadow adds each tab button to the TabHost, where the buttons'
        // LinearLayout parameters can't be measured; the platform puts them into the TabWidget.
        TabHost host = find(activity.getWindow().getDecorView(), TabHost.class);
        for (int i = host.getChildCount() - 1; i > 0; i--) {
            View button = host.getChildAt(i);
            host.removeViewAt(i);
            host.getTabWidget().addView(button, 0);
        }
        controller.visible();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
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
}
