/*
 * Keeps reusable objects in a separate ArrayDeque for each integer id and makes new ones through
 * an ObjectPoolFactory when a deque is empty. Borrowing and returning both lock on the factory, so
 * the factory's hooks and all deque access run one thread at a time. The factory is told of each
 * object handed out and each object returned, before the object leaves or re-enters its deque.
 */
package com.dravalor.android.utilities.pool;

import android.util.SparseArray;

import com.dravalor.android.logging.Debug;

import java.util.ArrayDeque;

public class ObjectPoolWithBlockingQueue<T> implements ObjectPoolInterface<T>
{
  private static final int DEFAULT_ID = 0;

  /**
   * A deque for an id exists only after a borrow with that id, or, for DEFAULT_ID, after the
   * preallocating constructor.
   */
  private SparseArray<ArrayDeque<T>> _objects;

  private ObjectPoolFactory<T> _factory = null;

  private final String TAG;

  public ObjectPoolWithBlockingQueue(ObjectPoolFactory<T> objFactory)
  {
    this._factory = objFactory;
    this._objects = new SparseArray<>();
    TAG = getClass().getSimpleName();
  }

  public ObjectPoolWithBlockingQueue(ObjectPoolFactory<T> objFactory, long countOfPreallocatedObjects)
  {
    // TAG is set before the loop below because create() logs with it.
    TAG = getClass().getSimpleName();
    this._factory = objFactory;
    this._objects = new SparseArray<>();

    ArrayDeque<T> queue = new ArrayDeque<>();
    this._objects.append(DEFAULT_ID, queue);

    for( long i = 0; i < countOfPreallocatedObjects; ++i )
    {
      queue.offer(create(DEFAULT_ID));
    }

  }

  @Override
  public T borrowObject()
  {
    return this.borrowObject(DEFAULT_ID);
  }

  @Override
  public T borrowObject(int id)
  {
    T obj = null;

    synchronized( this._factory )
    {

      // The deque is made on the first borrow for this id, so that later returns under the same id
      // are kept.
      ArrayDeque<T> queue = this._objects.get(id);

      if(queue == null )
      {
        queue = new ArrayDeque<>();
        this._objects.append(id, queue);
      }

      if( queue != null )
      {
        obj = queue.poll();
        if( obj == null )
        {
          if( this._factory != null )
          {
            obj = create(id);
          }
          else
          {
            obj = null;
          }
        }
        if( obj != null )
        {
          this._factory.borrowObject(obj,id);
        }
      }

    }

    return obj;
  }

  @Override
  public void returnObject(T object)
  {
    returnObject(object, DEFAULT_ID);
  }

  @Override
  public void returnObject(T object, int id)
  {
    synchronized( this._factory )
    {

      ArrayDeque<T> queue = this._objects.get(id);


      // An object returned under an id that was never borrowed from is not stored, and null is
      // ignored.
      if( queue != null && object != null)
      {
        this._factory.returnObject(object,id);
        queue.offer(object);
      }
    }
  }

  private T create(int id)
  {
    Debug.d(TAG, "creating new object with id "+id);
    return this._factory.create(this,id);
  }


  public interface ObjectPoolFactory<T>
  {
    public T create(ObjectPoolWithBlockingQueue<T> pool, int id);
    public void borrowObject(T object,int id);
    public void returnObject(T object,int id);
  }
}
