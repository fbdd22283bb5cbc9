/*
 * Maps effect and transition keys to drawable resource ids for the GUI. Each field name is a key
 * followed by the EXTENSION_IMAGE suffix, and some also have a variant ending in
 * EXTENSION_IMAGE_ACTIVE. UNKNOWN_FIELD and UNKNOWN_FIELD_IMAGE provide a fallback key and image.
 * Several keys share one drawable, so the same icon can appear for different entries.
 */
package com.dravalor.android.moviedroid.gui;

import com.dravalor.android.met.R;

public class EffectGUIConstants
{
	/**
	 * These are suffixes that match the field names below. EXTENSION_IMAGE_ACTIVE is built from
	 * EXTENSION_IMAGE, which gives _IMAGE_ACTIVE.
	 */
	public final static String EXTENSION_NAME = "_NAME";
	public final static String EXTENSION_IMAGE = "_IMAGE";
	public final static String EXTENSION_IMAGE_ACTIVE = EXTENSION_IMAGE + "_ACTIVE";

	/**
	 * Fallback key and image. The image is the same cancel icon used by both none entries.
	 */
	public final static String UNKNOWN_FIELD = "UNKNOWN_FIELD";
	public final static int UNKNOWN_FIELD_IMAGE = R.drawable.ic_cancel_black;

	//Video Transitions
	public final static int android_transitions_video_none_IMAGE = R.drawable.ic_cancel_black;
	/**
	 * Each transition has a single image with no ACTIVE variant.
	 */
	public final static int android_transitions_video_alpha_IMAGE = R.drawable.icon_trans_alpha;
	public final static int android_transitions_video_slide_IMAGE = R.drawable.icon_trans_slide;
	public final static int android_transitions_video_slibl_IMAGE = R.drawable.icon_trans_sideblur;
	public final static int android_transitions_video_kalei_IMAGE = R.drawable.icon_trans_kaleidoscope;
	public final static int android_transitions_video_noise_IMAGE = R.drawable.icon_trans_noise;
	public final static int android_transitions_video_quads_IMAGE = R.drawable.icon_trans_quads;
	public final static int android_transitions_video_horbl_IMAGE = R.drawable.icon_trans_horizontblur;
	public final static int android_transitions_video_crozo_IMAGE = R.drawable.icon_trans_crosszoom;
	public final static int android_transitions_video_slifa_IMAGE = R.drawable.icon_trans_slidefade;
	public final static int android_transitions_video_clap_IMAGE = R.drawable.icon_trans_clap;
	public final static int android_transitions_video_morph_IMAGE = R.drawable.icon_trans_morph;
	/**
	 * Here the icon names differ from the keys: the color transition uses the kenburns drawable
	 * and blur uses alphablur.
	 */
	public final static int android_transitions_video_color_IMAGE = R.drawable.icon_trans_kenburns;
	public final static int android_transitions_video_blur_IMAGE = R.drawable.icon_trans_alphablur;
	public final static int android_transitions_video_page_IMAGE = R.drawable.icon_trans_page;
	public final static int android_transitions_video_circle_IMAGE = R.drawable.icon_trans_circle;
	public final static int android_transitions_video_disto_IMAGE = R.drawable.icon_trans_distortion;
	public final static int android_transitions_video_cube_IMAGE = R.drawable.icon_trans_cube;
	public final static int android_transitions_video_bubble_IMAGE = R.drawable.icon_trans_bubble;



