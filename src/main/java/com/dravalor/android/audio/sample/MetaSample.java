/*
 * Joins a run of child samples into one logical buffer. It holds a reference to each child it is
 * given. The used length is the sum of the children's lengths, and the duration is the sum of
 * their durations. getBuffer copies the children end to end into an AudioSample that is cached and
 * grown when needed. addSample tells the caller whether the total is still short of the minimum
 * length. flush drops the children, while dispose drops both the children and the cached buffer.
 */
package com.dravalor.android.audio.sample;

import com.dravalor.android.moviedroid.vimapp.interfaces.IDurationSample;
import com.dravalor.android.moviedroid.vimapp.interfaces.ISampleBuffer;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;

public class MetaSample implements IDurationSample, ISampleBuffer
{
   private ArrayList<IMXSample> _samples;
   private Time _position;
   private Time _duration;
   private AudioSample _sample;
   private EnumSet<IMXSample.Flag> _flags;
   private AtomicInteger _refCount = new AtomicInteger( 1 );
   private int _minBufferLength;

   /**
    * Position and duration start at zero. The minimum length is what addSample compares the total
    * against.
    */
   public MetaSample( final int minBufferLength )
   {
      _samples = new ArrayList<IMXSample>( );
      _position = new Time( 0L );
      _duration = new Time( 0L );

      _minBufferLength = minBufferLength;
   }

   /**
    * Returns true while the summed used length is still below the minimum. With a minimum of 8192,
    * adding two 4096-byte samples returns true and then false. Adding to an empty list resets
    * position and duration to zero first.
    */
   public boolean addSample( IMXSample sample )
   {
      if ( _samples.isEmpty( ))
      {
         _position.setPosition( 0L );
         _duration.setPosition( 0L );
      }

      _samples.add( sample );

      // The meta sample takes its own reference, so the caller still owns and must release its
      // reference to the added sample.
      sample.addRef();

      if ( sample instanceof IDurationSample )
      {
         Time duration = ((IDurationSample)sample).getDuration();

         // Children with no duration add nothing to the total.
         if ( duration != null )
         {
            // The value add returns is stored back as the running total.
            _duration = _duration.add( duration );
         }
      }

      return getUsedLength( ) < _minBufferLength;
   }

   @Override
   public void setPosition( Time position )
   {
      this._position = position;
   }

   @Override
   public Time getPosition( )
   {
      return _position;
   }

   /**
    * Recomputed on each call. Children that are not buffers count as zero.
    */
   @Override
   public int getUsedLength( )
   {
      int length = 0;

      for ( IMXSample sample : _samples )
      {
         if ( sample instanceof ISampleBuffer )
         {
            length += ((ISampleBuffer)sample).getUsedLength();
         }
      }

      return length;
   }

   /**
    * Ignored, because the length is always derived from the children.
    */
   @Override
   public void setUsedLength( int length )
   {

   }

   @Override
   public byte[] getBuffer( )
   {
      int offset = 0;

      int length = getUsedLength( );

      // The cached sample is reused when its used length covers the current total. Otherwise it is
      // released and replaced by one sized to the total.
      if ( _sample == null || _sample.getUsedLength() < length )
      {
         if ( _sample != null )
         {
            _sample.release();
         }

         _sample = new AudioSample( length );
      }

      for ( IMXSample sample : _samples )
      {
         if ( sample instanceof ISampleBuffer )
         {
            ISampleBuffer buffer = (ISampleBuffer)sample;

            // Each child is copied at the running offset. A 1000-byte child followed by a 500-byte
            // child puts the second at offset 1000.
            System.arraycopy( buffer.getBuffer( ), 0, _sample.getBuffer(), offset, buffer.getUsedLength() );

            offset += buffer.getUsedLength();
         }
      }

      return _sample != null ? _sample.getBuffer( ) : null;
   }

   @Override
   public void setDuration( Time duration )
   {
      this._duration = duration;
   }

   @Override
   public Time getDuration( )
   {
      return _duration;
   }

   /**
    * Releases the reference addSample took on each child and empties the list. The cached buffer
    * is kept.
    */
   public void flush()
   {
      for ( IMXSample sample : _samples )
      {
         sample.release();
      }

      _samples.clear();
   }

   @Override
   public int getMaxLength( )
   {
      // The same value as the summed used length.
      return getUsedLength( );
   }

   @Override
   protected void finalize( ) throws Throwable
   {
      super.finalize( );

      dispose();
   }

   @Override
   public EnumSet<Flag> getFlags( )
   {
      return _flags;
   }

   @Override
   public void setFlags( final EnumSet<Flag> flags )
   {
      _flags = flags;
   }

   @Override
   public int addRef( )
   {
      int refCount = _refCount.incrementAndGet( );

      return refCount;
   }

   @Override
   public int release( )
   {
      int refCount = _refCount.decrementAndGet( );

      if ( refCount <= 0 )
      {
         dispose( );
      }

      return refCount;
   }

   private void dispose()
   {
      // Children are released first, then the cached buffer, so all references this object holds
      // are given back.
      flush();

      if ( _sample != null )
      {
         _sample.release();
         _sample = null;
      }
   }
}
