/*
 * Builds linked GLES20 shader programs from raw shader resources and reuses compiled shaders and
 * programs kept in a reference-counted cache. generateShaderProgram first asks the cache for a
 * program matching the resource IDs, fragment mode and replacement strings. On a miss it gets or
 * compiles each shader, links the two, and stores the program with its shaders. The cache calls
 * the three listener methods once a shader or program is no longer used, and they delete the GL
 * objects. One lazily created instance is shared, and its cache is disposed when the main GL
 * context is destroyed.
 */
package com.dravalor.android.renderengine.ogles;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;

import java.io.IOException;
import java.io.InputStream;

public class ShaderManager implements ExtendedShaderMemory.IShaderUsageListener
{

	private static ShaderManager _me;
	private ExtendedShaderMemory _programMemory; 
	
	public static ShaderManager getInstance()
	{
		// The first call creates the instance, and later calls return that same object.
		if (_me == null)
		{
			_me = new ShaderManager();
		}
		return _me;
	}
	
	private ShaderManager()
	{
		_programMemory = new ExtendedShaderMemory(this);
		// Registered once, from the constructor; when the default GL thread's context is destroyed
		// the cache is disposed, because its handles name objects of the lost context.
		MainEGLManager.getInstance().addDestroyGLListener(new MainEGLManager.DestroyGLListener()
		{
			@Override
			public void onDestroyGL()
			{
				_programMemory.dispose();
			}
		},MainEGLManager.GLThreadType.Default);
		
	}
	
	public int generateShaderProgram(Context context,int vertexShaderID,int fragmentShaderID , int fragmentShaderMode, String[] oldVertexStrings, String[] newVertexStrings, String[] oldFragmentStrings,String[] newFragmentStrings) throws IOException {
		
		// A negative value means no cached program for this exact combination of IDs, mode and
		// replacement strings.
		int shaderProgram = _programMemory.getShaderProgram(vertexShaderID,oldVertexStrings,newVertexStrings,fragmentShaderID,fragmentShaderMode,oldFragmentStrings,newFragmentStrings);
		
		if(shaderProgram < 0)
		{			
			// no cached program yet, build it
			long time = System.currentTimeMillis();
			
			// Each shader is taken from the cache when possible, so only a missing one is
			// compiled.
			int vertexShader = createOrGetVertexShader(context, vertexShaderID,oldVertexStrings,newVertexStrings);
			
			int fragmentShader = createOrGetFragmentShader(context, fragmentShaderID, fragmentShaderMode, oldFragmentStrings, newFragmentStrings);
			
			 shaderProgram = GLES20.glCreateProgram();
		
			GLESHelper.checkGlError("glCreateProgram");
	        // glCreateProgram returns 0 on failure, and there is no program to clean up in that
	        // case.
	        if (shaderProgram == 0) {
	        	 Debug.e("ShaderManager", "Could not create program");
	     		throw new IllegalStateException("Couldn't create shaderprogram");
	        }
	       
	        
	        GLES20.glAttachShader(shaderProgram, vertexShader);
	        GLESHelper.checkGlError("glAttachShader");
	        GLES20.glAttachShader(shaderProgram, fragmentShader);        
	        GLESHelper.checkGlError("glAttachShader");
	        GLES20.glLinkProgram(shaderProgram);
	        GLESHelper.checkGlError("glLinkProgram");
	        
	        // Detaching after the link leaves the linked program usable and lets each shader be
	        // deleted on its own when the cache releases it.
	        GLES20.glDetachShader(shaderProgram, fragmentShader); 
	        GLESHelper.checkGlError("glDetachShader");
	        GLES20.glDetachShader(shaderProgram, vertexShader); 
	        GLESHelper.checkGlError("glDetachShader");
	        
	        
	        int[] linkStatus = new int[1];
	        GLES20.glGetProgramiv(shaderProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
	        // On a failed link the program is deleted before the exception, so no handle for it is
	        // stored.
	        if (linkStatus[0] != GLES20.GL_TRUE) {
	            Debug.e("ShaderManager", "Could not link program: ");
	            Debug.e("ShaderManager", GLES20.glGetProgramInfoLog(shaderProgram));
	            GLES20.glDeleteProgram(shaderProgram);
	            throw new IllegalStateException("Could create shaderprogram");
	        }
	        

	        long delta =  System.currentTimeMillis() - time;

	        Debug.d("ShaderManager","Created shader: vs"+vertexShader+"+fs"+fragmentShader+"="+"shader"+shaderProgram+" took " + delta + " ns");
	        
	        // Stores the program with both shader handles so later lookups and dispose can find
	        // all three.
	        _programMemory.storeShaderProgram( shaderProgram,vertexShader,fragmentShader);
			
		}
		return shaderProgram;
	}
	
	private int createOrGetFragmentShader(Context context, int fragmentShaderID, int fragmentShaderMode, String[] oldFragmentStrings,String[] newFragmentStrings)
			throws IOException {
		int fragmentShader = _programMemory.getFragmentShader(fragmentShaderID, fragmentShaderMode, oldFragmentStrings, newFragmentStrings);
		

		// A negative value means no compiled shader for this resource, mode and replacement
		// strings.
		if(fragmentShader < 0)
		{
			InputStream fragmentStream = context.getResources().openRawResource(fragmentShaderID);
			// The true flag and fragmentShaderMode select fragment handling in the loader; the
			// vertex path passes false and 0.
			String shaderText = GLESHelper.loadShaderSource(fragmentStream,true, fragmentShaderMode, oldFragmentStrings,  newFragmentStrings);
			
			fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, shaderText);
			
			// loadShader has already logged the compile error and deleted the shader when it
			// returns 0.
			if(fragmentShader == 0)
			{
				throw new IllegalStateException("Could not compile fragmentshader");
			}
			
			_programMemory.storeFragmentShader(fragmentShaderID, fragmentShader,fragmentShaderMode,oldFragmentStrings,newFragmentStrings);
			
			Debug.d("ShaderManager", "Generated Fragment Shader " + fragmentShader + ": " + shaderText);
		}
		return fragmentShader;
	}