	//Effects
	public final static int effects_video_sizepos_IMAGE = R.drawable.opti_rotate;
	/**
	 * Together with the line above, sizepos reuses both rotate drawables. Unlike the other effect
	 * keys, it has no android_ prefix.
	 */
	public final static int effects_video_sizepos_IMAGE_ACTIVE = R.drawable.opti_rotate_active;
	/**
	 * autoopt shares the greyscale icon with the grayscale effect.
	 */
	public final static int android_effects_video_autoopt_IMAGE = R.drawable.icon_effect_live_greyscale;
	/**
	 * The adjustment effects come in pairs, a plain and an ACTIVE image, both pointing at opti_
	 * drawables: brightness, contrast, rotate, gamma, saturation, flip and colortemperature.
	 */
	public final static int android_effects_video_brightness_IMAGE = R.drawable.opti_brightness;
	public final static int android_effects_video_brightness_IMAGE_ACTIVE = R.drawable.opti_brightness_active;
	public final static int android_effects_video_contrast_IMAGE = R.drawable.opti_contrast;
	public final static int android_effects_video_contrast_IMAGE_ACTIVE = R.drawable.opti_contrast_active;
	public final static int android_effects_video_mirror_IMAGE = R.drawable.icon_effect_live_mirror;
	public final static int android_effects_video_sepia_IMAGE = R.drawable.icon_effect_live_sepia;
	public final static int android_effects_video_grayscale_IMAGE = R.drawable.icon_effect_live_greyscale;
	public final static int android_effects_video_posterize_IMAGE = R.drawable.icon_effect_live_poster;
	public final static int android_effects_video_treshold_IMAGE = R.drawable.icon_effect_live_grenzwert;
	public final static int android_effects_video_hdr_IMAGE = R.drawable.icon_effect_live_hdr;
	public final static int android_effects_video_rotate_IMAGE = R.drawable.opti_rotate;
	public final static int android_effects_video_rotate_IMAGE_ACTIVE = R.drawable.opti_rotate_active;
	public final static int android_effects_video_lomo_IMAGE = R.drawable.icon_effect_live_lomo;
	public final static int android_effects_video_tilt_shift_IMAGE = R.drawable.icon_effect_live_tiltshift;
	public final static int android_effects_video_rb_switch_IMAGE = R.drawable.icon_effect_live_schlumpf;
	public final static int android_effects_video_orton_IMAGE = R.drawable.icon_effect_live_orton;
	public final static int android_effects_video_quad_screen_IMAGE = R.drawable.icon_effect_live_quadscreen;
	public final static int android_effects_video_kaleidoscope_IMAGE = R.drawable.icon_effect_live_kaleidoscope;
	public final static int android_effects_video_negative_IMAGE = R.drawable.icon_effect_live_negativ;
	public final static int android_effects_video_xmas_IMAGE = R.drawable.icon_effect_live_color_glow;
	public final static int android_effects_video_time_warp_IMAGE = R.drawable.icon_effect_live_zeit;
	public final static int android_effects_video_pencil_IMAGE = R.drawable.icon_effect_live_bleistift;
	/**
	 * none uses the same cancel icon as UNKNOWN_FIELD_IMAGE and the none transition.
	 */
	public final static int android_effects_video_none_IMAGE = R.drawable.ic_cancel_black;
	public final static int android_effects_video_thermal_IMAGE = R.drawable.icon_effect_live_thermal;
	public final static int android_effects_video_little_planet_IMAGE = R.drawable.icon_effect_live_little_planet;
	public final static int android_effects_video_gradient_blue_red_IMAGE = R.drawable.icon_effect_live_blaurot;
	/**
	 * gamma reuses both brightness drawables, so the two effects look the same in the GUI.
	 */
	public final static int android_effects_video_gamma_IMAGE = R.drawable.opti_brightness;
	public final static int android_effects_video_gamma_IMAGE_ACTIVE = R.drawable.opti_brightness_active;
	public final static int android_effects_video_saturation_IMAGE = R.drawable.opti_saturation;
	public final static int android_effects_video_saturation_IMAGE_ACTIVE = R.drawable.opti_saturation_active;
	/**
	 * flip has its own opti_flip pair and shares nothing with rotate.
	 */
	public final static int android_effects_video_flip_IMAGE = R.drawable.opti_flip;
	public final static int android_effects_video_flip_IMAGE_ACTIVE = R.drawable.opti_flip_active;
	public final static int android_effects_video_colortemperature_IMAGE = R.drawable.opti_temperature;
	public final static int android_effects_video_colortemperature_IMAGE_ACTIVE = R.drawable.opti_temperature_active;
	public final static int android_effects_audio_volume_level_IMAGE = R.drawable.icon_effect_live_mirror; //TODO: use correct audio icon

	//Icons
	public final static int icon_delete_IMAGE = R.drawable.icon_delete;
}
