/*
 * Declares the parameter set of the size-and-position video effect: an enum of parameter IDs plus
 * one static EffectParameterDescription per ID, all tagged with VideoEffectType.VIMAPP_SIZE_POS.
 * The enum constants act as keys, with getID giving each one's ordinal and getName its constant
 * name. The defaults and bounds of the mode parameters are taken from the enums in
 * SizePosEffectCalculator, so the two files must stay in step when those enums change.
 */
package com.dravalor.android.moviedroid.vimapp.effects.video;

import com.dravalor.android.moviedroid.vimapp.effects.audio.AbstractVimappEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterID;

public class SizePosEffect extends AbstractVimappEffect {

	/**
	 * IDs are ordinals, so the declaration order is part of the contract: moving or inserting a
	 * constant shifts the ID of every constant after it.
	 */
	public enum ParameterID implements IEffectParameterID {
		x,
		y,
		width,
		height,
		
		src_x,
		src_y,
		src_width,
		src_height,
		
		/**
		 * The sp-prefixed entries, apart from the three rotation angles, hold mode selections
		 * stored as ordinals of the enums in SizePosEffectCalculator.
		 */
		spScaleMode,
		spSizePosCenter,
		spPreprocessRotation,
		spAutomaticAspectRatioCorrection,
		spFlip,
		spRotationX,
		spRotationY,
		spRotationZ;
		
		@Override
		public String getName() {
			return name();
		}
		
		@Override
		public int getID() {
			return ordinal();
		}
	}
	
	/**
	 * Registers the effect under VIMAPP_SIZE_POS with a fresh SizePosDescription;
	 * VideoEffectType.createEffectModel instantiates the class through this public no-argument
	 * constructor.
	 */
	public SizePosEffect() {
		super(VideoEffectType.VIMAPP_SIZE_POS, new SizePosDescription());
	}
	
  public static final EffectParameterDescription<Double> X = new EffectParameterDescription<Double>(VideoEffectType.VIMAPP_SIZE_POS,
          Double.class, ParameterID.x, 0d, 1d, 1, 0d, 0d);

  public static final EffectParameterDescription<Double> Y = new EffectParameterDescription<Double>(VideoEffectType.VIMAPP_SIZE_POS,
      Double.class, ParameterID.y, 0d, 1d, 1, 0d, 0d);

  public static final EffectParameterDescription<Double> WIDTH = new EffectParameterDescription<Double>(VideoEffectType.VIMAPP_SIZE_POS,
      Double.class, ParameterID.width, 0d, 1d, 1, 1d, 1d);

  public static final EffectParameterDescription<Double> HEIGHT = new EffectParameterDescription<Double>(VideoEffectType.VIMAPP_SIZE_POS,
  Double.class, ParameterID.height, 0d, 1d, 1, 1d, 1d);

  public static final EffectParameterDescription<Double> SRC_X = new EffectParameterDescription<Double>(VideoEffectType.VIMAPP_SIZE_POS,
        Double.class, ParameterID.src_x, 0d, 1d, 1, 0d, 0d);

  public static final EffectParameterDescription<Double> SRC_Y = new EffectParameterDescription<Double>(VideoEffectType.VIMAPP_SIZE_POS,
      Double.class, ParameterID.src_y, 0d, 1d, 1, 0d, 0d);

  public static final EffectParameterDescription<Double> SRC_WIDTH = new EffectParameterDescription<Double>(VideoEffectType.VIMAPP_SIZE_POS,
      Double.class, ParameterID.src_width, 0d, 1d, 1, 1d, 1d);

  public static final EffectParameterDescription<Double> SRC_HEIGHT = new EffectParameterDescription<Double>(VideoEffectType.VIMAPP_SIZE_POS,
  Double.class, ParameterID.src_height, 0d, 1d, 1, 1d, 1d);

  /**
   * The default is spScale's ordinal, which is 1 in SizePosScaleMode, while
   * SizePosScaleMode.valueOf falls back to spScaleNone for an unknown integer.
   */
  public static final EffectParameterDescription<Integer> SCALE_MODE = new EffectParameterDescription<Integer>(VideoEffectType.VIMAPP_SIZE_POS,
      Integer.class, ParameterID.spScaleMode, 0, 1, 1, SizePosEffectCalculator.SizePosScaleMode.spScale.ordinal(), SizePosEffectCalculator.SizePosScaleMode.spScale.ordinal());

  /**
   * The default is spSizePosTopLeftPoint, ordinal 1, so x and y name the top-left corner unless
   * changed; SizePosCenter.valueOf falls back to the center point for unknown integers.
   */
  public static final EffectParameterDescription<Integer> SIZE_POS_CENTER = new EffectParameterDescription<Integer>(VideoEffectType.VIMAPP_SIZE_POS,
      Integer.class, ParameterID.spSizePosCenter, 0, 1, 1, SizePosEffectCalculator.SizePosCenter.spSizePosTopLeftPoint.ordinal(), SizePosEffectCalculator.SizePosCenter.spSizePosTopLeftPoint.ordinal());

  /**
   * The values().length-1 arguments follow the enum size: its four constants give 3, and the value
   * grows by itself if a constant is added.
   */
  public static final EffectParameterDescription<Integer> PREPROCESS_ROTATION = new EffectParameterDescription<Integer>(VideoEffectType.VIMAPP_SIZE_POS,
      Integer.class, ParameterID.spPreprocessRotation, 0, SizePosEffectCalculator.PreprocessRotation.values().length-1, SizePosEffectCalculator.PreprocessRotation.values().length-1, 0, 0);

  /**
   * Same length-based arguments as above; the three correction constants give 2.
   */
  public static final EffectParameterDescription<Integer> AUTOMATIC_ASPECT_RATIO_CORRECTION = new EffectParameterDescription<Integer>(VideoEffectType.VIMAPP_SIZE_POS,
      Integer.class, ParameterID.spAutomaticAspectRatioCorrection, 0, SizePosEffectCalculator.AutomaticAspectRatioCorrection.values().length-1, SizePosEffectCalculator.AutomaticAspectRatioCorrection.values().length-1, 0, 0);

  /**
   * The three Flip constants give 2.
   */
  public static final EffectParameterDescription<Integer> FLIP = new EffectParameterDescription<Integer>(VideoEffectType.VIMAPP_SIZE_POS,
      Integer.class, ParameterID.spFlip, 0, SizePosEffectCalculator.Flip.values().length-1, SizePosEffectCalculator.Flip.values().length-1, 0, 0);
  
  public static final EffectParameterDescription<Double> ROTATIONX = new EffectParameterDescription<Double>(VideoEffectType.VIMAPP_SIZE_POS,
			Double.class, ParameterID.spRotationX, 0d, 360d, 1, 0d, 0d);
  
  public static final EffectParameterDescription<Double> ROTATIONY = new EffectParameterDescription<Double>(VideoEffectType.VIMAPP_SIZE_POS,
		Double.class, ParameterID.spRotationY, 0d, 360d, 1, 0d, 0d);
  
  public static final EffectParameterDescription<Double> ROTATIONZ = new EffectParameterDescription<Double>(VideoEffectType.VIMAPP_SIZE_POS,
		Double.class, ParameterID.spRotationZ, 0d, 360d, 1, 0d, 0d);
  	  	
}