	private int createOrGetVertexShader(Context context, int vertexShaderID,String[] oldVertexStrings,String[] newVertexStrings)
			throws IOException {
		int vertexShader = _programMemory.getVertexShader(vertexShaderID,oldVertexStrings,newVertexStrings);
		
		if(vertexShader < 0)
		{
			// The resource ID doubles as the cache key for the compiled shader.
			InputStream vertexStream = context.getResources().openRawResource(vertexShaderID);
			String shaderText = GLESHelper.loadShaderSource(vertexStream,false,0,oldVertexStrings,newVertexStrings);
			vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, shaderText);	
			if(vertexShader == 0)
			{
				throw new IllegalStateException("Could not compile vertexshader");
			}
			
			_programMemory.storeVertexShader(vertexShaderID, vertexShader,oldVertexStrings,newVertexStrings);
			
			Debug.d("ShaderManager", "Generated Vertex Shader " + vertexShader+ ": " + shaderText);
		}
		return vertexShader;
	}
	
	  /**
     * Helper function to compile a shader.
     *
     * @param shaderType The shader type.
     * @param shaderSource The shader source code.
     * @return An OpenGL handle to the shader, or 0 if compiling failed.
     */
    private int loadShader(int shaderType, String shaderSource) {
        // The info log is read before glDeleteShader because deleting the shader discards it.
        int shader = GLES20.glCreateShader(shaderType);
        Debug.d("ShaderManager", "Shader " + shader + " created!");
        GLESHelper.checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, shaderSource);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Debug.e("ShaderManager","Could not compile shader " +
                    (shaderType == GLES20.GL_VERTEX_SHADER ? "Vertex Shader" : (shaderType == GLES20.GL_FRAGMENT_SHADER ? "Fragment Shader" : "Unknown Shader"))+ ":");
            Debug.e("ShaderManager","Error: " +  GLES20.glGetShaderInfoLog(shader));
            GLESHelper.checkGlError("");
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

	public void dispose(int shaderProgram)
	{
		// Releases one reference; the count returned is only logged, and the GL objects are
		// deleted by the listener methods below once unused.
		int r = _programMemory.removeShader(shaderProgram);
		Debug.d("ShaderManager","References of shader program "+shaderProgram+" left: " + r);
	}

	@Override
	public void onVertexShaderUnused(int vertexShader)
	{
		// Runs a GL call, so the cache must trigger it on the thread whose context owns the
		// shader.
		GLES20.glDeleteShader(vertexShader);
	}

	@Override
	public void onFragmentShaderUnused(int fragmentShader)
	{
		GLES20.glDeleteShader(fragmentShader);
	}

	@Override
	public void onShaderProgramUnused(int shaderProgram)
	{
		GLES20.glDeleteProgram(shaderProgram);
		GLESHelper.checkGlError("glDeleteProgram");
	}

	
}
