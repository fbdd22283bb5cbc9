/*
 * Holds PCM bytes in an array borrowed from a static pool shared by all instances. The pool is
 * keyed by capacity, which is the requested length rounded up to a power of two. The used length
 * tells how many bytes are valid and can be less than the capacity. A reference count starting at
 * one guards the array: when release drops it to zero, or the object is finalized, the array goes
 * back to the pool and getBuffer then returns null. Position, duration, flags and a buffer
 * position are kept for callers and are not used here.
 */
package com.dravalor.android.audio.sample;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.IDurationSample;
import com.dravalor.android.moviedroid.vimapp.interfaces.ISampleBuffer;
import com.dravalor.android.utilities.pool.ObjectPoolWithBlockingQueue;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioSample implements IDurationSample, ISampleBuffer
{
   /**
    * Both the pool key and the array's capacity, since the factory allocates arrays of exactly
    * this length.
    */
   private int                          _poolId;
   public int                           _usedLength;
   private Time                         _duration;
   private Time                         _position;
   private static ObjectPoolWithBlockingQueue<AudioSampleData> _pool     = new ObjectPoolWithBlockingQueue<AudioSampleData>( new AudioSampleFactory() );
   private AudioSampleData              _sampleBuffer;
   private int                          _bufferPos;
   private EnumSet<IMXSample.Flag>      _flags;
   /**
    * Starts at one, so whoever constructs the sample owns the first reference.
    */
   private AtomicInteger                _refCount = new AtomicInteger( 1 );

   public AudioSample( int usedLength )
   {
      // round up to the next power of two to select the pool bucket
      int maxSize = usedLength;
      // Rounds up to a power of two. For 3000: 2999 becomes 4095 after the shifts, then 4096. The
      // decrement keeps exact powers as they are, so 4096 stays 4096. A length of 0 gives 0, and
      // lengths above 2^30 overflow to Integer.MIN_VALUE.
      maxSize--;
      maxSize |= maxSize >> 1;
      maxSize |= maxSize >> 2;
      maxSize |= maxSize >> 4;
      maxSize |= maxSize >> 8;
      maxSize |= maxSize >> 16;
      maxSize++;

      _poolId       = maxSize;
      _sampleBuffer = _pool.borrowObject( _poolId );
      _usedLength   = usedLength;
   }

   public AudioSample( final byte[] buffer, final int usedLength )
   {
      this( usedLength );

      // Copies only the first usedLength bytes. The source must hold at least that many, or
      // arraycopy throws IndexOutOfBoundsException.
      System.arraycopy( buffer, 0, _sampleBuffer._buffer, 0, usedLength );
   }

   @Override
   public void setPosition( Time position )
   {
      this._position = position;
   }

   @Override
   public Time getPosition()
   {
      return _position;
   }

   @Override
   public void setDuration( Time duration )
   {
      this._duration = duration;
   }

   @Override
   public Time getDuration()
   {
      return _duration;
   }

   @Override
   public int getUsedLength()
   {
      return _usedLength;
   }

   @Override
   public byte[] getBuffer()
   {
      // The buffer is null once the sample has been disposed.
      if ( _sampleBuffer == null )
      {
         Debug.e( getClass().getSimpleName(), "buffer is null! " + this.hashCode() );
         return null;
      }

      return _sampleBuffer._buffer;
   }

   @Override
   public int getMaxLength()
   {
      // Reports the pooled capacity, not the used length.
      return _poolId;
   }

   @Override
   protected void finalize() throws Throwable
   {
      super.finalize();

      // Returns the array to the pool if the sample was never fully released. dispose does nothing
      // on a second call.
      dispose();
   }

   @Override
   public void setUsedLength( int length )
   {
      this._usedLength = length;
   }

   public int getBufferPos()
   {
      return _bufferPos;
   }

   public void setBufferPos( int pos )
   {
      _bufferPos = pos;
   }

   @Override
   public EnumSet<IMXSample.Flag> getFlags()
   {
      return _flags;
   }

   @Override
   public void setFlags( final EnumSet<Flag> flags )
   {
      _flags = flags;
   }

   @Override
   public int addRef()
   {
      int refCount = _refCount.incrementAndGet( );

      return refCount;
   }

   @Override
   public int release()
   {
      int refCount = _refCount.decrementAndGet( );

      // The test is <= 0 so that a release past zero still reaches dispose, which the null check
      // makes harmless.
      if ( refCount <= 0 )
      {
         dispose( );
      }

      return refCount;
   }

   private void dispose()
   {
      if ( _sampleBuffer != null )
      {
         // The array goes back under the same id, so only a sample of the same capacity can reuse
         // it.
         _pool.returnObject( _sampleBuffer, _poolId );
         _sampleBuffer = null;
      }
   }

   public static class AudioSampleData
   {
      public byte[] _buffer;

      public AudioSampleData( final int maxLength )
      {
         _buffer = new byte[maxLength];
      }
   }

   /**
    * The borrow and return hooks do nothing. create allocates an array whose length is the pool
    * id.
    */
   public static class AudioSampleFactory implements ObjectPoolWithBlockingQueue.ObjectPoolFactory<AudioSampleData>
   {
      @Override
      public void borrowObject( AudioSampleData object, int id )
      {

      }

      @Override
      public void returnObject( AudioSampleData object, int id )
      {

      }

      @Override
      public AudioSampleData create( final ObjectPoolWithBlockingQueue<AudioSampleData> pool, final int id )
      {
         return new AudioSampleData( id );
      }
   }
}
