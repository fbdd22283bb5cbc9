/*
 * Declares the parameter set of the auto-optimize effect: an enum of parameter ids, one static
 * description per parameter, and a constructor that registers all 13 in a fixed order. Eleven
 * float descriptions carry contrast and tone limits, mean luminance, two on/off switches and a
 * gamma strength, and one Long description carries the histogram id. AutoOptimize reads gamma and
 * histogram id from an effect description and writes histogram-derived values back into these same
 * static objects, so all instances share them.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterID;

public class AutoOptimizeEffect extends AbstractIEffect {

	/**
	 * AutoOptimize enums
	 */
	public enum EffectParameter implements IEffectParameterID {
		/**
		 * getID() returns the ordinal, so each constant's position here is its parameter id;
		 * inserting or reordering constants changes the id of every constant after the change.
		 */
		AUTO_OPTIMIZE_CONTRAST_MIN, AUTO_OPTIMIZE_CONTRAST_MAX, AUTO_OPTIMIZE_LUM, AUTO_OPTIMIZE_CONTRAST_ON, AUTO_OPTIMIZE_TONE_RED_MIN, AUTO_OPTIMIZE_TONE_RED_MAX, AUTO_OPTIMIZE_TONE_GREEN_MIN, AUTO_OPTIMIZE_TONE_GREEN_MAX, AUTO_OPTIMIZE_TONE_BLUE_MIN, AUTO_OPTIMIZE_TONE_BLUE_MAX, AUTO_OPTIMIZE_TONE_ON, AUTO_OPTIMIZE_GAMMA_STRENGTH, AUTO_OPTIMIZE_HISTOGRAM_ID;

		/** {@inheritDoc} */
		@Override
		public int getID() {
			return this.ordinal();
		}

		/** {@inheritDoc} */
		@Override
		public String getName() {
			return this.name();
		}
	}
	
	/**
	 * AutoOptimize overwrites this shared description's current value with the histogram result
	 * and uses its default when no histogram exists; the same holds for the other limit and
	 * luminance descriptions below.
	 */
	public static final EffectParameterDescription<Float>	AUTO_OPTIMIZE_PARAMETER_CONTRAST_MIN		= new EffectParameterDescription<Float>(EffectNumber.AUTOOPT, Float.class, EffectParameter.AUTO_OPTIMIZE_CONTRAST_MIN, "Contrast min", 0.0f, 1.0f, 200, 0.0f, 0.0f);

	public static final EffectParameterDescription<Float>	AUTO_OPTIMIZE_PARAMETER_CONTRAST_MAX		= new EffectParameterDescription<Float>(EffectNumber.AUTOOPT, Float.class, EffectParameter.AUTO_OPTIMIZE_CONTRAST_MAX, "Contrast min", 0.0f, 1.0f, 200, 1.0f, 1.0f);

	public static final EffectParameterDescription<Float>	AUTO_OPTIMIZE_PARAMETER_LUM					= new EffectParameterDescription<Float>(EffectNumber.AUTOOPT, Float.class, EffectParameter.AUTO_OPTIMIZE_LUM, "Lumincance", 0.0f, 1.0f, 255, 0.5f, 0.5f);

	/**
	 * An on/off switch; AutoOptimize always sets it back to its default instead of a histogram
	 * value, as it also does for TONE_ON.
	 */
	public static final EffectParameterDescription<Float>	AUTO_OPTIMIZE_PARAMETER_CONTRAST_ON			= new EffectParameterDescription<Float>(EffectNumber.AUTOOPT, Float.class, EffectParameter.AUTO_OPTIMIZE_CONTRAST_ON, "Contrast on", 0.0f, 1.0f, 1, 1.0f, 1.0f);

	public static final EffectParameterDescription<Float>	AUTO_OPTIMIZE_PARAMETER_TONE_RED_MIN		= new EffectParameterDescription<Float>(EffectNumber.AUTOOPT, Float.class, EffectParameter.AUTO_OPTIMIZE_TONE_RED_MIN, "Red min", 0.0f, 1.0f, 1000, 0.0f, 0.0f);

	public static final EffectParameterDescription<Float>	AUTO_OPTIMIZE_PARAMETER_TONE_RED_MAX		= new EffectParameterDescription<Float>(EffectNumber.AUTOOPT, Float.class, EffectParameter.AUTO_OPTIMIZE_TONE_RED_MAX, "Red max", 0.0f, 1.0f, 1000, 1.0f, 1.0f);

	public static final EffectParameterDescription<Float>	AUTO_OPTIMIZE_PARAMETER_TONE_GREEN_MIN		= new EffectParameterDescription<Float>(EffectNumber.AUTOOPT, Float.class, EffectParameter.AUTO_OPTIMIZE_TONE_GREEN_MIN, "Green min", 0.0f, 1.0f, 1000, 0.0f, 0.0f);

	public static final EffectParameterDescription<Float>	AUTO_OPTIMIZE_PARAMETER_TONE_GREEN_MAX		= new EffectParameterDescription<Float>(EffectNumber.AUTOOPT, Float.class, EffectParameter.AUTO_OPTIMIZE_TONE_GREEN_MAX, "Green max", 0.0f, 1.0f, 1000, 1.0f, 1.0f);

	public static final EffectParameterDescription<Float>	AUTO_OPTIMIZE_PARAMETER_TONE_BLUE_MIN		= new EffectParameterDescription<Float>(EffectNumber.AUTOOPT, Float.class, EffectParameter.AUTO_OPTIMIZE_TONE_BLUE_MIN, "Blue min", 0.0f, 1.0f, 1000, 0.0f, 0.0f);

	public static final EffectParameterDescription<Float>	AUTO_OPTIMIZE_PARAMETER_TONE_BLUE_MAX		= new EffectParameterDescription<Float>(EffectNumber.AUTOOPT, Float.class, EffectParameter.AUTO_OPTIMIZE_TONE_BLUE_MAX, "Blue max", 0.0f, 1.0f, 1000, 1.0f, 1.0f);

	public static final EffectParameterDescription<Float>	AUTO_OPTIMIZE_PARAMETER_TONE_ON				= new EffectParameterDescription<Float>(EffectNumber.AUTOOPT, Float.class, EffectParameter.AUTO_OPTIMIZE_TONE_ON, "Tone on", 0.0f, 1.0f, 1, 0.0f, 0.0f);

	/**
	 * The only float parameter AutoOptimize takes from the effect description rather than
	 * computing it; it is passed on to the second shader.
	 */
	public static final EffectParameterDescription<Float>	AUTO_OPTIMIZE_PARAMETER_GAMMA_STRENGTH		= new EffectParameterDescription<Float>(EffectNumber.AUTOOPT, Float.class, EffectParameter.AUTO_OPTIMIZE_GAMMA_STRENGTH, "Gamma", 0.0f, 1.0f, 200, 0.5f, 0.5f);

	/**
	 * Long-typed, unlike the others; AutoOptimize casts its current value to Long and appends it
	 * to its cache key, so different ids keep separate histograms.
	 */
	public static final EffectParameterDescription<Long>	AUTO_OPTIMIZE_PARAMETER_HISTOGRAM_ID		= new EffectParameterDescription<Long>(EffectNumber.AUTOOPT, Long.class, EffectParameter.AUTO_OPTIMIZE_HISTOGRAM_ID, "Histogram ID", 0L, 1L, 1, 0L, 0L);

	public AutoOptimizeEffect() {
		// The 13 equals the number of descriptions added in the initializer block of this
		// anonymous subclass, and they are added in the same order as the enum constants.
		super(new EffectDescription(13) {
			{
				addEffectParameterDescription(AUTO_OPTIMIZE_PARAMETER_CONTRAST_MIN);
				addEffectParameterDescription(AUTO_OPTIMIZE_PARAMETER_CONTRAST_MAX);
				addEffectParameterDescription(AUTO_OPTIMIZE_PARAMETER_LUM);
				addEffectParameterDescription(AUTO_OPTIMIZE_PARAMETER_CONTRAST_ON);
				addEffectParameterDescription(AUTO_OPTIMIZE_PARAMETER_TONE_RED_MIN);
				addEffectParameterDescription(AUTO_OPTIMIZE_PARAMETER_TONE_RED_MAX);
				addEffectParameterDescription(AUTO_OPTIMIZE_PARAMETER_TONE_GREEN_MIN);
				addEffectParameterDescription(AUTO_OPTIMIZE_PARAMETER_TONE_GREEN_MAX);
				addEffectParameterDescription(AUTO_OPTIMIZE_PARAMETER_TONE_BLUE_MIN);
				addEffectParameterDescription(AUTO_OPTIMIZE_PARAMETER_TONE_BLUE_MAX);
				addEffectParameterDescription(AUTO_OPTIMIZE_PARAMETER_TONE_ON);
				addEffectParameterDescription(AUTO_OPTIMIZE_PARAMETER_GAMMA_STRENGTH);
				addEffectParameterDescription(AUTO_OPTIMIZE_PARAMETER_HISTOGRAM_ID);
			}
		});
	}

	@Override
	public EffectNumber getID() {
		// Identifies the effect by the same EffectNumber.AUTOOPT that tags each of its parameter
		// descriptions.
		return EffectNumber.AUTOOPT;
	}

}
