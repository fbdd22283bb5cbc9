/*
 * Holds the state of one audio transition of a given AudioTransitionType: two input samples, a
 * position and a length. AudioTransitionCalculator reads the sources at slots 0 and 1 and the
 * position and length to mix them. create and begin do nothing, and end only clears the source
 * slots. Position and length are kept as raw longs taken from Time.getPosition and are wrapped in
 * a new Time on each read.
 */
package com.dravalor.android.audio.transition;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.entries.transitions.ITransitionType;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;

public class AudioTransition implements ITransition {
	/** Constants */
	private static final String TAG = AudioTransition.class.getSimpleName();
	private static final int SOURCE_COUNT = 2;
	
	/** Variables */
	private IMXSample[] _samples;
	private AudioTransitionType _type;
	private long _length;
	private long _position;
	
	
	public AudioTransition(AudioTransitionType type) {
		_type = type;
	}


	/** {@inheritDoc} */
	@Override
	public ITransitionType getID() {
		return _type;
	}

	/** {@inheritDoc} */
	@Override
	public int getNeededSourceCount() {
		return SOURCE_COUNT;
	}

	/** {@inheritDoc} */
	@Override
	public void addSource(int idx, IMXSample source) {
		// The two-slot array is built lazily on the first addSource, so getUsedSource returns null
		// for every index until a source is added.
		if(_samples == null)
			_samples = new IMXSample[SOURCE_COUNT];
		
		// An index outside 0..1 throws ArrayIndexOutOfBoundsException, which is caught and
		// printed, so that source is dropped and the caller is not told.
		try {
			_samples[idx] = source;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void create() { }

	/** {@inheritDoc} */
	@Override
	public void begin() { }

	/** {@inheritDoc} */
	@Override
	public IMXSample getUsedSource(int idx) {
		IMXSample sample = null;
		
		if(_samples != null) {
			try {
				sample = _samples[idx];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return sample;
	}

	/** {@inheritDoc} */
	@Override
	public void end() {
		// The slots are nulled but the array is kept, so sources can be added again after end.
		if(_samples != null) {
			for(int i = 0; i < _samples.length; i++)
				_samples[i] = null;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		Debug.d(TAG, "finalizing " + TAG);
		super.finalize();
	}

	/** {@inheritDoc} */
	@Override
	public void setPosition(Time position) {
		_position = position.getPosition();
	}

	/** {@inheritDoc} */
	@Override
	public Time getPosition() {
		return new Time(_position);
	}

	/** {@inheritDoc} */
	@Override
	public void setLength(Time length) {
		_length = length.getPosition();
	}

	/** {@inheritDoc} */
	@Override
	public Time getLength() {
		return new Time(_length);
	}
}
