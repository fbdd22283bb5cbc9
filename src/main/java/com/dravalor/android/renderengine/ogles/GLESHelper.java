/*
 * Holds static helpers for GLES 2.0 rendering. checkGlError turns a pending GL error into a logged
 * RuntimeException. shaderCheck keeps a shader program matched to a mesh's shader support id.
 * getScale sizes the unit quad against a view height fixed by a field of view and a distance.
 * loadShaderSource reads, decrypts and patches shader text before it is compiled. Apart from
 * constants, the methods share no state.
 */
package com.dravalor.android.renderengine.ogles;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.effects.shader.DefaultShader;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.effects.shader.encrypter.ShaderEncrypter;
import com.dravalor.mxmath.Ratio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static GL helpers shared by the render engine: error checks, the default shader check, the
 * scale of the unit quad, matrices and shader source loading.
 */
public class GLESHelper
{
	private static final String TAG = GLESHelper.class.getSimpleName();

	public static final float[] IDENTITY_MATRIX = { 1, 0, 0, 0,
													0, 1, 0, 0,
													0, 0, 1, 0,
													0, 0, 0, 1 };

	/**
	 * Column-major texture matrix that maps t to 1 - t.
	 */
	public static final float[] TEXTURE_FLIP_MATRIX = { 1, 0, 0, 0,
														0, -1, 0, 0,
														0, 0, 1, 0,
														0, 1, 0, 1 };

	/**
	 * Height in model units that a 67 degree vertical field of view shows at the distance of 20
	 * the renderers place the quad at.
	 */
	private static final float VIEW_HEIGHT = (float) (2 * 20 * Math.tan(Math.toRadians(67 / 2.0)));

	/**
	 * Matches a sampler2D uniform declaration with an optional precision qualifier;
	 * loadShaderSource replaces the whole match, qualifier included.
	 */
	private static final Pattern SAMPLER_2D = Pattern.compile("uniform\\s+((lowp|mediump|highp)\\s+)?sampler2D\\b");

