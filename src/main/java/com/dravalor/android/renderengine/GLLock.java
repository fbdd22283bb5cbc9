package com.dravalor.android.renderengine;

import android.opengl.GLES20;
import android.util.LongSparseArray;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.egl.manager.GLThread;
import com.dravalor.android.renderengine.egl.manager.IEGLManager;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.interfaces.IRenderEngineLock;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * the GL Lock on android is used as a context switch.
 * if a lock belongs to a specific nonmain thread it switches the main egl context to the nonmain egl context
 * so then all fbo, texture operations can take place
 *
 * This is a singleton which should be only modified in the GLThread (or the mainthread)
 * 
 * if a thread locks this lock again it will not change the egl context, but increase the lock count
 * this is useful if you a in a egl locking context a and want to start a subjob where another egl context B
 * is needed.
 *  
 */
public final class GLLock implements IRenderEngineLock {
	private final static String	TAG	= GLLock.class.getSimpleName();
	private static GLLock		_me;
	
	
	/**
	 * Created lazily on first access.
	 */
	public static GLLock getInstance() {
		if (_me == null) _me = new GLLock();
		return _me;
	}

	private final ReentrantLock							_lock			= new ReentrantLock();
	private final MainEGLManager _mainEglManager;
	/**
	 * the current eglmanager
	 */
	private WeakReference<IEGLManager> _currentEGLManager;
	
	/**
	 *  the threadlocks (refcount) this is needed so we can lock multiple times in a single thread and join them
	 */
	private LongSparseArray<Integer> _threadLocks;
	
	private GLLock() {
		_threadLocks = new LongSparseArray<Integer>(10);
		_mainEglManager = MainEGLManager.getInstance();
	}

	/**
	 * locks the resource using the default egl manager
	 */
	@Override
	public void lock() {
		// A null manager means the EGL manager of the current GLThread is used.
		lock(null);
	}
	
	private WeakReference<IEGLManager> getEGLManager() {
		return _currentEGLManager == null ? getDefaultEGLManager() : _currentEGLManager;
	}
	
	/**
	 * sets the reflock count for a threadid
	 * @param refCount reflock count
	 * @param id threadid
	 */
	private void setThreadRefCount(Integer refCount, long id) {
		// A count of zero removes the entry, so the map holds only threads that currently hold the
		// lock.
		if (refCount == 0)
			_threadLocks.remove(id);
		else
			_threadLocks.put(id, refCount);
	}
	/**
	 * returns the refLock count for the thread id
	 * @param id threadid
	 * @return refLock count
	 */
	private Integer getThreadRefCount(long id) {
		Integer refCount = _threadLocks.get(id);
		if (refCount == null) refCount = 0;
		return refCount;
	}
	
	/**
	 * unlocks the lock again and decreases the lock counter. if it is the last unlock
	 * it also releases the egl context
	 */
	@Override
	public void unlock() {
		// Mirrors lock(): flush and unbind only when this thread's count drops from 1 to 0.
		final ReentrantLock lock = _lock;
		long threadID = Thread.currentThread().getId();
		WeakReference<IEGLManager> eglManager = getEGLManager();
		if (eglManager == null || eglManager.get() == null) {
			Debug.w(TAG, "no context found for thread: " + Thread.currentThread() + "!");
		} else {
			Integer refCount = getThreadRefCount(threadID);
			if (refCount == 1) {
				// Flush before unbind so commands issued under this context are submitted before
				// it is released.
				GLES20.glFlush();
				eglManager.get().unbind();
			}
			refCount--;
			setThreadRefCount(refCount,threadID);
		}
		// On the outermost unlock, the next lock call chooses its manager again. After this,
		// getEGLManager falls back to the thread default.
		if (lock.getHoldCount() == 1) _currentEGLManager = null;
		// Released last, so the count and manager updates above happen while the lock is still
		// held.
		lock.unlock();
	}

	/**
	 * returns the egl manager belonging to the current GLThread
	 */
	private WeakReference<IEGLManager> getDefaultEGLManager() {
		// lock() with no manager is only valid on a GLThread. Any other thread gets a
		// RuntimeException here.
		if (!(Thread.currentThread() instanceof GLThread)) throw new RuntimeException();
		long id = ((GLThread)Thread.currentThread()).getEGLManagerId();
		return _mainEglManager.getEGLManager(id);
		
	}

	@Override
	public void lock(WeakReference<IEGLManager> manager) {
		final ReentrantLock lock = _lock;
		// Taken before the manager is stored, so the shared _currentEGLManager field is only
		// written while the lock is held.
		lock.lock();
		// Only the outermost lock chooses the manager; a nested lock keeps the outer one.
		if (lock.getHoldCount() == 1) _currentEGLManager = manager;
		long threadID = Thread.currentThread().getId();
		WeakReference<IEGLManager> eglManager = getEGLManager();
		if (eglManager == null || eglManager.get() == null) {
			Debug.w(TAG, "no context found for thread: " + Thread.currentThread() + "!");
		} else {
			Integer refCount = getThreadRefCount(threadID);
			// Only the outermost lock on a thread binds the context. Nested locks just increase
			// the count.
			if (refCount == 0) {
				eglManager.get().bind();
			}
			refCount ++;
			setThreadRefCount(refCount,threadID);
		}
	}

}
