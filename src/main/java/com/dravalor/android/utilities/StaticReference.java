package com.dravalor.android.utilities;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dravalor.android.logging.Debug;

/**
 * Holds objects in a static table shared across the application and keeps reference counts for saving and loading
 * an object so the static reference can safely be cleared once the last use is done.
 * 
 * The tables clean up themselves after the last reference object has been removed.
 *
 */
public class StaticReference
{
	private static final String TAG = StaticReference.class.getSimpleName();
	
	private static SparseArray<Object> _objMap = null;
	private static SparseIntArray _refMap = null;


	private static void incrementRef(int id){
		if (_refMap == null) {
			_refMap = new SparseIntArray();
		}

		// SparseIntArray.get returns 0 for a missing id, so the first increment yields 1.
		int newRefCount = _refMap.get(id) + 1;
		_refMap.put(id, newRefCount);
		Debug.i(TAG, "Increment refCount for id:" + id + " to:" + newRefCount);
	}

	private static boolean decrementRef(int id){
		boolean result = false;
		if (_refMap != null) 
		{
			// An id with no count gives -1 here. Nothing changes and false is returned.
			int newRefCount = _refMap.get(id) - 1;

			// Dropping both tables once empty lets them be recreated lazily by the next put or
			// increment.
			if(newRefCount == 0)
			{
				_refMap.delete(id);
				if(_refMap.size() == 0)
				{
					_refMap = null;
				}

				_objMap.delete(id);
				if(_objMap.size() == 0)
				{
					_objMap = null;
				}

				Debug.i(TAG, "Last reference for id:" + id + " removed - Cleaned things up!");
			}
			else if (newRefCount > 0)
			{
				_refMap.put(id, newRefCount);
				Debug.i(TAG, "Decremented refCount for id:" + id + " to:" + newRefCount);
				result = true;
			}
		}
		return result;
	}


	/**
	 * 
	 * Saves an object into a static reference table which is shared across the application. Uses reference counting to keep track
	 * of the reference count so that once the last reference is decremented, it will clear out this instance of the static reference.
	 * 
	 * @param obj - The object to hold
	 * @param id
	 * @return true if the reference count == 0 and an increment has been done, false otherwise
	 */
	public static boolean put(Object obj, int id){
		// Every put replaces the stored object. Only the first put for an id counts a reference,
		// so repeated puts do not need extra releases.
		boolean result = false;

		if(_objMap == null){
			_objMap = new SparseArray<Object>();
		}

		_objMap.put(id, obj);

		if(_refMap == null || _refMap.get(id) == 0){
			incrementRef(id);
			result = true;
		}
		return result;
	}

	/**
	 * Retrieves an object from the static reference table and increments the reference counter
	 * 
	 * @param id
	 * @return An object if the id was found, null otherwise
	 */
	public static Object get(int id){
		Object result = null;
		if(_objMap != null){
			result = _objMap.get(id);
			if(result != null){
				// Each successful get adds a reference and must be paired with release, or the
				// object is never removed.
				incrementRef(id);
			}
		}

		return result;
	}

	/**
	 * Decrements the reference counter on this item
	 * 
	 * @param id
	 * @return true if the item is still referenced after the decrement
	 */
	public static boolean release(int id){
		return decrementRef(id);
	}

	/**
	 * Check if a reference has been previously added to this static reference
	 * 
	 * @param id
	 * @return true if the reference exists, false otherwise
	 */
	public static boolean contains(int id){
		boolean result = false;
		if(_objMap != null){
			// Unlike get, this does not change the reference count.
			if(_objMap.get(id) != null){
				result = true;
			}
		}

		return result;
	}
}
