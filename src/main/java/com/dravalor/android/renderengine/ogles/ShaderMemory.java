/*
 * Reference-counts compiled vertex shaders, fragment shaders and linked programs, keyed by what
 * they were built from, so a matching combination is reused rather than rebuilt. Vertex shaders
 * are keyed by source ID, fragment shaders by a long packing texture usage and source ID, and
 * programs by a long packing the two shader handles. Reverse maps lead from each GL handle back to
 * its key, which lets removeShader walk from a program handle to its two shaders. An entry whose
 * count falls to zero is reported to the listener, which deletes the GL object.
 */
package com.dravalor.android.renderengine.ogles;

import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dravalor.android.utilities.referencecount.ReferenceCounter;

public class ShaderMemory
{
	/**
	 * Maps a source ID to the counter of its compiled vertex shader handle.
	 */
	private SparseArray<ReferenceCounter<Integer>> _vertexShader;
	private LongSparseArray<ReferenceCounter<Integer>> _fragmentShader;
	private LongSparseArray<ReferenceCounter<Integer>> _shaderPrograms;
	
	/**
	 * Maps a program handle to its packed key, for removeShader.
	 */
	private SparseArray<Long> _programMap;
	/**
	 * Maps a vertex shader handle back to its source ID.
	 */
	private SparseIntArray _vertexMap;
	/**
	 * Maps a fragment shader handle back to its packed key.
	 */
	private SparseArray<Long> _fragmentMap;	
	private IShaderUsageListener _listener;
	
	public ShaderMemory(IShaderUsageListener l)
	{
		_listener = l;
		
		_vertexShader = new SparseArray<ReferenceCounter<Integer>>();
		_fragmentShader = new LongSparseArray<ReferenceCounter<Integer>>();
		_shaderPrograms = new LongSparseArray<ReferenceCounter<Integer>>();
		
		_programMap =  new SparseArray<Long>();
		_vertexMap = new SparseIntArray();
		_fragmentMap = new SparseArray<Long>();		
	}
	
	public int getVertexShader(int shaderSourceID)
	{
		ReferenceCounter<Integer> counter = _vertexShader.get(shaderSourceID);
		
		// -1 marks a miss; a hit adds a reference that only a decrement in removeShader takes
		// away.
		return (counter == null) ? -1 : counter.inc().obj.intValue();
	}
	
	public int getFragmentShader(int shaderSourceID)
	{
		// Texture ID 0 keys the plain fragment shader.
		return getFragmentShader(shaderSourceID,0);
	}
	
	public int getFragmentShader(int shaderSourceID, int textureSourceID)
	{
		// Texture ID goes in the high 32 bits and shader ID in the low ones: shader 7 with texture
		// 2 gives (2 << 32) | 7 = 8589934599.
		Long combi = ((long) textureSourceID << 32) | shaderSourceID;
		
		ReferenceCounter<Integer> counter = _fragmentShader.get(combi);
		
		return (counter == null) ? -1 : counter.inc().obj.intValue();		
	}
		
	public int getShaderProgram(int vertexID, int fragmentID, int textureID)
	{
		// Each shader lookup that hits adds a reference even when no program is found; a miss
		// gives -1.
		Long fs = (long) getFragmentShader(fragmentID,textureID);
		Long vs = (long) getVertexShader(vertexID);
		// Vertex handle high, fragment handle low: handles 3 and 5 give (3 << 32) | 5 =
		// 12884901893, the same key storeShaderProgram builds.
		Long combi = fs | (vs << 32);
		
		ReferenceCounter<Integer> shaderProgram = _shaderPrograms.get(combi);
		
		return (shaderProgram == null) ? -1 : shaderProgram.inc().obj.intValue();		
	}
	
	public void storeVertexShader(int sourceID, int shaderID)
	{
		ReferenceCounter<Integer> refCounter = _vertexShader.get(sourceID);
		
		// The first store creates the counter with one increment plus the reverse entry; later
		// stores only add a reference.
		if( refCounter == null)
		{
			refCounter = new ReferenceCounter<Integer>(shaderID).inc();
			_vertexShader.append(sourceID, refCounter);
			_vertexMap.append(shaderID, sourceID);
		}
		else
		{
			refCounter.inc();
		}
	}
	