	public static void checkGlError(String op)
	{
		// glGetError returns one error flag and clears it. Calling this right after each GL step
		// ties the error to op; an error left over from an earlier step is reported under this op.
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR)
		{
			Debug.e(TAG, op + ": glError " + error);
			throw new RuntimeException(op + ": glError " + error);
		}
	}

	/**
	 * Returns a shader fitting the mesh's textures: a new DefaultShader for null, otherwise the
	 * given one, rebuilt in place when its external texture mask differs from the mesh's.
	 */
	public static ShaderProgram shaderCheck(Context context, ShaderProgram shader, Mesh mesh)
	{
		int id = mesh.shaderSupportID();
		// For a null shader the new program exists only in the returned reference, so the caller
		// must keep the return value rather than the argument.
		if (shader == null)
		{
			shader = new DefaultShader(context, id);
			shader.create();
		}
		else if (!shader.selfCheck(id))
		{
			shader.recreate(id);
		}
		return shader;
	}

	/**
	 * Scale of the unit quad so that a destination of dstWidth x dstHeight fills the view in
	 * height. A source of the destination's size fills it; another size is fitted inside with its
	 * aspect kept against the destination's true ratio. A destination without size is the source.
	 */
	public static float[] getScale(int srcWidth, int srcHeight, int dstWidth, int dstHeight, Ratio trueRatio)
	{
		// A zero or negative destination size falls back to the source size; the source then needs
		// a positive height, or the float division below yields infinity or NaN.
		if (dstWidth <= 0 || dstHeight <= 0)
		{
			dstWidth = srcWidth;
			dstHeight = srcHeight;
		}
		// Example: for a 1920x1080 destination, sx = VIEW_HEIGHT * 16/9 and sy = VIEW_HEIGHT. A
		// 1080x1080 source has ratio 1, below 16/9, so sx is multiplied by 9/16, becomes
		// VIEW_HEIGHT, and the quad stays square.
		float sx = VIEW_HEIGHT * dstWidth / dstHeight;
		float sy = VIEW_HEIGHT;
		if (srcWidth != dstWidth || srcHeight != dstHeight)
		{
			// Only the fitting step compares against trueRatio; sx above keeps the destination's
			// pixel ratio.
			float dstRatio = (trueRatio != null) ? (float) trueRatio.asDouble() : (float) dstWidth / dstHeight;
			float srcRatio = (float) srcWidth / srcHeight;
			// A source wider than the destination keeps the full width and has its height reduced;
			// otherwise it keeps the full height and has its width reduced.
			if (srcRatio > dstRatio)
			{
				sy *= dstRatio / srcRatio;
			}
			else
			{
				sx *= srcRatio / dstRatio;
			}
		}
		return new float[] { sx, sy };
	}

	/**
	 * Reads a shader resource, decrypts it with ShaderEncrypter (text that does not decrypt is
	 * taken as it is), replaces oldStrings[i] by newStrings[i] and, in a fragment shader, turns the
	 * sampler of each texture unit whose bit is set in externalTextures into an external one.
	 */
	public static String loadShaderSource(InputStream stream, boolean fragmentShader, int externalTextures, String[] oldStrings, String[] newStrings) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try
		{
			// The whole stream is read into memory and then closed in finally, so the caller's
			// stream is consumed and closed even when a read fails.
			while ((n = stream.read(buffer)) != -1)
			{
				bytes.write(buffer, 0, n);
			}
		}
		finally
		{
			stream.close();
		}
		String text = bytes.toString("UTF-8");
		// A null result from decryptShader marks text that is not encrypted, and that text is used
		// as read.
		String source = ShaderEncrypter.decryptShader(text);
		if (source == null)
		{
			source = text;
		}

		if (oldStrings != null && newStrings != null)
		{
			// Each pair is applied to the result of the previous one, so a later pair can match
			// text that an earlier pair inserted; the extra entries of the longer array are
			// ignored.
			for (int i = 0; i < Math.min(oldStrings.length, newStrings.length); ++i)
			{
				source = source.replace(oldStrings[i], newStrings[i]);
			}
		}

		if (fragmentShader && externalTextures != 0)
		{
			// samplerExternalOES needs this extension, so the directive comes first in the result
			// and the patched source follows it through appendReplacement and appendTail.
			StringBuffer result = new StringBuffer("#extension GL_OES_EGL_image_external : require\n");
			Matcher matcher = SAMPLER_2D.matcher(source);
			// unit counts every sampler2D declaration in source order, whether it is replaced or
			// not, so bit n of externalTextures refers to the n-th declaration. Example: mask 2
			// turns only the second declaration into samplerExternalOES.
			for (int unit = 0; matcher.find(); ++unit)
			{
				if ((externalTextures & (1 << unit)) != 0)
				{
					matcher.appendReplacement(result, "uniform samplerExternalOES");
				}
			}
			matcher.appendTail(result);
			source = result.toString();
		}
		return source;
	}

	/**
	 * Returns the bitmap itself when both sides are powers of two, else a copy scaled up to the
	 * next ones.
	 */
	public static Bitmap powerOfTwoCheck(Bitmap bitmap)
	{
		// Passing Integer.MAX_VALUE as max leaves only the loop's own cap of 1 << 30.
		int width = getNextHigherPOT(bitmap.getWidth(), Integer.MAX_VALUE);
		int height = getNextHigherPOT(bitmap.getHeight(), Integer.MAX_VALUE);
		if (width == bitmap.getWidth() && height == bitmap.getHeight())
		{
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Column-major matrix as four rows of text.
	 */
	public static String matrixAsString(float[] matrix)
	{
		// The array is read as matrix[row + 4 * column], so each output line is one row of the
		// column-major matrix.
		StringBuilder builder = new StringBuilder();
		for (int row = 0; row < 4; ++row)
		{
			builder.append(matrix[row]).append('\t').append(matrix[4 + row]).append('\t')
				.append(matrix[8 + row]).append('\t').append(matrix[12 + row]).append('\n');
		}
		return builder.toString();
	}

	/**
	 * Smallest power of two not below value, at most max.
	 */
	public static int getNextHigherPOT(int value, int max)
	{
		// Example: value 300 with max 1024 doubles pot through 256 to 512 and stops, since 512 is
		// at least 300; with max 256 the result is 256. A value of 1 or below gives 1, unless max
		// is smaller.
		int pot = 1;
		while (pot < value && pot < max && pot < (1 << 30))
		{
			pot <<= 1;
		}
		return Math.min(pot, max);
	}
}
