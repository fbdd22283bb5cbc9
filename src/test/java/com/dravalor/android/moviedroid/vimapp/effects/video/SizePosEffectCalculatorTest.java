/*
 * Checks how SizePosEffectCalculator places a 64x48 (4:3) photo in a 480x270 (16:9) render rect
 * for each quarter turn. turned() builds a fresh size/position effect with the rotation parameter
 * set, then builds a calculator from its description. assertRect then checks the calculator's
 * target rect field by field. The last step sets a target rect, as a drag would, and reads it
 * back.
 */
package com.dravalor.android.moviedroid.vimapp.effects.video;

import static org.junit.Assert.assertEquals;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.mxmath.CDblRect;
import com.dravalor.mxmath.Ratio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A 4:3 photo turned a quarter by the size/position slider, placed in a 16:9 render rect: fitted
 * turned, and a rect set by a drag comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class SizePosEffectCalculatorTest {

	/**
	 * Compares left, top, width and height, each to within 1e-9. The rect's toString() is the
	 * failure message, so a mismatch shows the whole rect.
	 */
	private static void assertRect(double l, double t, double w, double h, CDblRect rc) {
		assertEquals(rc.toString(), l, rc.getLeft(), 1e-9);
		assertEquals(rc.toString(), t, rc.getTop(), 1e-9);
		assertEquals(rc.toString(), w, rc.Width(), 1e-9);
		assertEquals(rc.toString(), h, rc.Height(), 1e-9);
	}

	/** The calculator of a size/position effect turned by the slider's steps of 90 degrees. */
	private static SizePosEffectCalculator turned(int quarters) throws Exception {
		IEffect fx = VideoEffectType.VIMAPP_SIZE_POS.createEffectModel();
		IEffectParameterDescription<Integer> rotation = fx.getEffectDescription().getEffectParameter(SizePosEffect.PREPROCESS_ROTATION);
		// The new rotation value is committed back to the effect before the calculator is built
		// from the description, so the calculator reads the turned value.
		rotation.setCurrentValue(quarters);
		fx.commitParameter(rotation);
		return new SizePosEffectCalculator(fx.getEffectDescription());
	}

	@Test
	public void turnedPhotoInTheRenderRect() throws Exception {
		CDblRect photo = new CDblRect(0, 0, 64, 48), render = new CDblRect(0, 0, 480, 270);
		Ratio photoAsr = new Ratio(4, 3), renderAsr = new Ratio(16, 9);

		// 3:4 once turned, as high as the render rect, from the left of the unturned 4:3 fit
		SizePosEffectCalculator calc = turned(1);
		// Unturned, 4:3 fitted in 270 of height is 360 wide and starts at (480 - 360) / 2 = 60.
		// Turned once it is 3:4: 270 * 3 / 4 = 202.5 wide, still starting at 60.
		assertRect(60, 0, 202.5, 270, calc.getTargetRect(photo, photoAsr, render, renderAsr));
		assertRect(60, 0, 202.5, 270, turned(3).getTargetRect(photo, photoAsr, render, renderAsr));
		// Two quarter turns give 4:3 again, so the result is the plain 360x270 fit at 60.
		assertRect(60, 0, 360, 270, turned(2).getTargetRect(photo, photoAsr, render, renderAsr));

		// 302.5 - 100 = 202.5, the turned width, so the dragged rect keeps the 3:4 shape and comes
		// back unchanged.
		calc.setTargetRect(new CDblRect(100, 0, 302.5, 270), render);
		assertRect(100, 0, 202.5, 270, calc.getTargetRect(photo, photoAsr, render, renderAsr));
	}
}
