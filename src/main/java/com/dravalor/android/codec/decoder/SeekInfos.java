/*
 * Carries one seek request together with its outcome. The target time, seek type and the precise
 * and run-after flags are fixed at construction. The sample time, the seeked position and the
 * audio-seeked flag are filled in through setters as the seek proceeds. The audio flag can only be
 * set, never cleared.
 */
package com.dravalor.android.codec.decoder;

public class SeekInfos {
	private long _seekTo;
	private int _seekType;
	private boolean _seekPrecise;
	private boolean _runAfterSeek;
	private long _seekSampleTime;
	private long _seekedPosition;
	private boolean _seekedToAudio;
	
	
	public SeekInfos(long seekToUs, int seekType, boolean precise, boolean runAfter) {
		// These defaults are overwritten for the four constructor inputs; only the sample time 0,
		// the seeked position -1 and the audio flag false remain.
		_seekTo = 0;
		_seekType = 0;
		_seekPrecise = false;
		_runAfterSeek = false;
		_seekSampleTime = 0;
		// -1 marks that no position has been set yet, which keeps it distinct from a seek to 0.
		_seekedPosition = -1;
		_seekedToAudio = false;
		
		_seekTo = seekToUs;
		_seekType = seekType;
		_seekPrecise = precise;
		_runAfterSeek = runAfter;
	}
	
	public long getSeekToTime() {
		return _seekTo;
	}
	
	public int getSeekType() {
		return _seekType;
	}
	
	public boolean isSeekPreciseEnabled() {
		return _seekPrecise;
	}
	
	public boolean isRunAfterSeekEnabled() {
		return _runAfterSeek;
	}
	
	
	public void setSeekSampleTime(long seekSampleTime) {
		_seekSampleTime = seekSampleTime;
	}
	
	public long getSeekSampleTime() {
		return _seekSampleTime;
	}
	
	public void setSeekedPosition(long lastSeekedPosition) {
		_seekedPosition = lastSeekedPosition;
	}
	
	public long getSeekedPosition() {
		return _seekedPosition;
	}
	
	public void setAudioSeeked() {
		_seekedToAudio = true;
	}
	
	public boolean isAudioSeeked() {
		return _seekedToAudio;
	}

	@Override
	public String toString() {
		return "SeekInfos [_seekTo=" + _seekTo + ", _seekType=" + _seekType
				+ ", _seekPrecise=" + _seekPrecise + ", _runAfterSeek="
				+ _runAfterSeek + ", _seekSampleTime=" + _seekSampleTime
				+ ", _seekedPosition=" + _seekedPosition + ", _seekedToAudio="
				+ _seekedToAudio + "]";
	}
}
