/*
 * Walks the drawer's first-start tutorial through its views. The walk finds the ShowcaseView in
 * the decor view and moves from step to step with its "next" button. It checks that the showcase
 * circle is centred on the "new" button, and that a tap there ends the tour with result 3001. It
 * then checks that a second drawer shows no tour until its menu item asks for one, and that an
 * intent extra opens the tour too. TutorialHelper is a singleton, so its tutorial mode carries
 * across the activities built in the one test.
 */
package com.dravalor.android.utilities.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dravalor.android.met.R;
import com.dravalor.moviedroid.AppDrawerActivity;
import com.dravalor.moviedroid.MainActivityTabsTest;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The tutorial on the drawer's first start: "next" leads from the first step to the one that
 * highlights the "new" button on screen, and a tap on that button ends the tutorial and starts a
 * project; the drawer menu's "Tutorial" shows that step again.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialHelperTest {

    /**
     * Finds the first view of the given type, depth-first and in child order, whose text equals
     * the given text. A null text matches any view of that type. A non-null text must only be
     * given with a TextView type, because the view is cast to TextView to read its text. The
     * method returns null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        // The loop runs only for ViewGroups, so a leaf view that does not match ends the search of
        // its branch at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void stepsLeadToTheNewProjectButton() {
        AppDrawerActivity drawer = Robolectric.setupActivity(AppDrawerActivity.class);
        // The tour is shown through posted work, so the main looper must run before the showcase
        // is in the view tree.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = drawer.getWindow().getDecorView();
        ShowcaseView showcase = find(decor, ShowcaseView.class, null);
        assertNotNull(find(showcase, TextView.class, drawer.getString(R.string.tutorial_start_title)));

        // The step's title text is how the test tells which step is shown.
        find(showcase, Button.class, drawer.getString(R.string.help_button_next)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(showcase, TextView.class, drawer.getString(R.string.tutorial_new_project_title)));
        View newButton = ((ViewTarget) showcase.getTarget()).getView();
        assertEquals(R.id.appdrawer_button_new_container, newButton.getId());
        assertTrue(newButton.isShown());
        // the circle sits on the button's centre
        int[] button = new int[2];
        newButton.getLocationInWindow(button);
        int[] origin = new int[2];
        showcase.getLocationInWindow(origin);
        // getShowcaseX and getShowcaseY are relative to the showcase view, so the showcase's
        // window origin is added to compare with the button. For example, a button at x 40 and 80
        // wide has its centre at 80, so a showcase at origin 0 must report 80.
        assertEquals(button[0] + newButton.getWidth() / 2, showcase.getShowcaseX() + origin[0]);
        assertEquals(button[1] + newButton.getHeight() / 2, showcase.getShowcaseY() + origin[1]);

        // The tap is dispatched to the decor view and hit-tested there, so it has to pass through
        // the showcase overlay and reach the button.
        MainActivityTabsTest.tap(drawer, newButton);
        assertNull(find(decor, ShowcaseView.class, null));
        assertFalse(TutorialHelper.getInstance().isTutorialMode());
        // 3001 is the result code that the editor takes as a new project, as
        // MainActivityTabsTest.newProject hands it in.
        assertEquals(3001, shadowOf(drawer).getResultCode());

        // the drawer opened again shows no tour until its menu's "Tutorial"
        AppDrawerActivity again = Robolectric.setupActivity(AppDrawerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        decor = again.getWindow().getDecorView();
        assertNull(find(decor, ShowcaseView.class, null));
        shadowOf(again).clickMenuItem(R.id.menu_action_tutorial);
        shadowOf(Looper.getMainLooper()).idle();
        showcase = find(decor, ShowcaseView.class, null);
        assertNotNull(find(showcase, TextView.class, again.getString(R.string.tutorial_new_project_title)));
        assertTrue(((ViewTarget) showcase.getTarget()).getView().isShown());
        // Tapping the target ends this tour as well, so the tutorial mode is off again before the
        // next activity is built.
        MainActivityTabsTest.tap(again, ((ViewTarget) showcase.getTarget()).getView());

        // the export screen's "Tutorial" opens the drawer at that step
        AppDrawerActivity fromExport = Robolectric.buildActivity(AppDrawerActivity.class,
                new Intent().putExtra("key_show_tutorial", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        showcase = find(fromExport.getWindow().getDecorView(), ShowcaseView.class, null);
        assertTrue(((ViewTarget) showcase.getTarget()).getView().isShown());
    }
}
