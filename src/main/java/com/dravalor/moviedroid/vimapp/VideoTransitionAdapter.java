/*
 * Wraps an existing video transition so that it also carries a native resource id. Every
 * rendering, timing and source call is passed straight to the wrapped transition, so results come
 * from it unchanged; only the id is held here. The id is set and read through the resource
 * interface and reset to zero by close, which finalization also triggers.
 */
package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.INativeRessource;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.entries.transitions.ITransitionType;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition;
import com.dravalor.android.videoengine.tools.Dimensions;

import java.io.Closeable;
import java.io.IOException;

public class VideoTransitionAdapter implements IVideoTransition, INativeRessource, Closeable {

	private static final String TAG = VideoTransitionAdapter.class.getSimpleName();
	
	/**
	 * All transition calls go to this delegate. The constructor does not check it for null, so a
	 * null delegate fails with a NullPointerException on the first forwarded call.
	 */
	private IVideoTransition _originalTransition;
	/**
	 * Zero means no resource is held, and close leaves it at zero.
	 */
	private int _nativeRessourceId;
	
	public VideoTransitionAdapter(IVideoTransition originalTransition, int nativeRessourceId) {
		_nativeRessourceId = nativeRessourceId;
		_originalTransition = originalTransition;
	}
	
	@Override
	public ITransitionType getID() {
		return _originalTransition.getID();
	}

	@Override
	public int getNeededSourceCount() {
		return _originalTransition.getNeededSourceCount();
	}

	@Override
	public void addSource(int sourceNumber, IMXSample source) {
		_originalTransition.addSource(sourceNumber, source);
	}

	@Override
	public void create(Dimensions sourceDimension,	FramebufferManager framebufferManager) {
		_originalTransition.create(sourceDimension, framebufferManager);
	}

	@Override
	public void create() {
		_originalTransition.create();
	}

	@Override
	public void frameInit() {
		_originalTransition.frameInit();
	}

	@Override
	public void begin() {
		_originalTransition.begin();
	}

	@Override
	public int getPassCount() {
		return _originalTransition.getPassCount();
	}

	@Override
	public Dimensions getSourceDimensions(int sceneID) {
		return _originalTransition.getSourceDimensions(sceneID);
	}

	@Override
	public IMXSample getUsedSource(int sceneID) {
		return _originalTransition.getUsedSource(sceneID);
	}

	@Override
	public void translate(int sceneID, float[] model, int modelOffset,
			float[] view, int viewOffset, float[] projection, int projectionOffset,
			float[] translate) {
		// The arrays are forwarded as given, so the wrapped transition works on the caller's own
		// arrays; each offset marks where its matrix starts.
		_originalTransition.translate(sceneID, model, modelOffset, view, viewOffset, projection, projectionOffset, translate);
	}

	@Override
	public ShaderProgram getShaderProgram(int sceneID) {
		return _originalTransition.getShaderProgram(sceneID);
	}

	@Override
	public void setupTextures(int sceneID, Mesh mesh) {
		_originalTransition.setupTextures(sceneID, mesh);
	}

	@Override
	public void end() {
		_originalTransition.end();
	}

	@Override
	public void frameDispose() {
		_originalTransition.frameDispose();
	}

	@Override
	public ITexture getResult() {
		return _originalTransition.getResult();
	}

	@Override
	public void setPosition(Time inPoint) {
		_originalTransition.setPosition(inPoint);
	}

	@Override
	public Time getPosition() {
		return _originalTransition.getPosition();
	}

	@Override
	public void setLength(Time length) {
		_originalTransition.setLength(length);
	}

	@Override
	public Time getLength() {
		return _originalTransition.getLength();
	}

	/**
	 * This only clears the stored id and releases nothing here. A second call finds zero and does
	 * nothing, so repeated closes have no further effect.
	 */
	@Override
	public void close() throws IOException {
		if (_nativeRessourceId != 0) {
			_nativeRessourceId = 0;
		}
	}

	@Override
	public void setNativeRessource(int id) {
		// This replaces the id without closing the previous one; passing zero marks the adapter as
		// holding no resource.
		_nativeRessourceId = id;
	}

	@Override
	public int getNativeRessource() {
		return _nativeRessourceId;
	}

	/**
	 * Runs when the garbage collector reclaims the adapter: it logs at debug level, clears the id
	 * through close, then lets Object finalization run.
	 */
	@Override
	protected void finalize() throws Throwable {
		Debug.d(TAG, "finalizing " + TAG);
		close();
		super.finalize();
	}
	
	
}