	public void storeFragmentShader(int shaderSourceID, int textureUsage, int shaderID)
	{
		Long combi = ((long) textureUsage << 32) | shaderSourceID;
		ReferenceCounter<Integer> refCounter = _fragmentShader.get(combi);
		
		if( refCounter == null)
		{						
			refCounter = new ReferenceCounter<Integer>(shaderID).inc();
			_fragmentShader.put(combi, refCounter);
			_fragmentMap.append(shaderID, combi);
		}
		else
		{
			refCounter.inc();
		}
	}
	
	public void storeShaderProgram(int vertexSource, int fragmentSource, int textureUsage, int shaderProgram)
	{
		Long combi = ((long) textureUsage << 32) | fragmentSource;
		ReferenceCounter<Integer> fragment = _fragmentShader.get(combi);
		ReferenceCounter<Integer> vertex = _vertexShader.get(vertexSource);
		// Both shaders must already be stored, or a null counter above throws NullPointerException
		// here.
		Long shader = (((long) vertex.obj.intValue()) << 32) | fragment.obj.intValue();
		
		ReferenceCounter<Integer> refCounter = _shaderPrograms.get(shader);
		
		if( refCounter == null)
		{			
			refCounter = new ReferenceCounter<Integer>(shaderProgram).inc();
			_shaderPrograms.put( shader, refCounter);
			_programMap.append( shaderProgram, shader);
		}
		else
		{
			refCounter.inc();
		}
	}
	
	/**
	 * Removes a ShaderProgram. The references of the shaderProgram and of its vertex and 
	 * fragment shader are decreased; each of them that is no longer referenced is released 
	 * through the listener and removed from the maps.
	 * 
	 * @param shaderProgramID The ShaderProgramdID
	 * @return the number of references of the shaderProgram left
	 */
	public int removeShader(int shaderProgramID)
	{
		// The program must have been stored; an unknown handle gives a null key, which throws
		// NullPointerException when unboxed.
		Long shaderProgramIndex = _programMap.get(shaderProgramID);

		ReferenceCounter<Integer> shaderProgram = _shaderPrograms.get(shaderProgramIndex);

		int references = shaderProgram.dec().references;
		
		if (references <= 0) 
		{
			_listener.onShaderProgramUnused(shaderProgram.obj.intValue());			
			_shaderPrograms.remove(shaderProgramIndex);
			_programMap.remove(shaderProgramID);
		}
			
		// The low 32 bits are the fragment shader handle, mapped back to its packed key.
		int fragmentMapID = (int) (shaderProgramIndex & 0xFFFFFFFFL);
		long fragmentIndex = _fragmentMap.get(fragmentMapID);
		ReferenceCounter<Integer> fragmentShader = _fragmentShader.get(fragmentIndex);
		
		
		// Each shader loses one reference on every call, whether or not the program itself was
		// released.
		if (fragmentShader.dec().references <= 0) 
		{
			_listener.onFragmentShaderUnused(fragmentShader.obj.intValue());
			_fragmentShader.remove(fragmentIndex);
			_fragmentMap.delete(fragmentMapID);
		}
		
		// The high 32 bits are the vertex shader handle, mapped back to its source ID.
		int vertexMapID = (int) (shaderProgramIndex >> 32);
		int vertexIndex = _vertexMap.get(vertexMapID);
		ReferenceCounter<Integer> vertexShader = _vertexShader.get(vertexIndex);
		
		if (vertexShader.dec().references <= 0) 
		{
			_listener.onVertexShaderUnused(vertexShader.obj.intValue());
			_vertexShader.remove(vertexIndex);
			_vertexMap.delete(vertexMapID);
		}				
		
		// The program's count after this call; zero or less means it was released.
		return references;
	}
		
	public void dispose()
	{
		// Forgets every entry without calling the listener, so no GL object is deleted here.
		_fragmentMap.clear();
		_fragmentShader.clear();
		_vertexMap.clear();
		_vertexShader.clear();
		_programMap.clear();
		_shaderPrograms.clear();
	}

	public interface IShaderUsageListener
	{
		public void onVertexShaderUnused(int vertexShader);
		public void onFragmentShaderUnused(int fragmentShader);
		public void onShaderProgramUnused(int shaderProgram);
	}
}
