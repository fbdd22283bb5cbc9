/*
 * Renders a tree of mix-list entries into one audio sample by recursing from the root down to the
 * leaves. A leaf yields its own result sample, or a silent buffer if it has none, and then passes
 * through each of its audio effects in turn. An inner node first renders its children. It then
 * either feeds them to its transition or mixes them in native code into a buffer as long as the
 * shortest child. The sample format given to the constructor is used only to turn byte lengths
 * into durations.
 */
package com.dravalor.android.audio.render;

import com.dravalor.android.audio.sample.AudioSample;
import com.dravalor.android.audio.transition.AudioTransitionCalculator;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.effects.audio.AudioEffectCalculator;
import com.dravalor.android.moviedroid.vimapp.effects.audio.AudioEffectType;
import com.dravalor.android.moviedroid.vimapp.interfaces.IDurationSample;
import com.dravalor.android.moviedroid.vimapp.interfaces.ISampleBuffer;
import com.dravalor.android.renderengine.interfaces.IRenderEngine;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;
import com.dravalor.android.vimapp.audio.AudioConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class AudioRenderEngine implements IRenderEngine
{
   private static final String TAG = AudioRenderEngine.class.getSimpleName( );

   /**
    * These format values are read only by AudioConfig.calcNanosFromBufSize, to turn byte counts
    * into durations.
    */
   private int _sampleRate;
   private int _bitsPerSample;
   private int _channelCount;

   public AudioRenderEngine( final int sampleRate, final int bitsPerSample, final int channelCount )
   {
      this._sampleRate    = sampleRate;
      this._bitsPerSample = bitsPerSample;
      this._channelCount  = channelCount;
   }

   @Override
   public void create()
   {

   }

   @Override
   public IMXSample render( final IMixListEntry config )
   {
      IMXSample sample = _render( config );

      // Only a result that is both a buffer and a duration sample gets its duration recomputed
      // from its used length. Any other result is returned unchanged.
      if ( sample instanceof ISampleBuffer )
      {
         int usedLength = ((ISampleBuffer)sample).getUsedLength();

         if ( sample instanceof IDurationSample )
         {
            ((IDurationSample)sample).setDuration( new Time( AudioConfig.calcNanosFromBufSize( usedLength, _sampleRate, _bitsPerSample, _channelCount )));
         }
      }

      return sample;
   }

   @Override
   public void dispose()
   {

   }

   /**
    * Renders depth first. A null entry logs an error and yields null, and the parent then skips
    * that child.
    */
   private IMXSample _render( final IMixListEntry entry )
   {
      IMXSample sample = null;

      if ( entry != null )
      {
         int size = entry.getMixListSize();

         if ( size > 0 )
         {
            // Children that render to null are left out, so the list can hold fewer than size
            // samples. If every child is null, mixSamples gets an empty list and returns a silent
            // buffer of the default size.
            ArrayList<IMXSample> samples = new ArrayList<IMXSample>( size );

            for ( int i = 0; i < size; ++i )
            {
               sample = _render( entry.getMixListEntry( i ));

               if ( sample != null )
               {
                  samples.add( sample );
               }
            }

            ITransition trans = entry.getTransition();

            if ( trans != null )
            {
               sample = renderTransition( entry, samples, trans );
            }
            else
            {
               sample = mixSamples( samples );
            }
         }
         else
         {
            // Leaf case: the entry supplies a ready sample, and only audio effects are applied to
            // it.
            sample = entry.getResultSample();

            if ( sample == null )
            {
               // no result sample: fall back to a silent buffer
               AudioSample outSample = new AudioSample( AudioConfig.getInstance().getDefaultAudioBufSize() );
               Arrays.fill( outSample.getBuffer(), (byte)0 );
               // Unlike the transition padding buffer, this silent fallback is given a duration
               // derived from the default buffer size.
               outSample.setDuration( new Time( AudioConfig.calcNanosFromBufSize( AudioConfig.getInstance().getDefaultAudioBufSize(), _sampleRate, _bitsPerSample, _channelCount )));

               sample = outSample;
            }

            // Effects run in list order, and each one's output becomes the next one's input. Null
            // effects and effects whose ID is not an AudioEffectType are skipped.
            for ( int i = 0; i < entry.getEffectListSize(); ++i )
            {
               IEffect effect = entry.getEffect( i );

               if ( effect != null && effect.getID() instanceof AudioEffectType )
               {
                  sample = AudioEffectCalculator.calc( effect, sample );
               }
            }
         }
      }
      else
      {
         Debug.e( TAG, "mix list entry is null" );
      }

      return sample;
   }

   /**
    * Loads the rendered children into the transition as sources, then runs it. When a direction is
    * set and exactly one source is missing, silence fills the gap. For example, with two sources
    * needed and one child, IN gives silence at slot 0 and the child at slot 1, and OUT gives the
    * reverse. If the child count equals the needed count, the children go in by index. In any
    * other case no sources are added before the transition runs.
    */
   private IMXSample renderTransition( final IMixListEntry entry,
                                       ArrayList<IMXSample> samples, final ITransition trans )
   {
      IMixListEntry.TransitionDirection dir = entry.getTransitionDirection();

      if ( dir != null && trans.getNeededSourceCount() - samples.size() == 1 && samples.size() >= 1 )
      {
         AudioSample outSample = new AudioSample( AudioConfig.getInstance().getDefaultAudioBufSize() );
         Arrays.fill( outSample.getBuffer(), (byte)0 );

         switch ( dir )
         {
            case IN:
            {
               trans.addSource( 0, outSample );
               trans.addSource( 1, samples.get( 0 ));
               break;
            }
            case OUT:
            {
               trans.addSource( 1, outSample );
               trans.addSource( 0, samples.get( 0 ));
               break;
            }
         }
      }
      else if ( trans.getNeededSourceCount() == samples.size() )
      {
         for ( int i = 0; i < samples.size(); ++i )
         {
            trans.addSource( i, samples.get( i ));
         }
      }

      // The transition is created and begun before AudioTransitionCalculator.calc reads it, and
      // ended afterwards.
      trans.create();
      trans.begin();

      IMXSample sample = AudioTransitionCalculator.calc( trans );

      trans.end();

      return sample;
   }

   /**
    * Mixes children into one zero-filled buffer whose length is the shortest used length among the
    * buffer children. For example, children of 4096 and 2048 bytes give 2048 bytes, and the longer
    * child's tail is dropped. If no child is a buffer, the default buffer size is used instead.
    */
   private IMXSample mixSamples( ArrayList<IMXSample> samples )
   {
      int minLen = Integer.MAX_VALUE;

      for ( IMXSample sample : samples )
      {
         if ( sample instanceof ISampleBuffer )
         {
            minLen = Math.min( ((ISampleBuffer)sample).getUsedLength(), minLen );
         }
      }

      if ( minLen == Integer.MAX_VALUE )
      {
         minLen = AudioConfig.getInstance().getDefaultAudioBufSize();
      }

      AudioSample outSample = new AudioSample( minLen );
      // The buffer starts as silence so that each child is mixed on top of zeros.
      Arrays.fill( outSample.getBuffer(), (byte)0 );
      outSample.setDuration( new Time( AudioConfig.calcNanosFromBufSize( minLen, _sampleRate, _bitsPerSample, _channelCount )));

      for ( IMXSample sample: samples )
      {
         if ( sample instanceof ISampleBuffer )
         {
            // The native call is given half the byte length, for example 1024 for a 2048-byte mix.
            nativeMixSamples( outSample.getBuffer(), ((ISampleBuffer)sample).getBuffer(), minLen / 2 );
         }

         // Every child is released here, buffer or not, so the reference this engine's caller got
         // from rendering ends with the mix.
         sample.release();
      }

      return outSample;
   }

   /**
    * The body is supplied by a loaded native library, as with any Java native method.
    */
   private native void nativeMixSamples( byte[] dst, byte[] src, int len );
}
