/*
 * Contract for lending pooled objects and taking them back, either under a default id or an
 * integer id.
 */
package com.dravalor.android.utilities.pool;

public interface ObjectPoolInterface<T>
{
    public T borrowObject();
    public T borrowObject(int id);
    public void returnObject(T object);
    public void returnObject(T object, int id);
}
