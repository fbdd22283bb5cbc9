/*
 * Holds a quad of four vertices with matching texture coordinates and feeds it, together with a
 * model-view-projection matrix and the added textures, to GLES20 attributes and uniforms. One
 * shared instance, built with unflipped coordinates, is reached through getInstance. addTexture
 * stores a texture and rewrites the shared texture-coordinate buffer with the base corners
 * transformed by that texture's matrix. reset empties the texture slots, restores the base
 * coordinates and sets the matrix back to identity. Vertex positions go either through a
 * client-side buffer or, when the static switch is on, through a buffer object that create must
 * build before any upload.
 */
package com.dravalor.android.renderengine.ogles;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

public class Mesh
{
	private final static String TAG = Mesh.class.getSimpleName();
	
	/**
	 * Off, so create does nothing and uploadVertexData points the attribute at the direct buffer;
	 * with it on, create must run with a current GL context before uploadVertexData.
	 */
	private static boolean USE_ARRAY_BUFFER = false;
	
	//**********************************************************************
	//*************** Members
	//**********************************************************************		
	
	private static Mesh _me = new Mesh(false);
	
	/**
	 * Direct, native-order buffer so GLES can read the floats as a client-side array; its position
	 * is kept at 0 so reads start at the first vertex.
	 */
	private FloatBuffer _vertexBuffer;
	/**
	 * Eight floats, one (u, v) pair per quad corner, rewritten by initTextureCoords and by each
	 * addTexture.
	 */
	private FloatBuffer _texCoords;

	private ITexture[] _textures;	
	/**
	 * Holds the single buffer object name; null until create runs with the switch on, and null
	 * again after dispose.
	 */
	private int[] _vertexBufferObject;
	
	// multiple textures
	private float[] _targetMat = new float[10];
	/**
	 * Four vec4s (u, v, 0, 1), one per corner; w = 1 lets a texture matrix's translation column
	 * take effect. Unflipped, the second corner is (1, 0, 0, 1).
	 */
	private float[] _sourceMat = new float[16];	
	/**
	 * Number of textures added since the last reset, which is also the next free slot.
	 */
	private int _currentTexture = 0;
	
	/**
	 * Kept so reset restores the same orientation the instance was built with.
	 */
	private boolean _flippedTextureCoords;
	
	//**********************************************************************
	//*************** Static Properties
	//**********************************************************************	
	
	public static final int COORDS_PER_VERTEX = 3;
	public static final int FLOAT_SIZE_BYTES = 4;
	/**
	 * 3 floats times 4 bytes gives 12 bytes from one vertex to the next.
	 */
	public static final int STRIDE = COORDS_PER_VERTEX * FLOAT_SIZE_BYTES;

	/**
	 * Side 1, centred at the origin in z = 0, ordered bottom-left, bottom-right, top-left,
	 * top-right; each corner pairs with the texture coordinate at the same index.
	 */
	public float VERTEXDATA[] = { -0.5f,  -0.5f,   0f,
							       0.5f,  -0.5f,   0f,
							      -0.5f,   0.5f,   0f,
                                   0.5f,   0.5f,   0f };
	
	public float TEXCOORDS[]  = { 0f,  0f,    
							      1f,  0f,
							      0f,  1f,
							      1f,  1f };

	/**
	 * Same corners with v inverted, so the image appears upside down compared with TEXCOORDS.
	 */
	public float TEXCOORDS_FLIPPED[]  = {0f,  1f,
										 1f,  1f,
										 0f,  0f,
										 1f,  0f };

	public int INDEXBUFFER[]   = {1,2,3,4};
		
	/**
	 * Column-major, as android.opengl.Matrix uses it; it starts as identity, returns to identity
	 * on reset, and uploadMVPMatrix sends it unchanged.
	 */
	public float[] mvpMatrix = new float[16];
		
	//**********************************************************************
	//*************** Subclasses
	//**********************************************************************
	
	public class TranslationMatrix
	{
		public float[] matrix;
		public int offset;
		
		public TranslationMatrix() 
		{
			matrix = new float[16];
			offset = 0;
			Matrix.setIdentityM(matrix, offset);
		}
	}
	
	//**********************************************************************
	//*************** Getter & Setter
	//**********************************************************************
	
	public static Mesh getInstance()
	{
		return _me;
	}
	
	//**********************************************************************
	//*************** Constructor
	//**********************************************************************
	
