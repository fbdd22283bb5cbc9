/*
 * Keeps a registry of extra EGL managers, each keyed by a long id and tagged with a GL thread
 * type, plus one internal manager built for the static EGL version; the IEGLManager accessors
 * delegate to that internal manager. Each thread type has its own single-thread executor, so all
 * work for a type runs one task at a time, in submission order, on one GLThread. initialize
 * creates the executors, initializes the internal manager, and queues initialize for every
 * registered manager on its thread. destroy marks the manager as down and queues a task on each
 * executor, GUI before Default. Each task calls that type's destroy listeners in ascending
 * orderNum and then destroys that type's managers. The internal manager is destroyed last.
 */
package com.dravalor.android.renderengine.egl.manager;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.GLLock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * The MainEGLManager is responsible to register EGLManagers and perform
 * destroying managers in a specific order
 * 
 */
public final class MainEGLManager implements IEGLManager {

	// ---------------------------------------------------------------------------------------------------------------
	// inner classes
	// ---------------------------------------------------------------------------------------------------------------

	/**
	 * Interface for callbacks which will be invoked on the gl thread when GL resources should be destroyed.
	 */
	public interface DestroyGLListener {
		/**
		 * invoked on the gl thread
		 */
		void onDestroyGL();
	}

	/**
	 * Interface for gl operations which will be invoked on the gl thread of the given type.
	 */
	public interface GLWork {
		/**
		 * Runs as an executor task on the thread of the type given to addGLWork; public callers
		 * always get it wrapped in a GLLock lock/unlock pair.
		 */
		void doGLWork();
	}

	// ---------------------------------------------------------------------------------------------------------------
	// constants
	// ---------------------------------------------------------------------------------------------------------------
	public enum GLThreadType {
		/**
		 * Routes work to _executor and its GLThread.
		 */
		Default,
		/**
		 * Routes work to _guiExecutor, whose thread runs at maximum priority.
		 */
		GUI
	}

	/**
	 * Passing this id to createEGLManager asks for a generated id; the counter starts at 1.
	 */
	private static final long INVALID_ID = 0L;
	/**
	 * A registry entry; _threadType decides on which executor initialize and destroy queue the
	 * manager's initialize and destroy calls.
	 */
	private class ManagerElem {
		public IEGLManager _manager;
		public long _id;
		public GLThreadType _threadType;

		public ManagerElem(final IEGLManager manager, final long id, final GLThreadType threadType) {
			_manager = manager;
			_id = id;
			_threadType = threadType;
		}
	}

	/**
	 * Wraps a listener with its sort key and whether GLLock is held while the listener is called.
	 */
	private class OrderElement<T> {
		public T _obj;
		public int _orderNum;
		public boolean _lockGL;

		public OrderElement(T obj, int orderNum, boolean lockGL) {
			_obj = obj;
			_orderNum = orderNum;
			_lockGL = lockGL;
		}
	}

	private class OrderElementComparator implements Comparator<OrderElement<?>> {
		@Override
		public int compare(OrderElement<?> lhs, OrderElement<?> rhs) {
			// Ascending order, so lower numbers run first; a listener added with 10 runs before
			// one added with the default 50.
			return lhs._orderNum - rhs._orderNum;
		}
	}

	private OrderElementComparator _orderElementComparator = new OrderElementComparator();

	// ---------------------------------------------------------------------------------------------------------------
	// members (static)
	// ---------------------------------------------------------------------------------------------------------------

	protected static final boolean LOG_EGL = false;
	/**
	 * Lazily created singleton; setEGLVersion clears it.
	 */
	private static MainEGLManager _me;
	private static final String _name = "main";

	/**
	 * Read by the constructor and by the createEGLManager overloads without a version; defaults to
	 * EGL14.
	 */
	private static IEGLManager.EGLVersion _eglVersion = IEGLManager.EGLVersion.EGL14;

	/**
	 * One counter feeds both manager ids and GLThread ids, because both thread factories call
	 * getUniqueId.
	 */
	private static long _nextManagerID = 1;

	// ---------------------------------------------------------------------------------------------------------------
	// members
	// ---------------------------------------------------------------------------------------------------------------

	private IEGLManager _internalManager;
	/**
	 * The list also serves as its own monitor for every read and write.
	 */
	private ArrayList<ManagerElem> _managers = new ArrayList<ManagerElem>(5);

