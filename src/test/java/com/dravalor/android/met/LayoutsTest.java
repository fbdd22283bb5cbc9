/*
 * Robolectric checks that the app's resources and screens hold what its code expects. A table of
 * layouts is inflated one by one, and each root and listed view id is checked for existence and
 * class. Misses are gathered into a list so one run reports them all. Further tests launch
 * activities by class name and check their action bars, fragments and editor views, check that
 * every offered effect and transition has a name and an icon, and parse the tutorial asset against
 * the R classes. All view checks go through check(), which resolves a class name and tests the
 * view with isInstance.
 */
package com.dravalor.android.met;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import com.dravalor.android.moviedroid.gui.EffectGUIHelper;
import com.dravalor.android.utilities.PackageUtilities;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.utilities.tutorial.TutorialModel;
import com.dravalor.android.utilities.tutorial.TutorialStep;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.android.videoengine.mixlist.entries.transitions.VideoTransition;

/**
 * Every layout the code inflates holds the views the code looks up, of the classes it casts them
 * to. Each row: layout, class of its root (null: any), then pairs of view id and class. Classes
 * without a package are android.widget classes.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	/**
	 * Package prefixes and full class names reused in the rows below, which expand to fully
	 * qualified names.
	 */
	private static final String VIEWS = "com.dravalor.android.views.";
	private static final String APLE = "com.dravalor.android.moviedroid.views.aplelist.";
	private static final String FLOAT_LABEL = "com.dravalor.android.moviedroid.gui.floatlabel.FloatLabel";
	private static final String TEXT_SEEKBAR = VIEWS + "textseekbar.TextSeekbar";
	private static final String GRID = "com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView";

	/**
	 * Rows must have odd length: index 0 is a layout id, index 1 the root class or null, then
	 * id/class pairs. A row with a dangling id would fail on row[i + 1].
	 */
	private static final Object[][] LAYOUTS = {
		{ R.layout.activity_receiver, null },
		{ R.layout.activity_example, null, R.id.example_container, "LinearLayout" },
		{ R.layout.activity_screen_slide, null, R.id.pager, "android.support.v4.view.ViewPager" },
		{ R.layout.folderlist_fragment, null, R.id.folder_listview, "ListView" },
		{ R.layout.folderlist_item, "TextView" },
		{ R.layout.fragment_screen_slide_itempage, "android.view.ViewGroup", R.id.mediabrowser_content_imageView, "ImageView",
			R.id.mediabrowser_content_placeHolder, "android.view.View" },
		{ R.layout.fragment_screen_slide_videopage, "android.view.ViewGroup", R.id.mediabrowser_content_placeHolder, "android.view.View",
			R.id.mediabrowser_content_videoPreview_ImageView, "ImageView", R.id.mediabrowser_content_videoSurfaceContainer, "FrameLayout",
			R.id.mediabrowser_content_videoView, VIEWS + "video.MXVideoView" },
		{ R.layout.itemgridview_fragment, GRID },
		{ R.layout.itemgridview_header, "TextView" },
		{ R.layout.itemgridview_mediaimage, null, R.id.image, "ImageView", com.facebook.android.R.id.image, "ImageView",
			R.id.mediaimage_filetext, "TextView", R.id.mediaimage_playButton, "ImageView", R.id.mediaimage_timeText, "TextView" },
		{ R.layout.media_controller, null, R.id.ffwd, "ImageButton", R.id.next, "ImageButton", R.id.pause, "ImageButton",
			R.id.prev, "ImageButton", R.id.progress, "SeekBar", R.id.rew, "ImageButton", R.id.time, "TextView", R.id.time_current, "TextView" },
		{ R.layout.mediabrowser_main, null, R.id.fragment_container, "android.view.ViewGroup" },
		{ R.layout.menuitem_actionmode_finish, "TextView", R.id.actionmode_finish_text, "TextView" },
		{ R.layout.tabfragment_tabbutton, null, R.id.mediebrowser_tabText, "TextView" },
		{ R.layout.tabfragment_tabscontainer, null, R.id.mediabrowser_tabhost, "TabHost", android.R.id.tabs, "TabWidget",
			android.R.id.tabcontent, "FrameLayout", R.id.mediabrowser_tabcontrainer1, "android.view.View",
			R.id.mediabrowser_tabcontrainer2, "android.view.View", R.id.mediabrowser_tabcontrainer3, "android.view.View",
			R.id.mediabrowser_tabcontrainer4, "android.view.View", R.id.folderlist1, "android.view.ViewGroup",
			R.id.folderlist2, "android.view.ViewGroup", R.id.folderlist3, "android.view.ViewGroup", R.id.folderlist4, "android.view.ViewGroup",
			R.id.tab1, "android.view.ViewGroup", R.id.tab2, "android.view.ViewGroup", R.id.tab3, "android.view.ViewGroup",
			R.id.tab4, "android.view.ViewGroup" },
		{ R.layout.activity_appdrawer, null, R.id.appdrawer_ainmation_container, "RelativeLayout", R.id.appdrawer_free_space, "android.view.View",
			R.id.appdrawer_listview, "ListView", R.id.appdrawer_promo_button, "Button", R.id.appdrawer_promo_container, "RelativeLayout",
			R.id.appdrawer_promo_imageView, "ImageView" },
		{ R.layout.activity_export, null, R.id.export_activity_button_container, "android.view.View",
			R.id.export_activity_button_export, "Button", R.id.export_activity_button_view, "Button",
			R.id.export_activity_cancel_button, "ImageButton", R.id.export_activity_float_label, FLOAT_LABEL,
			R.id.export_activity_preview_image, "ImageView", R.id.export_activity_progress_bar, "ProgressBar",
			R.id.export_activity_progress_container, "android.view.View", R.id.export_activity_progress_text, "TextView",
			R.id.export_activity_radiogroup, "RadioGroup", R.id.export_activity_radio_sd, "RadioButton",
			R.id.export_activity_radio_normal, "RadioButton", R.id.export_activity_radio_hd, "RadioButton",
			R.id.export_activity_status_text, "TextView", R.id.export_activity_view_button_progress_bar, "ProgressBar" },
		{ R.layout.activity_mymovies_screenslide, null, R.id.pager, "android.support.v4.view.ViewPager" },
		{ R.layout.arranger_playlistentry_visualization, APLE + "ArrangementPlayListEntryVisualization",
			R.id.arranger_playlistentry_button_insert, "Button", R.id.arranger_playlistentry_container, "RelativeLayout",
			R.id.arranger_playlistentry_duration_textview, "TextView", R.id.arranger_playlistentry_effect_imageview, "ImageView",
			R.id.arranger_playlistentry_imageview_background, "ImageView", R.id.arranger_playlistentry_text_imageview, "ImageView",
			R.id.arranger_playlistentry_textview_project_duration, "TextView", R.id.arranger_playlistentry_title_textview, "TextView",
			R.id.arranger_playlistentry_transition_in_imageview, "ImageView",
			R.id.arranger_playlistentry_transition_out_imageview, "ImageView", R.id.arranger_playlistentry_type_textview, "TextView" },
		{ R.layout.arranger_toggle_button, APLE + "ArrangementToggleButton" },
		{ R.layout.custom_dialog_message, null, R.id.dialog_custom_message, "TextView" },
		{ R.layout.custom_dialog_title, null, R.id.dialog_custom_title, "TextView" },
		{ R.layout.dialog_export, null, R.id.dialog_export_float_label, FLOAT_LABEL, R.id.dialog_export_radioSize, "RadioGroup",
			R.id.dialog_finish_radio_sd, "RadioButton", R.id.dialog_finish_radio_normal, "RadioButton", R.id.dialog_finish_radio_hd, "RadioButton" },
		{ R.layout.dialog_imagelength, null, R.id.dialog_imagelength_apply_to_all, "CheckBox",
			R.id.dialog_imagelength_picker_min, "NumberPicker", R.id.dialog_imagelength_picker_sec, "NumberPicker",
			R.id.dialog_imagelength_picker_frames, "NumberPicker" },
		{ R.layout.dialog_imagelengthbutton, null, R.id.dialog_imagelength_apply_to_all, "CheckBox",
			R.id.dialog_imagelength_minus, "ImageButton", R.id.dialog_imagelength_plus, "ImageButton",
			R.id.dialog_imagelength_progress, "ProgressBar", R.id.dialog_imagelength_text, "TextView",
			R.id.dialog_imagelength_widget, "LinearLayout" },
		{ R.layout.dialog_project_transfer, null, R.id.dialog_project_transfer_float_label, FLOAT_LABEL,
			R.id.dialog_project_transfer_message, "TextView", R.id.dialog_project_transfer_progress, "ProgressBar",
			R.id.dialog_project_transfer_title, "TextView" },
		{ R.layout.dialog_register, null, R.id.dialog_register_email, "EditText", R.id.dialog_register_key, "EditText",
			R.id.dialog_register_signup, "TextView" },
		{ R.layout.dialog_renamebutton, null, R.id.dialog_title_projectname, FLOAT_LABEL },
		{ R.layout.dialog_savebutton, null, R.id.dialog_save_export, "CheckBox", R.id.dialog_save_progress, "ProgressBar",
			R.id.dialog_save_projectname, FLOAT_LABEL },
		{ R.layout.dialog_select_singlechoice, "TextView" },
		{ R.layout.dialog_title_fontsize, null, R.id.dialog_title_fontsize_seekbar, TEXT_SEEKBAR },
		{ R.layout.dialog_volume, null, R.id.dialog_video_seekbar, TEXT_SEEKBAR, R.id.dialog_volume_apply_to_all, "CheckBox" },
		{ R.layout.fragment_arranger_listview, null, R.id.media_list, VIEWS + "dragsortlistview.DragSortListView",
			R.id.audio_list, VIEWS + "dragsortlistview.DragSortListView", R.id.fragment_a_l_button_insert, "Button",
			R.id.fragment_a_l_toggleButtonBar, APLE + "ArrangementToggleButtonBar" },
		{ R.layout.fragment_miracast, null, R.id.miracast_overlay_progress, "ProgressBar",
			R.id.miracast_preview, "com.dravalor.android.videoengine.target.interfaces.IRenderTarget", R.id.miracast_splash_screen, "android.view.View",
			R.id.miracast_splash_screen_logo, "ImageView" },
		{ R.layout.fragment_preview, null, R.id.preview, "com.dravalor.android.videoengine.target.interfaces.IRenderTarget",
			R.id.preview_overlay, "android.view.View", R.id.preview_overlay_dragviewlayout, VIEWS + "dragviewlayout.DragViewLayout",
			R.id.preview_overlay_title_drag_handle, "android.view.View", R.id.preview_overlay_progress, "ProgressBar",
			R.id.seekBar_trimming, VIEWS + "video.MXZoomVideoSlider", R.id.videoControlContainer, "android.view.View",
			R.id.videoPositionContainer, "android.view.View", R.id.videoPositionTextView, "TextView",
			R.id.videoDurationTextView, "TextView", R.id.button_cut, "ImageButton", R.id.button_play, "ImageButton",
			R.id.button_zoom, "ImageButton" },
		{ R.layout.item_appdrawer_entry, "android.view.ViewGroup", R.id.appdrawer_button_icon_save, "ImageView",
			R.id.appdrawer_button_new_container, "RelativeLayout", R.id.appdrawer_button_save_container, "RelativeLayout",
			R.id.appdrawer_button_text_save, "TextView", R.id.appdrawer_item_imageview, "ImageView",
			R.id.appdrawer_item_imageview1, "ImageView", R.id.appdrawer_item_imageview2, "ImageView",
			R.id.appdrawer_item_imageview3, "ImageView", R.id.appdrawer_item_projectcontent_txt, "TextView",
			R.id.appdrawer_item_projectname_txt, "TextView", R.id.appdrawer_item_remove, "ImageButton",
			R.id.appdrawer_item_textfield, "LinearLayout", R.id.appdrawer_item_title, "ImageButton" },
		{ R.layout.tab_feature_button, null, R.id.tab_feature_button, "ImageButton", R.id.tab_feature_button_premium_overlay, "ImageView" },
		{ R.layout.tab_feature_effects, null, R.id.tab_buttoncontainer, "LinearLayout", R.id.tab_feature_name, "TextView",
			R.id.tab_okbutton, "ImageButton", R.id.tab_seekBar, TEXT_SEEKBAR },
		{ R.layout.tab_feature_optimization, null, R.id.tab_buttoncontainer, "LinearLayout", R.id.tab_feature_name, "TextView",
			R.id.tab_okbutton, "ImageButton", R.id.tab_seekBar, TEXT_SEEKBAR },
		{ R.layout.tab_feature_transitions, null, R.id.tab_buttoncontainer, "LinearLayout", R.id.tab_feature_name, "TextView",
			R.id.tab_okbutton, "ImageButton", R.id.tab_transition_switch, "ImageButton" },
		{ R.layout.tab_feature_title, null, R.id.tab_okbutton, "ImageButton", R.id.tab_title_colorpicker, "Button",
			R.id.tab_title_delete, "ImageButton", R.id.tab_title_font, "Button", R.id.tab_title_fontsize, "Button",
			R.id.tab_title_promo_overlay_colorpicker, "android.view.View", R.id.tab_title_promo_overlay_font, "android.view.View",
			R.id.tab_title_promo_overlay_fontsize, "android.view.View", R.id.tab_title_text, "ImageButton" },
		{ R.layout.dialog_colorpicker, null, R.id.dialog_colorpicker_color_current, "android.view.View",
			R.id.dialog_colorpicker_color_new, "android.view.View", R.id.dialog_colorpicker_field, VIEWS + "colorpicker.MXColorPickerView",
			R.id.dialog_colorpicker_hexcolor, "EditText", R.id.dialog_colorpicker_text_current, "TextView",
			R.id.dialog_colorpicker_text_new, "TextView" },
		{ R.layout.activity_main, null, R.id.buttonSearchUdp, "Button", R.id.buttonStartServer, "Button",
			R.id.progressHttpTransfer, "ProgressBar", R.id.textViewServerLog, "TextView", R.id.textViewUdpLog, "TextView" },
	};

	@Test
	public void layoutsHoldTheViewsTheCodeFinds() {
		// A plain FragmentActivity only supplies the themed context and resources for inflating
		// each layout.
		Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Faults are collected rather than asserted one by one, so a single run lists every broken
		// layout.
		List<String> faults = new ArrayList<>();
		for (Object[] row : LAYOUTS) {
			String name = activity.getResources().getResourceEntryName((Integer) row[0]);
			try {
				// <merge> layouts are inflated into a parent, as the tab views and entries do
				FrameLayout parent = new FrameLayout(activity);
				LayoutInflater.from(activity).inflate((Integer) row[0], parent, true);
				// One child means a normal root, which is checked; a <merge> with several children
				// is checked as the FrameLayout parent itself, which is why such rows give null or
				// a broad type.
				check(faults, name + " root", (String) row[1], parent.getChildCount() == 1 ? parent.getChildAt(0) : parent);
				// findViewById on the parent searches the whole inflated tree, root included.
				for (int i = 2; i < row.length; i += 2) {
					check(faults, name + "/" + activity.getResources().getResourceEntryName((Integer) row[i]),
							(String) row[i + 1], parent.findViewById((Integer) row[i]));
				}
			} catch (RuntimeException e) {
				faults.add(name + ": " + e);
			}
		}
		// The message lists every fault, one per line.
		assertTrue(String.join("\n", faults), faults.isEmpty());
	}

	/** Screens that call the platform getActionBar() get one, AppCompat ones included. */
	@Test
	public void screensGetTheActionBarTheirCodeUses() throws Exception {
		// One movie under "key_android_medias" gives the pager something to show.
		Intent movies = new Intent().putParcelableArrayListExtra("key_android_medias",
				new ArrayList<>(Arrays.asList(new AndroidMedia(1, "/sdcard/DCIM/movie.mp4", 0, "movie"))));
		// Activities are named by string and loaded with Class.forName.
		Activity pager = launch("com.dravalor.moviedroid.MyMoviesSlidePagerActivity", movies);
		assertNotNull(pager.getActionBar());
		// its share menu is on AppCompat's bar: the provider is there for the movie shown
		Menu menu = ((Toolbar) pager.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
		assertTrue(MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_item_share)) instanceof ShareActionProvider);
		Activity purchase = launch("com.dravalor.moviedroid.PurchaseScreenActivity", new Intent());
		assertNotNull(purchase.getActionBar());
		// The purchase dialog fragment is found through the platform fragment manager, not the
		// support one.
		assertNotNull(purchase.getFragmentManager().findFragmentById(R.id.fragment_purchase_dialog));
		assertNotNull(launch("com.dravalor.moviedroid.ExportActivity", new Intent()).getActionBar());
		assertNotNull(launch("com.dravalor.moviedroid.AppDrawerActivity", new Intent()).getActionBar());
	}

	/** The editor: fragment_mediaplayer with its preview, arranger and feature tabs, in the launcher. */
	@Test
	public void editorHoldsItsPanels() throws Exception {
		Activity editor = launch("com.dravalor.moviedroid.MainActivityTabs", new Intent());
		assertNotNull(editor.getActionBar());
		List<String> faults = new ArrayList<>();
		String tabbar = "com.dravalor.android.moviedroid.gui.tabbar.";
		// Same id/class pair layout as the LAYOUTS rows, checked against the launched editor's
		// whole view tree.
		Object[] views = { R.id.tab_effect, tabbar + "TabViewEffect", R.id.tab_transition, tabbar + "TabViewTransition",
			R.id.tab_manipulation, tabbar + "TabViewOptimizations", R.id.tab_title, tabbar + "TabViewTitle",
			R.id.tab_features, "android.view.View", R.id.tabs_container, "android.view.View", R.id.tab_features_extend, "ImageButton",
			R.id.tab_featurebar_placeholder, "android.view.View", R.id.tabbar_tabbutton_delete, "ImageButton",
			R.id.tabbar_tabbutton_effect, "ImageButton", R.id.tabbar_tabbutton_imagelength, "ImageButton",
			R.id.tabbar_tabbutton_manipulation, "ImageButton", R.id.tabbar_tabbutton_title, "ImageButton",
			R.id.tabbar_tabbutton_transition, "ImageButton", R.id.tabbar_tabbutton_volume, "ImageButton",
			R.id.preview, "com.dravalor.android.videoengine.target.interfaces.IRenderTarget",
			R.id.seekBar_trimming, VIEWS + "video.MXZoomVideoSlider", R.id.media_list, VIEWS + "dragsortlistview.DragSortListView" };
		for (int i = 0; i < views.length; i += 2) {
			check(faults, editor.getResources().getResourceEntryName((Integer) views[i]), (String) views[i + 1],
					editor.findViewById((Integer) views[i]));
		}
		assertTrue(String.join("\n", faults), faults.isEmpty());
		// the arranger sits beside the preview, where the preview looks for it
		assertNotNull(((FragmentActivity) editor).getSupportFragmentManager().findFragmentById(R.id.main_tabs_mediaplayer)
				.getChildFragmentManager().findFragmentById(R.id.fragmentArrangerListView));
	}

	/** The effect and transition bars name and show every effect and transition they offer. */
	@Test
	public void effectsAndTransitionsHaveNamesAndIcons() {
		Context context = RuntimeEnvironment.getApplication();
		for (VideoTransition transition : EffectGUIHelper.getTransitions()) {
			assertNotNull(transition.getName(), EffectGUIHelper.getTransitionName(context, transition));
			// DEFAULT gets no button of its own
			assertTrue(transition.getName(), transition == VideoTransition.DEFAULT
					|| EffectGUIHelper.getTransitionImageId(context, transition) > 0);
		}
		// Only effects and visible manipulations are checked; other shader types are skipped
		// because they appear in neither bar.
		for (IEffectType effect : EffectGUIHelper.USED_SHADERS) {
			if (EffectGUIHelper.isEffect(effect) || EffectGUIHelper.isVisibleManipulation(effect)) {
				// "unknown effect" is what the helper returns for an effect it cannot name.
				assertNotEquals(effect.getName(), "unknown effect", EffectGUIHelper.getEffectName(context, effect));
			}
		}
	}

	/** The tutorial asset parses into steps whose titles, texts and targets name existing resources. */
	@Test
	public void tutorialStepsNameExistingResources() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Simple XML's Persister maps the asset onto TutorialModel; a malformed file throws and
		// fails the test.
		TutorialModel model = new Persister().read(TutorialModel.class, context.getAssets().open("tutorial/tutorial.xml"));
		assertTrue(model.getTutorialSteps().size() >= 2);
		for (TutorialStep step : model.getTutorialSteps()) {
			// Every step needs a title; text and target are optional and are checked only when
			// present.
			assertTrue(step.getTitleID(), PackageUtilities.getResourceId(step.getTitleID(), R.string.class) > 0);
			if (step.getTextID() != null) {
				assertTrue(step.getTextID(), PackageUtilities.getResourceId(step.getTextID(), R.string.class) > 0);
			}
			if (step.getTargetID() != null) {
				// Keeps the part after the last dot, e.g. "R.id.preview" becomes "preview"; with
				// no dot, lastIndexOf gives -1 and the whole string is kept.
				String target = step.getTargetID().substring(step.getTargetID().lastIndexOf('.') + 1);
				assertTrue(target, PackageUtilities.getResourceId(target, R.id.class) > 0);
			}
		}
	}

	/**
	 * The cast is unchecked; a name of a non-Activity class fails later when Robolectric builds
	 * it.
	 */
	@SuppressWarnings("unchecked")
	private static Activity launch(String name, Intent intent) throws ClassNotFoundException {
		// setup() runs the activity through resume, and visible() attaches and lays out the
		// window. The idle then runs work the activity posted while starting.
		Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * A null type checks only that the view exists. Missing views, wrong classes and unknown class
	 * names each add one line to faults.
	 */
	private static void check(List<String> faults, String what, String type, View view) {
		if (view == null) {
			faults.add(what + " missing");
		} else if (type != null) {
			try {
				// Names without a dot get the android.widget prefix, e.g. "TextView" becomes
				// android.widget.TextView. isInstance also accepts interfaces such as
				// IRenderTarget and subclasses of the named class.
				if (!Class.forName(type.contains(".") ? type : "android.widget." + type).isInstance(view)) {
					faults.add(what + " is " + view.getClass().getName() + ", not " + type);
				}
			} catch (ClassNotFoundException e) {
				faults.add(what + ": no class " + type);
			}
		}
	}
}