	private Mesh(int maxNumberOfTextures, boolean flip)
	{	
		_flippedTextureCoords = flip;
		
		// The position goes back to 0 after put, which leaves it at the end, so GLES reads from
		// the first float.
		_vertexBuffer = ByteBuffer.allocateDirect(VERTEXDATA.length * FLOAT_SIZE_BYTES)
		.order(ByteOrder.nativeOrder())
		.asFloatBuffer();
		((Buffer) _vertexBuffer.put(VERTEXDATA)).position(0);

		// Sized from TEXCOORDS; both coordinate arrays hold 8 floats, so either fits.
		_texCoords = ByteBuffer.allocateDirect(TEXCOORDS.length * FLOAT_SIZE_BYTES)
		.order(ByteOrder.nativeOrder())
		.asFloatBuffer();
		
		// Needs _texCoords allocated first, since it writes into it.
		initTextureCoords(flip);
		
		// Its length limits how many textures addTexture takes before the next reset.
		_textures = new ITexture[maxNumberOfTextures];
		
		Matrix.setIdentityM (mvpMatrix, 0);
	}	
	
	private Mesh(boolean flip) 
	{
		this(10, flip);
	}
	
	//**********************************************************************
	//*************** Methods
	//**********************************************************************
	
	public void create()
	{	
		// The null check means only the first call builds the buffer.
		if(USE_ARRAY_BUFFER && (_vertexBufferObject == null))
		{
			_vertexBufferObject = new int[1];
			int bytes = VERTEXDATA.length * FLOAT_SIZE_BYTES;
			
			GLES20.glGenBuffers(1, _vertexBufferObject, 0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, _vertexBufferObject[0]);
			// Uploads all 12 floats (48 bytes) from _vertexBuffer, which must be at position 0.
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, bytes, _vertexBuffer, GLES20.GL_STATIC_DRAW);
			GLESHelper.checkGlError("glBufferData");
			// Unbinding keeps later client-side pointers from being read as offsets into this
			// buffer.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		}
	}
	