	/**
	 * Guards _executor, and makes the _isDown check and the submission one step for Default work.
	 */
	private Object _executorLock = new Object();
	private Object _guiExecutorLock = new Object();
	private ExecutorService _executor;
	private ExecutorService _guiExecutor;
	/**
	 * Set by destroy and cleared at the end of initialize; while it is true, safeSubmit refuses
	 * runOnGLThread work.
	 */
	private boolean _isDown;

	/**
	 * Each list is its own monitor and is re-sorted by orderNum on every add.
	 */
	private ArrayList<OrderElement<DestroyGLListener>> _destroyGLListeners = new ArrayList<OrderElement<DestroyGLListener>>();
	private ArrayList<OrderElement<DestroyGLListener>> _destroyGLListenersGUI = new ArrayList<OrderElement<DestroyGLListener>>();

	// ---------------------------------------------------------------------------------------------------------------
	// methods (static)
	// ---------------------------------------------------------------------------------------------------------------
	private MainEGLManager() {
		// EGL10 selects EGLManager10 and any other version selects EGLManager14; the internal
		// manager gets a null parent and the name "main".
		switch (_eglVersion) {
		case EGL10:
			_internalManager = new EGLManager10(null, _name);
			break;
		case EGL14:
		default:
			_internalManager = new EGLManager14(null, _name);
			break;
		}
	}

	/**
	 * the instance
	 */
	public static MainEGLManager getInstance() {
		// Built on first use with whatever version is current at that moment.
		if (_me == null) {
			_me = new MainEGLManager();
		}
		return _me;
	}
	
	/**
	 * sets the egl version which is used to instatiate the egl managers.
	 * Needs to be called before @@getInstance
	 */
	public static void setEGLVersion(EGLVersion version) {
		_eglVersion = version;
		// Clearing _me makes the next getInstance build a fresh instance with the new version;
		// references already held keep the old internal manager.
		_me = null;
	}
	
