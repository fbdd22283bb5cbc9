package com.dravalor.android.utilities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.dravalor.android.logging.Debug;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * thread pool manager that creates a single threaded worker capable of prioritizing tasks
 *
 */
@TargetApi(11)
public class SingleThreadManager
{
	private static final String TAG = SingleThreadManager.class.getSimpleName();
	// a list of new tasks waiting to be pushed to the next worker thread
	private ArrayList<Task> 			_waitingTasks 				= new ArrayList<Task>();
	// delegate receiver for worker thread events
	private OnThreadFinished 			_listener 					= new OnThreadFinished(){
	@Override
		public void onThreadFinished() {
			// Runs on the UI thread after a worker ends. Tasks scheduled while that worker ran
			// start in a fresh worker. With an empty queue, nulling _asyncTask lets the next
			// scheduleRunnable start one.
			if (_waitingTasks.size() > 0) {
				// create new worker thread if more work is waiting
				_asyncTask = new TaskWorker();
				_asyncTask._listener = _listener;
				if (Build.VERSION.SDK_INT >= 11) {
		        	// The pool executor is used, but only one worker runs at a time. A new one is
		        	// created only here or when _asyncTask is null.
		        	_asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,_waitingTasks.toArray(new Task[_waitingTasks.size()])); 
		        }  else {
		        	_asyncTask.execute(_waitingTasks.toArray(new Task[_waitingTasks.size()]));
		        } 
				
				// transfer task list to worker, this should be the same list while worker is running
				_waitingTasks.clear();
			} else {
				// clean up
				_asyncTask 			= null;
			}
		}
	};
	// reference to worker thread
	private TaskWorker 					_asyncTask 					= null;
	// list of previously interrupted lanes
	private ArrayList<Integer> 			_interruptedLanes 			= new ArrayList<Integer>();
	// list of previously interrupted times
	private ArrayList<Long> 			_interruptedTimes 			= new ArrayList<Long>();

	
	
	/**
	 * placeholder for a task within a single thread queue having a lane id for prioritizing tasks based on their physical presence on a view
	 *
	 */
	private class Task
	{
		public int 						mLane 						= 0;
		public long 					mCreationTime				= 0L;
		public Runnable 				mRunnable					= null;
		public Task(Runnable pRunnable, int pLane, long pCreationTime) {
			mRunnable = pRunnable;
			mLane = pLane;
			mCreationTime = pCreationTime;
		}
	}
	
	
	/**
	 * interface for worker delegation
	 *
	 */
	private interface OnThreadFinished
	{
		void onThreadFinished();
	}

	
	/**
	 * work thread for single threaded execution capable to process a queue of work without creating a race condition
	 * synchronous asynctask executes when new work has been scheduled and regularly calls for work to be completed until a done state
	 * is reached. The qeue resets after each execution cycle.
	 *
	 */
	private class TaskWorker extends AsyncTask<Task, Integer, Integer>
	{
		// delegate to call when execution has completed
		public OnThreadFinished 	_listener 					= null;
		
		/**
		 * executes as long as lanes are waiting and signals done state once that's process completed
		 */
		@Override
		protected Integer doInBackground(Task... runnables) {
			// process all scheduled worker threads in passed array
			for(Task t : runnables) {
				if (t != null) {
					boolean interrupted = false;
					// check if worker has been interrupted since creation (scrolled away from that lane ...)
					synchronized (_interruptedLanes) {
						for(int i=0;i<_interruptedLanes.size();i++) {
							// A task is skipped only if its lane was interrupted after the task was
							// created. Example: interrupt at 1000 ms skips a task created at 900 ms
							// but runs one created at 1000 ms.
							if (_interruptedLanes.get(i).equals(t.mLane) && _interruptedTimes.get(i) > t.mCreationTime) {
								interrupted = true;
								break;
							}
						}
					}
					// stop if the worker has been cancelled in the meantime
					if (this.isCancelled()) {
						break;
					}
					
					if (!interrupted) {
						t.mRunnable.run();
					}
				}
			}

			// The result is ignored by onPostExecute.
			return 0;
		}
		
		/**
		 * calls delegate once work is completed
		 */
		@Override
		protected void onPostExecute(Integer result) {
			// AsyncTask skips onPostExecute after cancel, so a cancelled worker never restarts the
			// queue. clear() nulls _asyncTask itself.
			if (_listener != null) {
				_listener.onThreadFinished();
			}
		}
	}

	/**
	 * enqueues a new task that receives a lane id for prioritization on the task queue
	 * if a worker thread is already running it will get the chance to schedule the work
	 */
	@SuppressLint("NewApi")
	public void scheduleRunnable(int pLaneId, Runnable pRunnable) {
		// The creation time is what interruptLane timestamps are compared against.
		Task t = new Task(pRunnable,pLaneId,System.currentTimeMillis());
		_waitingTasks.add(t);
		// While a worker runs, the task stays in _waitingTasks until onThreadFinished hands the
		// list to the next worker.
		if (_asyncTask == null) {
			_asyncTask = new TaskWorker();
			_asyncTask._listener = _listener;
			if (Build.VERSION.SDK_INT >= 11) {
	        	_asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,_waitingTasks.toArray(new Task[_waitingTasks.size()])); 
	        }  else {
	        	_asyncTask.execute(_waitingTasks.toArray(new Task[_waitingTasks.size()]));
	        } 
			// The worker holds its own array copy, so clearing here does not touch the running
			// batch.
			_waitingTasks.clear();
		}
	}

	/**
	 * enqueues a new task that receives a lane id for prioritization on the task queue
	 * if a worker thread is already running it will get the chance to schedule the work
	 */
	public void scheduleRunnable(int pCountOfVisibleContentWindows, int pLaneId, int pLaneIdLow, Runnable pRunnable) {
		Debug.i(TAG,"scheduleRunnable...  windowPosition: "+pLaneId+"  taskPosition: "+pLaneIdLow);
		
		// pLaneId is the visible lane used for ordering and distance. The task itself is filed
		// under pLaneIdLow.
		Task t = new Task(pRunnable,pLaneIdLow,System.currentTimeMillis());
		// remove duplicates and items with laneIds too far away from the currently visible window
		// check if a task for the visible laneid is waiting to take it's position
		Task waitingForStartIntoView 	= null;
		Iterator<Task> iter 			= _waitingTasks.iterator();
		while (iter.hasNext()) {
			Task tEnum = iter.next();
			// Several waiting tasks may match the visible lane. All are removed, but only the last
			// one found can be put back.
			if (tEnum.mLane == pLaneId) {
				iter.remove();
				waitingForStartIntoView = tEnum;
				Debug.i(TAG,"task in waiting queue should sit in front: "+tEnum.mLane);
			} else if (tEnum.mLane == pLaneIdLow || Math.abs(tEnum.mLane-pLaneId) > pCountOfVisibleContentWindows) {
				Debug.i(TAG,"remove duplicate or too far away: "+tEnum.mLane);
				iter.remove();
			}
		}
		// When the new task is itself for the visible lane, it replaces any waiting task of that
		// lane at the front.
		if (pLaneId == pLaneIdLow) {
			_waitingTasks.add(0, t);
			Debug.i(TAG,"add new task in front");
		} else {
			_waitingTasks.add(t);
			Debug.i(TAG,"add new task at the end");
			// check if waiting task should be scheduled earlier
			if (waitingForStartIntoView != null) {
				// Inserted after the new task so the visible-lane task runs before it and
				// everything else.
				_waitingTasks.add(0, waitingForStartIntoView);
				Debug.i(TAG,"add queued task in front: "+waitingForStartIntoView.mLane);
			}
		}
		// check if task needs to be scheduled as task worker wasn't started before or has finished and removed
		if (_asyncTask == null) {
			_asyncTask = new TaskWorker();
			_asyncTask._listener = _listener;
			if (Build.VERSION.SDK_INT >= 11) {
	        	_asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,_waitingTasks.toArray(new Task[_waitingTasks.size()])); 
	        }  else {
	        	_asyncTask.execute(_waitingTasks.toArray(new Task[_waitingTasks.size()]));
	        } 
			_waitingTasks.clear();
		} 
	}
	
	
	/**
	 * will prevent a lane queue from executing
	 */
	public void interruptLane(int pLane) {
		// Lanes and times are parallel lists sharing an index. Re-interrupting a lane moves its
		// time forward so tasks created before the latest interrupt are skipped.
		synchronized (_interruptedLanes) {
			if (_interruptedLanes.contains(pLane)) {
				for(int i=0;i<_interruptedLanes.size();i++) {
					if (_interruptedLanes.get(i).equals(pLane)) {
						if (i <= _interruptedTimes.size()) {
							_interruptedTimes.set(i, System.currentTimeMillis());
						}
					}
				}
			} else {
				_interruptedLanes.add(pLane);
				_interruptedTimes.add(System.currentTimeMillis());
			}
		}
	}

	
	/**
	 * interrupts and removes all processor threads
	 */
	public void clear() {
		// cancel(true) also interrupts the worker thread if it is mid-task.
		if (_asyncTask != null) {
			_asyncTask.cancel(true);
			_asyncTask = null;
		}
		// Forgetting interrupts lets tasks for those lanes run again once rescheduled.
		synchronized (_interruptedLanes) {
			_interruptedLanes.clear();
			_interruptedTimes.clear();
		}
		_waitingTasks.clear();
	}

}
