/*
 * Describes one timed clip on a track: its timeline start, end and offsets, its source file and
 * media range, id, track, kind, audio flag and metadata.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

public interface IPlaylistEntry
{
	enum SpecialType
	{
		Unknown, Video, Audio, Bitmap, Title;

		/**
		 * Matches the ordinal against each constant in turn and returns Unknown for any index
		 * without a match, such as -1 or 5.
		 */
		public static SpecialType fromIndex(int entryType)
		{
			for (SpecialType type : values())
			{
				if (type.ordinal() == entryType)
					return type;
			}

			return SpecialType.Unknown;
		}
	}

	long getStartTime();

	long getEndTime();

	long getStartOffset();

	long getEndOffset();

	String getFileName();

	long getMediaDuration();

	long getMediaStartTime();
	
	long getMediaEndTime();

	int getId();
	
	int getTrackIndex();
	
	SpecialType getSpecialType();
	
	boolean hasAudio();
	
	MetaData getMetaData();	
}