	/** gets the used egl version */
	public static EGLVersion getEGLVersion() {
		return _eglVersion;
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	// methods
	// ---------------------------------------------------------------------------------------------------------------
	// ---- IEGLManager ----------------------------------------------------------------------------------------
	@Override
	public void pushCommand(ICommand e) {
	}
	
	@Override
	public void initialize() {
		// Executors must exist first; submit returns null for a null executor, so queued init work
		// would otherwise be dropped.
		createExecutors();

		if (_internalManager != null) {
			_internalManager.initialize();
		}

		// Managers registered before initialize get their initialize queued on their own thread;
		// managers registered later are handled by registerAndInitializeEGLManager.
		ArrayList<IEGLManager> managers = getManagerForGLThreadType(GLThreadType.Default);
		addManagersForInitializing(managers, GLThreadType.Default);

		managers = getManagerForGLThreadType(GLThreadType.GUI);
		addManagersForInitializing(managers, GLThreadType.GUI);

		// Cleared only after all init work is queued.
		_isDown = false;
	}

	@Override
	public void destroy() {
		// Setting _isDown inside the GUI lock means a concurrent GUI runOnGLThread either submits
		// before the destroy task or is refused.
		synchronized (_guiExecutorLock) {
			_isDown = true;
			ArrayList<IEGLManager> managers = getManagerForGLThreadType(GLThreadType.GUI);
			// The executors are not shut down here; the destroy task simply runs after anything
			// already queued on that thread.
			shutdownExecutor(_guiExecutor, _destroyGLListenersGUI, managers, GLThreadType.GUI);
		}

		synchronized (_executorLock) {
			ArrayList<IEGLManager> managers = getManagerForGLThreadType(GLThreadType.Default);
			shutdownExecutor(_executor, _destroyGLListeners, managers, GLThreadType.Default);
		}

		// Runs on the calling thread at once; the futures from the queued destroy tasks are not
		// waited on.
		if (_internalManager != null) {
			_internalManager.destroy();
		}
	}

	/**
	 * Returns null rather than an empty list when no manager matches. The copy lets callers
	 * iterate outside the _managers lock.
	 */
	private ArrayList<IEGLManager> getManagerForGLThreadType(final GLThreadType threadType) {
		ArrayList<IEGLManager> managers = null;
		synchronized (_managers) {
			for (ManagerElem elem : _managers) {
				if (elem._threadType == threadType) {
					if (managers == null) {
						managers = new ArrayList<IEGLManager>();
					}
					managers.add(elem._manager);
				}
			}
		}

		return managers;
	}

	/**
	 * Returns null when initialize never created the executor, in which case nothing is destroyed
	 * for that type.
	 */
	private Future<?> shutdownExecutor(final ExecutorService executor, final ArrayList<OrderElement<DestroyGLListener>> destroyGLListeners, final ArrayList<IEGLManager> managers, final GLThreadType threadType) {
		Future<?> f = null;
		if (executor != null) {
			f = submitWorkForDestroy(executor, destroyGLListeners, managers, threadType);
		}
		return f;
	}

	/**
	 * Uses submit rather than safeSubmit, so the task is queued even though _isDown is already
	 * true.
	 */
	private Future<?> submitWorkForDestroy(final ExecutorService executor, final ArrayList<OrderElement<DestroyGLListener>> destroyGLListeners, final ArrayList<IEGLManager> managers, final GLThreadType threadType) {
		Future<?> f = null;

		Runnable r = new Runnable() {

			@Override
			public void run() {
				// Listeners run before the managers are destroyed, so their context is still
				// alive. Manager destruction follows them within this same task on the same thread.
				callDestroyGLListener(destroyGLListeners);
				// If a listener throws, this loop is skipped and that type's managers are not
				// destroyed by this task.
				if (managers != null) {
					for (IEGLManager ieglManager : managers) {
						ieglManager.destroy();
					}
				}
			}

			@Override
			public String toString() {
				return "DestroyGLListeners(" + String.valueOf(threadType) + ")";
			}
		};

		f = submit(executor, r);
		return f;
	}

	@Override
	public void bind() {
		if (_internalManager != null)
			_internalManager.bind();
	}

	@Override
	public void unbind() {
		if (_internalManager != null)
			_internalManager.unbind();
	}

	@Override
	public <T> T getSurface() {
		// The four accessors return null when there is no internal manager.
		return _internalManager != null ? _internalManager.<T>getSurface() : null;
	}

	@Override
	public <T> T getContext() {
		return _internalManager != null ? _internalManager.<T>getContext() : null;
	}

	@Override
	public <T> T getConfig() {
		return _internalManager != null ? _internalManager.<T>getConfig() : null;
	}

	@Override
	public <T> T getDisplay() {
		return _internalManager != null ? _internalManager.<T>getDisplay() : null;
	}

	/**
	 * Builds a manager with this instance as its parent and registers it. A duplicate id throws
	 * RuntimeException. For example, createEGLManager("x", GUI) with the counter at 3 registers
	 * and returns id 3.
	 */
	public long createEGLManager(EGLVersion eglVersion, String name, int[] eglConfigAttrList, Object nativeWindow, long id, GLThreadType threadType) {
		IEGLManager manager = null;
		
		switch (eglVersion) {
		case EGL10:
			manager = new EGLManager10(this, name, eglConfigAttrList, nativeWindow);
			break;
		case EGL14:
		default:
			manager = new EGLManager14(this, name, eglConfigAttrList, nativeWindow);
			break;
		}

		// Only 0 triggers generation; any other caller-chosen id is used as given.
		if (id == INVALID_ID) {
			id = getUniqueId();
		}

		registerAndInitializeEGLManager(manager, id, threadType);

		return id;
	}

	public long createEGLManager(String name, long id, GLThreadType threadType) {
		return createEGLManager(_eglVersion, name, null, null, id, threadType);
	}

	public long createEGLManager(String name, GLThreadType threadType) {
		return createEGLManager(_eglVersion, name, null, null, INVALID_ID, threadType);
	}

	/**
	 * Destroys on the calling thread while holding the _managers lock, then removes the entry; an
	 * unknown id is ignored.
	 */
	public void destroyEGLManager(long id) {
		synchronized (_managers) {
			ManagerElem e = findManagerElem(id);
			if (e != null) {
				IEGLManager manager = e._manager;
				manager.destroy();
				_managers.remove(e);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Runs only once the instance is unreachable, for example after setEGLVersion has cleared
		// _me.
		destroy();
		super.finalize();
	}

	@Override
	public boolean isInitialized() {
		// Reflects only the internal manager, not the registered ones.
		return _internalManager != null ? _internalManager.isInitialized() : false;
	}

	@Override
	public String getName() {
		return _internalManager != null ? _internalManager.getName() : this.getClass().getSimpleName();
	}

	/**
	 * The duplicate check throws before adding, so the registry is left unchanged. When already
	 * initialized, the new manager is initialized on the calling thread, not on a GL thread.
	 */
	private void registerAndInitializeEGLManager(IEGLManager manager, long id, GLThreadType threadType) {
		synchronized (_managers) {
			IEGLManager m = findManager(id);
			if (m != null) {
				throw new RuntimeException();
			}
			_managers.add(new ManagerElem(manager, id, threadType));

			if (isInitialized()) {
				manager.initialize();
			}
		}
	}

	private void createExecutors() {
		synchronized (_executorLock) {
			// Each check makes the method idempotent; the thread itself, and the id it consumes,
			// is created lazily on the first submitted task.
			if (_executor == null) {
				_executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
					public Thread newThread(final Runnable r) {
						Thread t = new GLThread(r, getUniqueId(), GLThreadType.Default);
						return t;
					}
				});
			}
		}

		synchronized (_guiExecutorLock) {
			if (_guiExecutor == null) {
				_guiExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
					public Thread newThread(final Runnable r) {
						Thread t = new GLThread(r, "GUI", getUniqueId(), GLThreadType.GUI);
						t.setPriority(Thread.MAX_PRIORITY);
						return t;
					}
				});
			}
		}
	}

	public void shutdown() {
		destroy();
	}

	/**
	 * Returns null when the manager is down, the executor is missing or shut down, or the
	 * submission is rejected; callers must null-check.
	 */
	public Future<?> runOnGLThread(Runnable r, GLThreadType threadType) {
		Future<?> f = null;

		switch (threadType) {
		case Default:
			synchronized (_executorLock) {
				f = safeSubmit(_executor, r, threadType);
			}
			break;
			
		case GUI:
			synchronized (_guiExecutorLock) {
				f = safeSubmit(_guiExecutor, r, threadType);
			}
			break;
		default:
			break;
		}

		return f;
	}
	
	public <V> Future<V> runOnGLThread(Callable<V> r, GLThreadType threadType) {
		Future<V> f = null;

		switch (threadType) {
		case Default:
			synchronized (_executorLock) {
				f = safeSubmit(_executor, r, threadType);
			}
			break;
			
		case GUI:
			synchronized (_guiExecutorLock) {
				f = safeSubmit(_guiExecutor, r, threadType);
			}
			break;
		default:
			break;
		}

		return f;
	}

	/**
	 * Logs a warning instead of throwing when it refuses.
	 */
	private Future<?> safeSubmit(ExecutorService executor, Runnable r, GLThreadType threadType) {
		Future<?> f = null;
		if (!_isDown && executor != null && !executor.isShutdown()) {
			f = submit(executor, r);
		} else {
			Debug.w(getName(), "cannot execute " + r + ", the executor is shutting down!");
		}
		return f;
	}

	private <V> Future<V> safeSubmit(ExecutorService executor, Callable<V> r, GLThreadType threadType) {
		Future<V> f = null;
		if (!_isDown && executor != null && !executor.isShutdown()) {
			f = submit(executor, r);
		} else {
			Debug.w(getName(), "cannot execute " + r + ", the executor is shutting down!");
		}
		return f;
	}

	/**
	 * A RejectedExecutionException is printed and swallowed, and null is returned in its place.
	 */
	private Future<?> submit(ExecutorService exec, Runnable r) {
		Future<?> ft = null;
		if (exec != null) {
			try {
				ft = exec.submit(r);
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}
		}
		return ft;
	}
	
	private <V> Future<V> submit(ExecutorService exec, Callable<V> r) {
		Future<V> ft = null;
		if (exec != null) {
			try {
				ft = exec.submit(r);
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}
		}
		return ft;
	}


	/**
	 * Returns null for an unknown id; the registry keeps a strong reference while the manager
	 * stays registered.
	 */
	public WeakReference<IEGLManager> getEGLManager(final long id) {
		final IEGLManager manager = findManager(id);
		return manager == null ? null : new WeakReference<IEGLManager>(manager);
	}

	/**
	 * Linear search that returns the first entry with a matching id.
	 */
	private ManagerElem findManagerElem(long id) {
		synchronized (_managers) {
			for (ManagerElem elem : _managers) {
				if (id == elem._id) {
					return elem;
				}
			}
		}

		return null;
	}

	private IEGLManager findManager(long id) {
		ManagerElem elem = findManagerElem(id);
		return elem == null ? null : elem._manager;
	}

	public long getUniqueId() {
		// Post-increment: the first call returns 1 and leaves the counter at 2.
		return _nextManagerID++;
	}

	/**
	 * The list lock is held during callbacks, so add or remove from other threads waits. A
	 * listener must not change its own list inside onDestroyGL, because the iteration would throw
	 * ConcurrentModificationException.
	 */
	private void callDestroyGLListener(final ArrayList<OrderElement<DestroyGLListener>> destroyGLListeners) {
		synchronized (destroyGLListeners) {
			for (OrderElement<?> destroyGLListener : destroyGLListeners) {
				if (destroyGLListener._obj instanceof DestroyGLListener) {
					if (destroyGLListener._lockGL) {
						GLLock.getInstance().lock();
					}

					try {
						((DestroyGLListener) destroyGLListener._obj).onDestroyGL();
					} finally {
						if (destroyGLListener._lockGL) {
							GLLock.getInstance().unlock();
						}
					}
				}
			}
		}
	}

	public void addDestroyGLListener(DestroyGLListener destroyGLListener, GLThreadType threadType) {
		// Default order 50.
		addDestroyGLListener(destroyGLListener, threadType, 50);
	}

	public void addDestroyGLListener(DestroyGLListener destroyGLListener, GLThreadType threadType, int orderNum) {
		switch ( threadType ) {
		case Default:
			synchronized (_destroyGLListeners) {
				_destroyGLListeners.add(new OrderElement<DestroyGLListener>(destroyGLListener, orderNum, true));
				// Collections.sort is stable, so listeners with equal orderNum keep insertion
				// order; listeners added here are always called under GLLock.
				Collections.sort(_destroyGLListeners, _orderElementComparator);
			}
			break;

		case GUI:
			synchronized (_destroyGLListenersGUI) {
				_destroyGLListenersGUI.add(new OrderElement<DestroyGLListener>(destroyGLListener, orderNum, true));
				Collections.sort(_destroyGLListenersGUI, _orderElementComparator);
			}
			break;
		default:
			break;
		}
	}

	public void removeDestroyGLListener(DestroyGLListener destroyGLListener, GLThreadType threadType) {
		switch (threadType) {
		case Default:
			synchronized (_destroyGLListeners) {
				for (OrderElement<?> destroyGLElem : _destroyGLListeners) {
					// Matches by identity and removes only the first match; the break avoids
					// continuing a foreach over a modified list.
					if (destroyGLElem._obj == destroyGLListener) {
						_destroyGLListeners.remove(destroyGLElem);
						break;
					}
				}
			}
			break;
			
		case GUI:
			synchronized (_destroyGLListenersGUI) {
				for (OrderElement<?> destroyGLElem : _destroyGLListenersGUI) {
					if (destroyGLElem._obj == destroyGLListener) {
						_destroyGLListenersGUI.remove(destroyGLElem);
						break;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	public void addGLWork(GLWork work, GLThreadType threadType, int orderNum) {
		// Public work always runs under GLLock.
		addGLWork(work, threadType, orderNum, true);
	}

	private void addGLWork(final GLWork work, final GLThreadType threadType, final int orderNum, final boolean lockGL) {
		switch ( threadType ) {
		case Default:
			synchronized (_executorLock) {
				// Submits directly, without the _isDown check; work is dropped silently if the
				// executor does not exist yet.
				submitWork(_executor, work, lockGL);
			}
			break;
			
		case GUI:
			synchronized (_guiExecutorLock) {
				submitWork(_guiExecutor, work, lockGL);
				
			}
			break;
		default:
			break;
		}
	}

	private void submitWork(ExecutorService executor, final GLWork work, final boolean lockGL) {
		submit(executor, new Runnable() {

			@Override
			public void run() {
				if (lockGL) {
					GLLock.getInstance().lock();
				}
				try {
					work.doGLWork();
				} finally {
					if (lockGL) {
						GLLock.getInstance().unlock();
					}
				}
			}
		});
	}

	public void addGLWork(GLWork work, GLThreadType threadType) {
		// Default order 50.
		addGLWork(work, threadType, 50);
	}

	private void addManagersForDestroying(final ArrayList<IEGLManager> managers, final GLThreadType threadType) {
		if (managers != null) {
			for (final IEGLManager ieglManager : managers) {
				addGLWork(new GLWork() {

					@Override
					public void doGLWork() {
						ieglManager.destroy();
					}

					@Override
					public String toString() {
						return "MainEGLManager.GLWork(" + String.valueOf(threadType) + ")";
					}
				}, threadType, 1000, false);
			}
		}
	}

	private void addManagersForInitializing(final ArrayList<IEGLManager> managers, final GLThreadType threadType) {
		if (managers != null) {
			for (final IEGLManager ieglManager : managers) {
				addGLWork(new GLWork() {

					@Override
					public void doGLWork() {
						// Initialize work is queued with lockGL false, so it runs without GLLock.
						ieglManager.initialize();
					}

					@Override
					public String toString() {
						return "MainEGLManager.GLWork(" + String.valueOf(threadType) + ")";
					}
				}, threadType, 1000, false);
			}
		}
	}
}
