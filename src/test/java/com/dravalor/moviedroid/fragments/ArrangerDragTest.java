/*
 * Builds a three-photo project in the editor, then replays a long press and a slow downward drag
 * on the timeline's DragSortListView with hand-made MotionEvents. The main looper and the clock
 * are stepped frame by frame. The resulting order is read from the current arrangement.
 */
package com.dravalor.moviedroid.fragments;

import static com.dravalor.moviedroid.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.views.dragsortlistview.DragSortListView;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.MainActivityTabsTest;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The timeline: a clip dragged by long press to another place in the list moves there in the project. */
@RunWith(RobolectricTestRunner.class)
// A screen tall enough that the clip list holds all three rows: a list that can scroll scrolls on
// while a dragged row nears its edge (the drag-sort list's auto-scroll), carrying the clip further.
@Config(qualifiers = "w360dp-h1200dp")
public class ArrangerDragTest {

    @Test
    public void draggedClipMovesInTheProject() throws Exception {
        MainActivityTabs editor = Robolectric.setupActivity(MainActivityTabs.class);
        MainActivityTabsTest.newProject(editor);
        ArrayList<AndroidMedia> medias = new ArrayList<>();
        for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) {
            medias.add(MainActivityTabsTest.photo(name));
        }
        editor.onMediaBrowserSelectionFinished(medias);
        DragSortListView list = editor.getArrangerListFragment().getVideoPlayList().getListView();
        // Waits for both the project's three clips and the list's laid-out rows, because the drag
        // needs a row on screen.
        waitFor(() -> clips().size() == 3 && list.getChildCount() > 0);
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.jpg"), clips());

        // long press on the first clip, drag it down a row, release
        View row = list.getChildAt(0);
        int[] origin = new int[2];
        list.getLocationOnScreen(origin);
        float x = row.getWidth() / 2f;
        float y = row.getHeight() / 2f;
        float rowHeight = row.getHeight(); // the row itself shrinks while it is dragged
        long down = SystemClock.uptimeMillis();
        touch(list, origin, down, MotionEvent.ACTION_DOWN, x, y);
        // 60 frames of 16 ms hold the finger still for about a second, long enough for the list to
        // take the press as a long press.
        frames(60);
        // Ten moves of a tenth of a row each carry the finger one row down gradually, with two
        // frames between moves.
        for (int step = 1; step <= 10; step++) {
            touch(list, origin, down, MotionEvent.ACTION_MOVE, x, y + step * rowHeight * 0.1f);
            frames(2);
        }
        // The finger lifts exactly one row below where it went down.
        touch(list, origin, down, MotionEvent.ACTION_UP, x, y + rowHeight);
        // 100 frames, 1.6 seconds of clock, let the drop settle.
        frames(100);
        // The order changes asynchronously, so the test waits until a.jpg has left the first
        // place.
        waitFor(() -> !clips().get(0).equals("a.jpg"));
        assertEquals(Arrays.asList("b.jpg", "a.jpg", "c.jpg"), clips());
    }

    private static List<String> clips() {
        List<String> names = new ArrayList<>();
        // Names come in order from the current arrangement's first playlist, as bare file names.
        for (WeakReference<IPlaylistEntry> entry : ProjectAdapter.getInstance().getCurrentArrangement().getPlaylistEntries(0)) {
            names.add(new File(entry.get().getFileName()).getName());
        }
        return names;
    }

    /** A touch at (x, y) in the list, with the screen position the drag controller reads. */
    private static void touch(View list, int[] origin, long downTime, int action, float x, float y) {
        // Built at screen coordinates, so getRawX and getRawY hold the screen position;
        // offsetLocation then moves only getX and getY back into the list's own coordinates.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x + origin[0], y + origin[1], 0);
        event.offsetLocation(-origin[0], -origin[1]);
        list.dispatchTouchEvent(event);
    }

    /**
     * Lets the main looper run frame by frame: the list's animations repost themselves until
     * their time is up, so the clock moves on between frames.
     */
    private static void frames(int count) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < count; i++) {
            // Each frame moves the clock by 16 ms, about one frame at 60 Hz, so delayed animation
            // steps fall due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // At most 20 tasks run per frame, so an animation that reposts itself at once cannot
            // keep a frame running forever.
            for (int task = 0; task < 20 && !looper.isIdle(); task++) {
                looper.runOneTask();
            }
        }
    }
}
