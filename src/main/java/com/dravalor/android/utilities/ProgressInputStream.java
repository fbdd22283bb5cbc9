/*
 * Wraps an input stream and counts the bytes that pass through it. Every read path and skip feed
 * one counter in onRead, which reports each new total to the listener along with the expected size
 * given at construction.
 */
package com.dravalor.android.utilities;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream that reports how many bytes have been read so far. Each read that returns data reports
 * the cumulative count, so the last report of a fully read stream of maxProgress bytes is exactly
 * maxProgress.
 */
public class ProgressInputStream extends FilterInputStream {

	public interface ProgressListener {
		void onProgress(long progress, long maxProgress);
	}

	private final long _maxProgress;
	private final ProgressListener _listener;
	private long _progress = 0;

	public ProgressInputStream(InputStream in, long maxProgress, ProgressListener listener) {
		super(in);
		_maxProgress = maxProgress;
		_listener = listener;
	}

	@Override
	public int read() throws IOException {
		final int b = super.read();
		if (b >= 0) {
			onRead(1);
		}
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		final int count = super.read(buffer, offset, length);
		onRead(count);
		return count;
	}

	@Override
	public long skip(long n) throws IOException {
		// Skipped bytes count as progress because they move the stream forward just as a read
		// does.
		final long count = super.skip(n);
		onRead(count);
		return count;
	}

	/**
	 * A count of -1 at end of stream, or 0, is dropped, so the listener only hears of growth.
	 * maxProgress is passed through unchecked, so a wrong size can give progress above it.
	 */
	private void onRead(long count) {
		if (count > 0) {
			_progress += count;
			if (_listener != null) {
				_listener.onProgress(_progress, _maxProgress);
			}
		}
	}
}
