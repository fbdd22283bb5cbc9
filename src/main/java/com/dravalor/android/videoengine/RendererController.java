/*
 * Drives frame-by-frame rendering on a clock-driven thread. On each tick the clock runnable
 * settles the presentation time (a pending seek first, then any clock timestamp) and asks the
 * position listener whether the stream has ended. It then gets a sample, either from the
 * TimeSyncController or through renderFrame, and draws it on every registered target under the GL
 * lock. Seeks from other threads are written under _lock into _newPresentationTime and applied at
 * the start of the next tick. init() sets up targets, mixer, render engine and time sync. Targets
 * added after init are initialized lazily when first drawn.
 */
package com.dravalor.android.videoengine;

import android.content.Context;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.GLLock;
import com.dravalor.android.renderengine.RenderEngine;
import com.dravalor.android.renderengine.interfaces.IClockRunnable;
import com.dravalor.android.renderengine.interfaces.IRenderEngine;
import com.dravalor.android.renderengine.interfaces.IRenderEngineLock;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.utilities.referencecount.RefCountHelper;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.interfaces.IAsyncPrerenderer;
import com.dravalor.android.videoengine.interfaces.IClockGenerator;
import com.dravalor.android.videoengine.interfaces.IPrerenderer;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixer;
import com.dravalor.android.videoengine.mixlist.interfaces.IVideoMixer;
import com.dravalor.android.videoengine.target.interfaces.IPresentationTimeListener;
import com.dravalor.android.videoengine.target.interfaces.IRenderTarget;
import com.dravalor.mxmath.Ratio;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class RendererController extends AbstractClockableThread {

	/**
	 * isEndOfStream decides whether a tick draws anything, onRendered follows each drawn tick, and
	 * onEndOfStream is called for ticks past the end.
	 */
	public interface OnRendererPositionListener {
		boolean isEndOfStream(Time time);
		void onRendered(Time timastamp);
		void onEndOfStream();
	}

	private static final String TAG = RendererController.class.getSimpleName();

	private int _width;
	private int _height;
	private Ratio _targetASR;
	
	/**
	 * Copy-on-write lets other threads add or remove targets while the render thread iterates over
	 * a snapshot.
	 */
	private CopyOnWriteArrayList<IRenderTarget> _renderTargets;
	private long _lastRenderTime;
	private IMixer _mixer;
	private Ratio _framerate;
	private OnRendererPositionListener _onOnOutputRendererPositionListener;
	private IRenderEngine _renderEngine;
	/**
	 * Pending seek written under _lock by setPresentationTime and consumed by the next tick; null
	 * means no seek is pending.
	 */
	private Time _newPresentationTime = null;
	private IPrerenderer _prerenderer;
	/**
	 * Advanced by one frame duration at the end of every tick.
	 */
	private Time _presentationTime = new Time(0);
	private FramebufferManager _framebufferManager;
	private TimeSyncController _timesyncController = new TimeSyncController();
	private Object _lock = new Object();

	private IClockRunnable _runnable = new IClockRunnable() {
		@Override
		public void run(Time timestamp) throws InterruptedException {
			long t = System.nanoTime();
			synchronized (_lock) {
				if(_newPresentationTime != null){
					_presentationTime = _newPresentationTime;
					_newPresentationTime = null;
				}
			}
			
			// Frame duration in nanoseconds, for example 25/1 fps gives 1e9 / 25 = 40,000,000 ns.
			long oneFrameTimeNanos = Math.round(TimeUnit.SECONDS.toNanos(1) / _framerate.asDouble());
			// A clock timestamp overrides the running time; the gap is only logged, for example
			// 1000 ms vs 1080 ms at 25 fps gives 80 / 40 = 2 frames.
			if (timestamp != null) {
				long diffInNanos = timestamp != null ? Math.abs(timestamp.getPosition() - _presentationTime.getPosition()) : 0;
				long diffInFrames = diffInNanos / oneFrameTimeNanos;
				String slog = "presentation time: " + TimeUnit.NANOSECONDS.toMillis(_presentationTime.getPosition()) + " ms, timestamp: " + TimeUnit.NANOSECONDS.toMillis(timestamp.getPosition()) + " ms, diff " + diffInFrames + " frames";
				Debug.v(TAG, slog);
				_presentationTime = timestamp;
			}
			
			// Without a listener every tick renders.
			boolean renderSample = true;
			if(_onOnOutputRendererPositionListener != null){
				renderSample = !_onOnOutputRendererPositionListener.isEndOfStream(_presentationTime);
			}

			if(renderSample){
				// The time-sync path is used only when it is active and the clock supplied a
				// timestamp. onRendered is called there even when no sample was available.
				if(_timesyncController.isActive() && timestamp != null){
					IMXSample sample = null;
					try {
						sample = _timesyncController.getSample(_presentationTime.getPosition());
						if(sample != null){
							renderSampleOnTarget(sample);
						}
					} finally {
						// Releases the caller's reference even if drawing threw.
						RefCountHelper.safeRelease(sample);
					}
					if(_onOnOutputRendererPositionListener != null){ _onOnOutputRendererPositionListener.onRendered(_presentationTime); }
				} else {
					renderFrame(_presentationTime);
				}	
			} else if (!renderSample && _onOnOutputRendererPositionListener != null){
				_onOnOutputRendererPositionListener.onEndOfStream();
			}

			_lastRenderTime = System.nanoTime() - t;
			
			Debug.d(TAG, "rendertime for timestamp " + TimeUnit.NANOSECONDS.toMillis(_presentationTime.getPosition()) + " ms : " + TimeUnit.NANOSECONDS.toMillis(_lastRenderTime) + " ms");
			
			// Steps to the next frame so a tick without a timestamp renders the following one, for
			// example 1000 ms + 40 ms = 1040 ms.
			_presentationTime = new Time(_presentationTime.getPosition() + oneFrameTimeNanos);
		}

		@Override
		public void init() {
			Debug.d(TAG, "init");
			// Each target is initialized, bound and sized before the mixer and engine are created.
			for(IRenderTarget t : _renderTargets){
				t.initialize();
				t.bind();
				t.resize(_width, _height, _targetASR);
			}
			_mixer.initialize();
			_renderEngine.create();
			_timesyncController.init(_prerenderer, _mixer, _width, _height, _targetASR, _framerate, _renderEngine, _onOnOutputRendererPositionListener, _framebufferManager);
		}

		@Override
		public void setPresentationTime(Time time) {
			synchronized (_lock) {
				_newPresentationTime = time;
				// The time sync controller is repositioned at once, while the presentation time
				// waits for the next tick.
				_timesyncController.setPosition(time.getPosition());
			}
		}
	};
	
	public RendererController(Context context, Ratio framerate, Ratio targetASR, int width, int height, IMixer mixer, IRenderEngine renderEngine, IClockGenerator clock, boolean autoplay, FramebufferManager framebufferManager) {
		super(clock, autoplay);
		changeRunnable(_runnable);
		_framerate = framerate;
		_targetASR = targetASR;
		_width = width;
		_height = height;
		// A null aspect ratio is replaced by (-1, -1) so resize and VideoData always receive a
		// non-null Ratio.
		if(_targetASR == null){
			_targetASR = new Ratio(-1, -1);
		}
		_mixer = mixer;
		_renderTargets = new CopyOnWriteArrayList<IRenderTarget>();
		_renderEngine = renderEngine;
		_framebufferManager = framebufferManager;
	}

	/**
	 * Unlike the clock tick, this draws nothing when no listener is set, because eos defaults to
	 * true.
	 */
	private void renderFrameAndNotify(Time timestamp) {
		boolean eos = true;
		if(_onOnOutputRendererPositionListener != null){
			eos = _onOnOutputRendererPositionListener.isEndOfStream(timestamp);
		}
		if(!eos){
			renderFrame(timestamp);
		}
	}

	/**
	 * Uses the async prerenderer's future when there is one; its exceptions are printed and leave
	 * the sample null. Otherwise it builds a mix list and renders it through the engine. The
	 * sample is then stamped and drawn, onRendered is called, and the reference is released.
	 */
	private void renderFrame(Time timestamp) {
		IMXSample sample = null;
		try {
			if(_prerenderer != null && _prerenderer instanceof IAsyncPrerenderer){
				try {
					Debug.i(TAG, "renderFrame " + TimeUnit.NANOSECONDS.toMillis(timestamp.getPosition()) + " ms");
					Future<IMXSample> ft = ((IAsyncPrerenderer)_prerenderer).getSampleAsync(timestamp);
					if (ft != null) {
						sample = ft.get();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				IMixListEntry mixListEntry = null;
				IRenderEngineLock lock = GLLock.getInstance();
				try {
					if (_mixer instanceof IVideoMixer) {
						// A video mixer receives the current size, aspect ratio, engine,
						// framebuffers and frame rate with each request.
						mixListEntry = ((IVideoMixer) _mixer).getMixList(timestamp, new IVideoMixer.VideoData(_width, _height, _targetASR, _renderEngine, _framebufferManager, _framerate));
					} else {
						mixListEntry = _mixer.getMixList(timestamp);
					}

					// The first target's EGL context is made current for engine rendering, so at
					// least one target must be registered or get(0) throws.
					IRenderTarget target = _renderTargets.get(0);
					lock.lock(target.getEGLManager());

					sample = _renderEngine.render(mixListEntry);
				} finally {
					lock.unlock();
					// The mix list is returned to the mixer even when rendering threw.
					_mixer.freeMixList(mixListEntry);
				}
			}
	
			if (sample != null) {
				// Stamps the sample so targets receive the requested time through
				// setPresentationTime.
				sample.setPosition(timestamp);
				renderSampleOnTarget(sample);
			}
			if (_onOnOutputRendererPositionListener != null) {
				_onOnOutputRendererPositionListener.onRendered(timestamp);
			}
		} finally {
			RefCountHelper.safeRelease(sample);
		}
	}

	/**
	 * A texture sample is drawn on every target, each under the GL lock for its own EGL manager. A
	 * non-texture sample is only logged. A null sample makes each target render null with a null
	 * time and without the lock.
	 */
	private void renderSampleOnTarget(IMXSample sample) {
		Time timestamp = null;
		if (sample != null) {
			timestamp = sample.getPosition();

			if (sample instanceof ITexture) {
				for (IRenderTarget target : _renderTargets) {
					IRenderEngineLock lock = GLLock.getInstance();
					lock.lock(target.getEGLManager());
					try{
						long t = System.nanoTime();
						if (!target.isInitialized()) {
							target.initialize();
						}
						if(target instanceof IPresentationTimeListener){
							((IPresentationTimeListener)target).setPresentationTime(timestamp);
						}
						target.renderTexture((ITexture) sample);
						
						long renderTime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t);
						Debug.d(TAG, "rendered sample on target " + target.getClass().getSimpleName()+  " @ " + renderTime + " ms");
					} finally {
						lock.unlock();
					}
				}
			} else {
				Debug.e("OutputRenderer", "Created sample is not a renderable texture of type ITexture");
			}
		} else {
			for (IRenderTarget target : _renderTargets) {
				if (!target.isInitialized()) {
					target.initialize();
				}
				if(target instanceof IPresentationTimeListener){
					((IPresentationTimeListener)target).setPresentationTime(timestamp);
				}
				target.renderTexture(null);
			}
		}

	}

	/**
	 * Updates the values used for the next mix list and informs the engine only if it is a
	 * RenderEngine; targets are not resized here.
	 */
	public void reconfigureTargetResolution(int width, int height, Ratio targetASR){
		this._width = width;
		this._height = height;
		this._targetASR = targetASR;
		if (_targetASR == null) {
			_targetASR = new Ratio(-1, -1);
		}
		if (_renderEngine instanceof RenderEngine) {
			((RenderEngine) _renderEngine).reconfigureTargetResolution(width, height);
		}
	}
	
	public void addRenderTarget(IRenderTarget renderTarget) {
		_renderTargets.add(renderTarget);
	}

	public IMixer getMixer(){
		return _mixer;
	}
	
	public void setMixer(IMixer mixCalc){
		synchronized (_lock) {
			_mixer = mixCalc;
		}
	}

	public void removeRenderTarget(IRenderTarget target) {
		_renderTargets.remove(target);
	}

	public void setOnOutputRendererPositionListener(OnRendererPositionListener onPositionListener) {
		_onOnOutputRendererPositionListener = onPositionListener;
	}

	/**
	 * The seek takes effect at the next tick.
	 */
	public void setPosition(final Time position){
		_runnable.setPresentationTime(position);
	}

	/**
	 * Queues one render-and-notify on this thread. Returns null when paused or when queuing threw.
	 */
	public Future<?> renderFrameOnPosition(final Time position) {
		if(!isPaused()){
			try {
				final Future<?> ft = execute(new Runnable() {
					@Override
					public void run() {
						renderFrameAndNotify(position);
					}
				});
				return ft;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public final Time getPresentationTime() {
		// Reports a pending seek before the render thread applies it.
		Time t = _newPresentationTime != null ? _newPresentationTime : _presentationTime;
		return t;
	}

	@Override
	public void setClock(IClockGenerator clock) {
		super.setClock(clock);
	}

	/**
	 * Runs on the async prerenderer's GL thread when there is one, otherwise on this thread.
	 * Returns null if submission threw.
	 */
	public Future<?> runOnGLThread(Runnable runnable) {		
		Future<?> ft = null;
		try {
			if (_prerenderer instanceof IAsyncPrerenderer) {
				ft = ((IAsyncPrerenderer) _prerenderer).runOnGLThread(runnable);
			} else {
				ft = execute(runnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ft;
	}

	public void togglePause() {
		super.togglePause();
	}

	public void setPrerenderer(IPrerenderer prerenderer) {
		_prerenderer = prerenderer;
		_timesyncController.setPrerenderer(prerenderer);
	}

	public void setOnGapModeChangeListener(TimeSyncController.OnGapModeChangeListener listener) {
		_timesyncController.setOnGapModeChangeListener(listener);
	}

	/**
	 * Blocks the caller until the thread has completed.
	 */
	public void interrupt() {
		super.interrupt();
		waitForCompletion();
	}

	/**
	 * The returned future completes once the task has taken and released the global GL lock on
	 * this thread.
	 */
	public Future<?> freeMemory() {
		Future<?> ft = null;
		try {
			ft = execute(new Runnable() {

				@Override
				public void run() {
					GLLock.getInstance().lock();
					GLLock.getInstance().unlock();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ft;
	}

}
