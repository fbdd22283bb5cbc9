/*
 * Builds a color histogram by drawing points with additive blending, one pass per color channel.
 * setDimensions() sizes a direct byte buffer used as the point attribute source, and it must be
 * called before render(), which reads the same dimensions for the point count. render() switches
 * blending to GL_ONE/GL_ONE addition and binds the mesh textures. It then issues three draws,
 * passing the channel index 0, 1 and 2 as a uniform, and disables blending again.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.tools.Dimensions;

import java.io.IOException;
import java.nio.ByteBuffer;

public class HistogramShader extends ShaderProgram {
	
	//general
	private int 								_positionHandle		= -1;
	private int 								_effectParamHandle	= -1;
	private ByteBuffer 							vertexBuffer 		= null;
	/**
	 * render() draws width*height/16 points per channel; for example, 640x480 gives 307200/16 =
	 * 19200 points.
	 */
	private int									_downsamplingFactor = 16;//factor to shrink the pixels used to calculate histogram
	private Dimensions 							_dimension 			= null; 
	
    private Context 							_context 			= null;
    
	public HistogramShader(  Context context, boolean[] externalTexture) {
		super(externalTexture);
	    _context = context;
	}
	
    @Override
	public void create() {
    	
        try {    	    	
        	loadShader(_context, R.raw.vs_histogram, R.raw.fs_histogram);
        } 
        catch (IOException e) {
            throw new RuntimeException("Could not create " + HistogramShader.class.getSimpleName(), e);
        }
        
        _positionHandle 	 = getAttribLocation(getShaderID(), "aPosition");
        _effectParamHandle   = getUniformLocation(getShaderID(), "param_histogram_color");
               
    }
	
	public void setDimensions(Dimensions dim) {
		_dimension = dim;
		
        // Four bytes per vertex matches the attribute layout in render(): four unsigned bytes with
        // a 4-byte stride. The buffer holds width*height such vertices, sixteen times the number
        // of points drawn.
        vertexBuffer = ByteBuffer.allocateDirect( (_dimension.getWidth()*_dimension.getHeight()*4)); // 4 bytes per pixel
	}
	
	@Override
	public void render(Mesh mesh) {
		
		/* additive blending:
		 * 
		 * GL_FUNC_ADD with GL_ONE, GL_ONE means the color of each drawn point
		 * is added to the content already in the target,
		 * so the histogram buckets accumulate.
		 * */
		
		GLES20.glBlendEquation  ( GLES20.GL_FUNC_ADD );
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
		GLES20.glEnable     (GLES20.GL_BLEND);
  
		mesh.bindAllTextures();

		// one pass per color channel
		for(int i=0; i<3; i++) {

			// The attribute pointer is set again on each pass. It reads four unnormalized unsigned
			// bytes per point from vertexBuffer with a 4-byte stride.
			GLES20.glVertexAttribPointer(_positionHandle, 4, GLES20.GL_UNSIGNED_BYTE, false, 4, vertexBuffer);
			GLESHelper.checkGlError("glVertexAttribPointer maPosition");
			GLES20.glEnableVertexAttribArray(_positionHandle);
			GLESHelper.checkGlError("glEnableVertexAttribArray maPositionHandle");
			
			// Channel selector, set to 0.0, 1.0 and 2.0 for the three passes.
			GLES20.glUniform1f(_effectParamHandle, (float)i);
			
		    GLES20.glDrawArrays(GLES20.GL_POINTS, 0, (_dimension.getWidth()*_dimension.getHeight()/_downsamplingFactor));
		    GLESHelper.checkGlError("glDrawArrays");		    
		}
		// Only GL_BLEND is reset; the blend equation and function set above stay in effect for
		// later draws that enable blending.
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	/**
	 * No effect parameters apply to the histogram, so updates are ignored.
	 */
	@Override
	public <T> void updateParameter(IEffectParameterDescription<T> effectParameter) {		
	}	

}