	public void uploadVertexData(int handle)
	{
		GLES20.glEnableVertexAttribArray(handle);
		
		if(USE_ARRAY_BUFFER)
		{
			// With a buffer bound, the last argument is a byte offset (0) into it, and the
			// attribute keeps that buffer after unbinding.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, _vertexBufferObject[0]);
			GLES20.glVertexAttribPointer(handle, Mesh.COORDS_PER_VERTEX, 
	                GLES20.GL_FLOAT, false, 
	                Mesh.STRIDE, 0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		}
		else
		{
			// GLES reads _vertexBuffer at draw time, so its contents must stay unchanged until
			// drawing.
			GLES20.glVertexAttribPointer(handle, Mesh.COORDS_PER_VERTEX,
			            GLES20.GL_FLOAT, false, 
			            Mesh.STRIDE, _vertexBuffer);
		}		
	}
	
	public void dispose()
	{
		if(_vertexBufferObject != null)
		{
			GLES20.glDeleteBuffers(1, _vertexBufferObject, 0);
			_vertexBufferObject = null;
		}
	}
		
	/********** Texture Coordinates Handling ********************/
	
	public void initTextureCoords(boolean flip)
	{
		float[] data;
		
		if(flip)
		{
			data = TEXCOORDS_FLIPPED;
		}
		else
		{
			data = TEXCOORDS;
		}
		
		((Buffer) _texCoords).position(0);
		((Buffer) _texCoords.put(data)).position(0);
		
		// Spreads the 8 coordinates over four vec4s: components 0 and 1 take the next u and v,
		// component 2 gets 2 % 2 = 0 and component 3 gets 3 % 2 = 1.
		for(int i = 0, j = 0; i < _sourceMat.length; ++i)
		{
			if((i % 4) < 2)
			{
				_sourceMat[i] = data[j++];
			}
			else
			{
				_sourceMat[i] = (i % 4) % 2;
			}
		}
		
		Arrays.fill(_targetMat, 0);
	}	 
    
    public float[] addTexture(ITexture texture)
    {
    	synchronized (_textures)
    	{
    		float[] result = null;    		
    		
    		// A null texture is logged and not stored, and the caller gets null.
    		if(texture == null)
    		{
    			Debug.e(TAG, "texture is null");
    		}
    		else
    		{
    			// Once every slot is filled, further calls before reset throw
    			// ArrayIndexOutOfBoundsException.
    			_textures[_currentTexture++] = texture;
    			
    			float[] matrix = texture.getTextureTranslationMatrix();    		
    			// Starts from the base corners each time, so the buffer holds only this texture's
    			// transform; a null matrix leaves it unchanged.
    			transformTextureCoords(matrix, 0);

    			// Copies the 8 current coordinates by absolute index, leaving the buffer position
    			// at 0.
    			result = new float[_texCoords.capacity()];
    			
    			for (int i = 0; i < result.length; i++) {
    				result[i] = _texCoords.get(i);
				}
    		}
    			
    		return result;
    	}
    }
    
    public void bindAllTextures()
    {
    	for(int i = 0; i < _currentTexture; ++i)
    	{
    		// Texture i is bound with i as its unit index, in the order the textures were added.
    		_textures[i].bind(i);
    	}
    }
    
    private void transformTextureCoords(float[] matrix, int offset)
    {
    	if(matrix != null)
    	{
    		// Each call writes four floats, but the next starts two later and overwrites the z and
    		// w just written; after the fourth, indices 0-7 hold the four (u, v) pairs and 8-9 the
    		// last z and w, so only the first eight are copied.
    		Matrix.multiplyMV(_targetMat, 0, matrix, offset, _sourceMat, 0);
    		Matrix.multiplyMV(_targetMat, 2, matrix, offset, _sourceMat, 4);
    		Matrix.multiplyMV(_targetMat, 4, matrix, offset, _sourceMat, 8);
    		Matrix.multiplyMV(_targetMat, 6, matrix, offset, _sourceMat, 12);
    		
    		// uploadTextureData takes the same lock, so a pointer is never set while the
    		// coordinates are half written.
    		synchronized (_texCoords)
    		{
    			((Buffer) _texCoords).position(0);
    			((Buffer) _texCoords.put(_targetMat,0,8)).position(0);
    		}
    	}
    }
    
    private void cleanTextures()
    {
    	synchronized (_textures) 
    	{
    		for(int i = 0; i < Math.min(_currentTexture, _textures.length); ++i)
    		{
    			_textures[i] = null;
    		}
    	}    	    	
    	
    	// The next addTexture starts again at slot 0.
    	_currentTexture = 0;
    }
    
	/********** ************************** ********************/
    
	public void reset()
	{
		// Slots are cleared first, then the base coordinates that addTexture overwrote are
		// restored.
		cleanTextures();		
		initTextureCoords(_flippedTextureCoords);	
		Matrix.setIdentityM (mvpMatrix, 0);
	}

	/**
	 * Returns an ID that can be used to ask for a suitable shader for the 
	 * currently stored Textures. Bit i is set if the texture at index i 
	 * uses OGL-ES Extentions, so the value is 0 if none of them does. 
	 * @return the bit mask of textures using OGL-ES Extentions
	 */
	public int shaderSupportID()
	{
		int result = 0;
		
		synchronized (_textures)
		{
			// Goes from the last texture down to the first, and texture k sets bit k; with three
			// textures where only the middle one uses an extension, the result is binary 010 = 2.
			for(int i = 1; i <= _currentTexture; ++i)
			{
				boolean extention = _textures[_currentTexture-i].usingOGLESExtention();
				
				result |= ((extention) ? 0x1 : 0x0) << (_currentTexture-i);			
			}
		}
		
		return result;
	}

	public void uploadTextureData(int textureHandle)
	{
			// texture coordinates
			GLES20.glEnableVertexAttribArray(textureHandle);
			GLESHelper.checkGlError("glEnableVertexAttribArray textureHandle");
			
			synchronized (_texCoords)
			{
				// Two floats per vertex with an 8-byte stride; GLES reads _texCoords at draw time,
				// so a later addTexture changes what is drawn.
				GLES20.glVertexAttribPointer(textureHandle, 2, GLES20.GL_FLOAT, false, 8, _texCoords);
			}
			
			GLESHelper.checkGlError("glVertexAttribPointer textureHandle");
	}
	
	public void uploadMVPMatrix(int handle)
	{
		GLES20.glUniformMatrix4fv(handle, 1, false, mvpMatrix, 0);
		GLESHelper.checkGlError("glUniformMatrix4fv mvpHandle");
	}
		
	public boolean isFlippedTexure(float[] texture)
	{
		// Compares the v of the second corner with the v of the third: 0 against 1 for TEXCOORDS
		// gives false, 1 against 0 for TEXCOORDS_FLIPPED gives true.
		return texture[3] > texture[5];
	}
}
