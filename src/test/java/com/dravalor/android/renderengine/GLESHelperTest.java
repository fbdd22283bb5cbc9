package com.dravalor.android.renderengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dravalor.android.renderengine.effects.Orton;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.renderengine.ogles.textures.ColorTexture;
import com.dravalor.android.renderengine.ogles.textures.VideoTexture;
import com.dravalor.mxmath.CDblRect;
import com.dravalor.mxmath.Ratio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the renderers rest on: the quad's scale, power-of-two sizes, the shader check and the blur's size. */
@RunWith(RobolectricTestRunner.class)
public class GLESHelperTest {

	/** height that a 67 degree view shows at the distance of 20 */
	private static final float VIEW_HEIGHT = (float) (40 * Math.tan(Math.toRadians(33.5)));

	@Test
	public void scaleFillsTheTargetOrFitsTheSourceInsideIt() {
		float[] fill = GLESHelper.getScale(1920, 1080, 1920, 1080, new Ratio(16, 9));
		assertEquals(VIEW_HEIGHT, fill[1], 1e-3);
		assertEquals(VIEW_HEIGHT * 16 / 9, fill[0], 1e-3);
		// a 4:3 picture in a 16:9 target keeps its height and gets bars left and right
		float[] pillar = GLESHelper.getScale(640, 480, 1920, 1080, new Ratio(16, 9));
		assertEquals(VIEW_HEIGHT, pillar[1], 1e-3);
		assertEquals(VIEW_HEIGHT * 4 / 3, pillar[0], 1e-3);
		// a 16:9 frame on a portrait screen keeps the width and gets bars above and below
		float[] letter = GLESHelper.getScale(1280, 720, 1080, 1920, new Ratio(1080, 1920));
		assertEquals(VIEW_HEIGHT * 1080 / 1920, letter[0], 1e-3);
		assertEquals(letter[0] * 9 / 16, letter[1], 1e-3);
		// no target size yet: the source is the target
		float[] unset = GLESHelper.getScale(800, 600, -1, -1, null);
		assertEquals(VIEW_HEIGHT * 4 / 3, unset[0], 1e-3);
	}

	@Test
	public void nextHigherPowerOfTwoStopsAtTheMaximum() {
		assertEquals(1024, GLESHelper.getNextHigherPOT(960, 4096));
		assertEquals(512, GLESHelper.getNextHigherPOT(512, 4096));
		assertEquals(2048, GLESHelper.getNextHigherPOT(3000, 2048));
	}

	@Test
	public void shaderCheckBuildsAndRebuildsForTheTexturesOfTheMesh() {
		Mesh mesh = Mesh.getInstance();
		VideoTexture video = new VideoTexture();
		video.create();
		mesh.addTexture(video);
		ShaderProgram shader = GLESHelper.shaderCheck(RuntimeEnvironment.getApplication(), null, mesh);
		assertTrue(shader.selfCheck(1));
		int externalProgram = shader.getHandle();
		mesh.reset();

		mesh.addTexture(new ColorTexture(android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888)));
		assertSame(shader, GLESHelper.shaderCheck(RuntimeEnvironment.getApplication(), shader, mesh));
		assertTrue(shader.selfCheck(0));
		assertNotEquals(externalProgram, shader.getHandle());
		mesh.reset();
	}

	@Test
	public void blurPassesDrawAtTheReducedBlurSize() {
		Orton orton = new Orton(RuntimeEnvironment.getApplication(), false);
		CDblRect frame = new CDblRect(0, 0, 1024, 576);
		ColorTexture source = new ColorTexture(android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888));
		source.setSize(1024, 576);
		orton.setSource(0, source);
		int[] viewport = orton.getViewport(0, frame, orton.calcTargetRect(0, frame, frame));
		assertEquals(512, viewport[2]);
		assertEquals(288, viewport[3]);
	}
}
