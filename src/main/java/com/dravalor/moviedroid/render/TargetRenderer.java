/*
 * Draws a texture to the default framebuffer as a flat quad seen through a perspective camera.
 * resize must run before render, because render divides by the screen Ratio and that is set only
 * in resize; create prepares the mesh. Each render rebuilds the matrices, attaches the texture to
 * the mesh, draws it with a shader supplied by GLESHelper.shaderCheck and then resets the mesh. A
 * destroy-GL listener, registered in the constructor and removed in dispose, drops the shader, so
 * the first render after a GL teardown gets a fresh one.
 */
package com.dravalor.moviedroid.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.interfaces.ISurfaceRenderer;
import com.dravalor.mxmath.Ratio;

public class TargetRenderer implements ISurfaceRenderer
{
	/**
	 * Scratch matrices, reused and reset to identity on every render.
	 */
	private float[]											_perspectiveMatrix	= new float[16];
	private float[]											_modelMatrix				= new float[16];
	private Context											_context;
	private int													_screenWidth;
	private int													_screenHeight;
	private Ratio												_screenRatio;
	private ShaderProgram								_shader;
	private Mesh												_finalMesh;
	private final MainEGLManager.DestroyGLListener	_destroyGLListener	= new MainEGLManager.DestroyGLListener()
																													{
																														@Override
																														public void onDestroyGL()
																														{
																															if ( _shader != null )
																															{
																																_shader.dispose();
																																_shader = null;
																															}
																														}
																													};

	public TargetRenderer (Context context)
	{
		if ( context == null )
			throw new NullPointerException( "Context must not be null!" );

		_context = context;
		_finalMesh = Mesh.getInstance();
		MainEGLManager.getInstance().addDestroyGLListener( _destroyGLListener, MainEGLManager.GLThreadType.Default );
	}

	@Override
	public void create()
	{
		_finalMesh.create();
	}

	@Override
	public void resize( final int width, final int height )
	{
		_screenWidth = width;
		_screenHeight = height;
		// Kept for the aspect ratio: 1920 by 1080 gives 1920/1080, about 1.78, whether or not
		// Ratio reduces the fraction.
		_screenRatio = new Ratio( _screenWidth, _screenHeight );
	}

	@Override
	public void render( ITexture texture )
	{
		// Locks the texture object so other code synchronizing on it can't change it mid-draw.
		synchronized ( texture )
		{
			// rendering to screen, not FBO
			GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, 0 );
			GLES20.glViewport( 0, 0, _screenWidth, _screenHeight );
			// TODO make this a global available key color
			GLES20.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
			GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );

			GLES20.glEnable( GLES20.GL_CULL_FACE );
			GLES20.glCullFace( GLES20.GL_BACK );

			// Enable depth testing
			GLES20.glEnable( GLES20.GL_DEPTH_TEST );

			Matrix.setIdentityM( _perspectiveMatrix, 0 );
			// 67 degree vertical field of view, near plane 0.1, far plane 100000.
			Matrix.perspectiveM( _perspectiveMatrix, 0, 67, (float)_screenRatio.getNumerator() / _screenRatio.getDenominator(), 0.1f, 100000f );

			Matrix.setIdentityM( _modelMatrix, 0 );
			// Moves the quad 20 units along negative Z, so it sits in front of the camera between
			// the near and far planes.
			Matrix.translateM( _modelMatrix, 0, 0, 0, -20 );

			// TODO check! upside down?
			float[] scl = GLESHelper.getScale( texture.getWidth(), texture.getHeight(), _screenWidth, _screenHeight, _screenRatio );
			// Scales x and y by GLESHelper's factors; a z scale of 0 flattens the model onto one
			// plane.
			Matrix.scaleM( _modelMatrix, 0, scl[0], scl[1], 0 );

			// There is no view matrix, so the MVP is projection times model.
			Matrix.multiplyMM( _finalMesh.mvpMatrix, 0, _perspectiveMatrix, 0, _modelMatrix, 0 );

			_finalMesh.addTexture( texture );

			// Returns the shader to use, which may differ from the one passed, for example after
			// the listener set it to null.
			_shader = GLESHelper.shaderCheck( _context, _shader, _finalMesh );
			_shader.useProgram();
			_shader.renderSynchronized( _finalMesh );
			// Clears per-frame mesh state, such as the added texture, before the next call.
			_finalMesh.reset();
		}
	}

	@Override
	public void dispose()
	{
		MainEGLManager.getInstance().removeDestroyGLListener( _destroyGLListener, MainEGLManager.GLThreadType.Default );
	}
}
