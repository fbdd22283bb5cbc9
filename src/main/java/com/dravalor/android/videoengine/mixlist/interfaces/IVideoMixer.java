package com.dravalor.android.videoengine.mixlist.interfaces;

import com.dravalor.android.renderengine.interfaces.IRenderEngine;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.mxmath.Ratio;

/**
 * Adds a getMixList overload taking VideoData alongside the one inherited from IMixer, which takes
 * only a time.
 */
public interface IVideoMixer extends IMixer{
	
	/**
	 * Datastructure containing all informations needed by the VideoMixer.
	 * 
	 */
	class VideoData {
		
		// Outputsize
		private int _width;
		private int _height;
		private Ratio _asr;
		
		// RenderEngine
		private IRenderEngine _renderEngine;

		// FrameBufferManager
		private FramebufferManager _frameBufferManager;

		// Framerate
		private Ratio _framerate;
		
		/**
		 * Creates a new VideoData.
		 * @param width Width of the outputdimensions.
		 * @param height Height of the outputdimension.
		 * @param asr ASR of the Output.
		 * @param renderEngine RenderEngine.
		 * @param frameBufferManager FramebufferManager.
		 * @param framerate Framerate of the output.
		 */
		public VideoData(int width, int height, Ratio asr, IRenderEngine renderEngine, FramebufferManager frameBufferManager, Ratio framerate) {
			// Fields are set only here and have no setters. asr is stored apart from width and
			// height, and nothing here checks that they agree.
			_width = width;
			_height = height;
			_asr = asr;
			_renderEngine = renderEngine;
			_frameBufferManager = frameBufferManager;
			_framerate = framerate;
		}

		public int getWidth() {
			return _width;
		}

		public int getHeight() {
			return _height;
		}

		public Ratio getAsr() {
			return _asr;
		}

		public IRenderEngine getRenderEngine() {
			return _renderEngine;
		}

		public FramebufferManager getFramebufferManager() {
			return _frameBufferManager;
		}

		public Ratio getFramerate() {
			return _framerate;
		}

		}
	
	/**
	 *  Gets the MixListEntries to render at the given time.
	 * @param playtime Time to render
	 * @param videodata Videodata which should be used to mix.
	 * @return Renderable Entry.
	 */
	IMixListEntry getMixList(Time playtime, VideoData videodata);
	
}
