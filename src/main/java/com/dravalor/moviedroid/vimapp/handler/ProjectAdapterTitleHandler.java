/*
 * Keeps the title entries of track 3 aligned with the track-0 entries they lie over when the
 * timeline is edited. Before an edit, addRelationsVideoTitle snapshots which title lies inside
 * which track-0 entry and queues that snapshot under the action type. After the edit, the matching
 * handle method takes the oldest queued snapshot of that type. It then moves or trims each title
 * so that it spans from the end of the preceding track-0 entry to the start of the following one.
 * The snapshot holds the live entry objects, so their times are read after the edit, and all
 * moving and trimming goes through ProjectAdapter.
 */
package com.dravalor.moviedroid.vimapp.handler;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.moviedroid.vimapp.ArrangementHelper;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ProjectAdapterTitleHandler {
	private final static String TAG = ProjectAdapterTitleHandler.class.getSimpleName();
	private final static boolean VERBOSE = false;

	public enum ActionType {
		CREATE, MOVE, TRIM, REMOVE, SPLIT, ADD_TRANSITION, REMOVE_TRANSITION, MODIFY_TRANSITION
	};

	/**
	 * Lazily created single instance; _id is the counter that numbers queued snapshots and is
	 * reset to 0 whenever a new instance is made.
	 */
	private static ProjectAdapterTitleHandler _handler = null;
	private static long _id = 0;

	/**
	 * Queue of pending snapshots in the order they were added; each handle method removes the
	 * first one of its own action type, so snapshots of one type are consumed first in, first out.
	 */
	private ArrayList<IndexedArrayList<VideoTitleRelation>> _relations = new ArrayList<IndexedArrayList<VideoTitleRelation>>();
	/**
	 * When false, addRelationsVideoTitle queues nothing and returns -1, so the next handle call
	 * only finds snapshots queued earlier.
	 */
	private boolean _active = true;

	private ProjectAdapterTitleHandler() {
	}

	public static ProjectAdapterTitleHandler getInstance() {
		if (null == _handler) {
			_handler = new ProjectAdapterTitleHandler();
			_id = 0;
		}
		return _handler;
	}

	public void setActive(boolean active) {
		_active = active;
	}

	/**
	 * Linear scan; returns null when no snapshot of the type is queued, which every handle method
	 * treats as nothing to do.
	 */
	public IndexedArrayList<VideoTitleRelation> removeFirstRelation(ActionType type) {
		IndexedArrayList<VideoTitleRelation> relation = null;
		for (int i = 0; i < _relations.size(); i++) {
			if (_relations.get(i).getActionType().equals(type)) {
				relation = _relations.remove(i);
				break;
			}
		}
		return relation;
	}

	/**
	 * -1 is the id addRelationsVideoTitle returns when inactive, so it is rejected without a scan;
	 * an unknown id also yields null.
	 */
	public IndexedArrayList<VideoTitleRelation> removeRelation(long id) {
		if (id == -1)
			return null;
		else {
			if (!_relations.isEmpty()) {
				for (int i = 0; i < _relations.size(); i++) {
					if (_relations.get(i).getID() == id)
						return _relations.remove(i);
				}
			}
		}
		return null;
	}

	public void clear() {
		if (null != _relations) {
			_relations.clear();
		}
	}

	/**
	 * Only empties the queue; the instance and the id counter stay, so later ids keep increasing.
	 */
	public void destroy() {
		if (null != _handler) {
			_handler.clear();
		}
	}

	/**
	 * Orders relations by the start time of their track-0 entry, earliest first.
	 */
	public class RelationsComparator implements Comparator<VideoTitleRelation> {
		@Override
		public int compare(VideoTitleRelation arg0, VideoTitleRelation arg1) {
			long diff = arg0.getVideoPle().getStartTime() - arg1.getVideoPle().getStartTime();
			// The long difference is reduced to its sign rather than cast to int, since a cast
			// keeps only the low 32 bits: a difference of 4294967296 would compare as 0.
			return (diff < 0) ? -1 : (diff > 0) ? 1 : 0;
		}
	}

	/**
	 * Fits each attached title between its neighbours in list order: the new start is the end of
	 * the previous relation's entry (or 0 for the first), and the new end is the start of the next
	 * relation's entry (or the entry's own end for the last). A border that already matches is
	 * left alone, marked by -1. The neighbours are the adjacent entries only when the list is
	 * sorted by start time.
	 */
	private void trimTitleToMedias(IArrangement arrangement,
			IndexedArrayList<VideoTitleRelation> relations) {
		IPlaylistEntry prevVideo = null;
		for (int i = 0; i < relations.size(); i++) {
			IPlaylistEntry nextVideo = null;
			if (i + 1 < relations.size()) {
				VideoTitleRelation videoTitleRelation = relations.get(i + 1);
				nextVideo = videoTitleRelation.getVideoPle();
			}
			VideoTitleRelation videoTitleRelation = relations.get(i);
			IPlaylistEntry video = videoTitleRelation.getVideoPle();
			if (videoTitleRelation.hasTitle()) {
				IPlaylistEntry title = videoTitleRelation.getTitlePle();
				long titleStartTime = -1;
				if (prevVideo != null && prevVideo.getEndTime() != title.getStartTime()) {
					titleStartTime = prevVideo.getEndTime();
				} else if (prevVideo == null && 0 != title.getStartTime()) {
					// the first title belongs to the start of the timeline
					titleStartTime = 0;
				}
				long titleEndTime = -1;
				if (nextVideo != null && nextVideo.getStartTime() != title.getEndTime()) {
					titleEndTime = nextVideo.getStartTime();
				} else if (nextVideo == null && video.getEndTime() != title.getEndTime()) {
					titleEndTime = video.getEndTime();
				}
				// both borders change: trim in an order that keeps the title valid in between
				if (titleEndTime != -1 && titleStartTime != -1) {
					// Trimming the start past the current end first would leave the start after
					// the end. For a title at 1000–2000 refitted to 2500–4000, 2500 >= 2000, so
					// the end goes to 4000 first (1000–4000), then the start to 2500. For
					// 3000–4000 refitted to 1000–2000, 1000 < 4000, so the start goes first
					// (1000–4000), then the end to 2000.
					if (titleStartTime >= title.getEndTime()) {
						// trim at the end first
						Debug.d(TAG, "| Do trim PlaylistEntry " + title.getId() + " at the end from "
								+ title.getEndTime() + " to " + titleEndTime + "!");
						ProjectAdapter.getInstance().trimPlaylistEntry(arrangement, title, false, titleEndTime,
								true);
						// and then at the beginning
						Debug.d(TAG, "| Do trim PlaylistEntry " + title.getId() + " at the start from "
								+ title.getStartTime() + " to " + titleStartTime + "!");
						ProjectAdapter.getInstance().trimPlaylistEntry(arrangement, title, false, titleStartTime,
								false);
					} else {
						// trim at the beginning first
						Debug.d(TAG, "| Do trim PlaylistEntry " + title.getId() + " at the start from "
								+ title.getStartTime() + " to " + titleStartTime + "!");
						ProjectAdapter.getInstance().trimPlaylistEntry(arrangement, title, false, titleStartTime,
								false);
						// and then at the end
						Debug.d(TAG, "| Do trim PlaylistEntry " + title.getId() + " at the end from " + title.getEndTime()
								+ " to " + titleEndTime + "!");
						ProjectAdapter.getInstance().trimPlaylistEntry(arrangement, title, false, titleEndTime,
								true);
					}
				} else {
					// we only have to trim the title at its start or its end
					if (titleStartTime != -1) {
						Debug.d(TAG, "| Do trim PlaylistEntry " + title.getId() + " at the start from "
								+ title.getStartTime() + " to " + titleStartTime + "!");
						ProjectAdapter.getInstance().trimPlaylistEntry(arrangement, title, false, titleStartTime,
								false);
					}
					if (titleEndTime != -1) {
						Debug.d(TAG, "| Do trim PlaylistEntry " + title.getId() + " at the end from "
								+ title.getEndTime() + " to " + titleEndTime + "!");
						ProjectAdapter.getInstance().trimPlaylistEntry(arrangement, title, false, titleEndTime,
								true);
					}
				}
			}
			// prevVideo advances for every relation, titled or not, so an untitled entry still
			// bounds the title of the next one.
			prevVideo = video;
		}
	}

	/**
	 * Snapshot step that runs before the edit. The returned id can be passed to removeRelation,
	 * and -1 means nothing was queued. Each track-0 entry gets one relation, holding a title that
	 * lies fully inside it, or null. extraInfos is kept as the snapshot's extras; for a title
	 * removal, handleRemovePlaylistEntry reads [0] as the entry to remove and [1] as a Boolean.
	 */
	public long addRelationsVideoTitle(IArrangement arrangement, ActionType action, int trackID,
			Object[] extraInfos) {
		if (!_active)
			return -1;
		IndexedArrayList<VideoTitleRelation> videoTitleRelations = null;
		// A REMOVE whose first extra is an earlier snapshot reuses its relations instead of
		// reading the arrangement again; the copy is marked usable and gets the title flag if any
		// copied relation has a title.
		if (action.equals(ActionType.REMOVE) && null != extraInfos && extraInfos[0] instanceof IndexedArrayList) {
			videoTitleRelations = (IndexedArrayList<VideoTitleRelation>) extraInfos[0];
		}
		IndexedArrayList<VideoTitleRelation> relations;
		if (null != videoTitleRelations) {
			relations = new IndexedArrayList<ProjectAdapterTitleHandler.VideoTitleRelation>(_id++, action, true,
					extraInfos);
			for (int i = 0; i < videoTitleRelations.size(); i++) {
				relations.add(videoTitleRelations.get(i));
				if (videoTitleRelations.get(i).hasTitle())
					relations.setHasTitle();
			}
		} else {
			Collection<WeakReference<IPlaylistEntry>> videos = arrangement.getPlaylistEntries(0);
			Collection<WeakReference<IPlaylistEntry>> titles = arrangement.getPlaylistEntries(3);
			// only actions on the video track, or create/remove on the title track, are checked
			boolean use;
			// Only edits on track 0, or a CREATE or REMOVE on track 3, can shift titles. Other
			// edits still queue an empty, unusable snapshot, so the matching handle call consumes
			// it and does nothing.
			if (!(trackID == 0 || (trackID == 3 && (action.equals(ActionType.CREATE) || action
					.equals(ActionType.REMOVE)))))
				use = false;
			else
				use = true;
			relations = new IndexedArrayList<ProjectAdapterTitleHandler.VideoTitleRelation>(_id++, action, use,
					extraInfos);
			Debug.d(TAG, "Add action " + action + " on track " + trackID + " !");
			if (use) {
				Iterator<WeakReference<IPlaylistEntry>> iter = videos.iterator();
				while (iter.hasNext()) {
					WeakReference<IPlaylistEntry> videoRef = iter.next();
					IPlaylistEntry video = videoRef.get();
					boolean found = false;
					Iterator<WeakReference<IPlaylistEntry>> iter2 = titles.iterator();
					while (iter2.hasNext()) {
						WeakReference<IPlaylistEntry> titleRef = iter2.next();
						IPlaylistEntry title = titleRef.get();
						// A title belongs to an entry when both its start and its end minus one
						// pass ArrangementHelper.isPleInTime for that entry; for a title at
						// 0–5000, the values 0 and 4999 are tested.
						if (ArrangementHelper.isPleInTime(title.getStartTime(), video) && 
								ArrangementHelper.isPleInTime(title.getEndTime() - 1, video)) {
							relations.add(new VideoTitleRelation(video, title));
							if (!relations.hasTitle()) relations.setHasTitle();
							found = true;
							// Only the first title found inside the entry is recorded; any further
							// titles inside it are not tracked.
							break;
						}
					}
					// Entries without a title still get a relation so they keep their place as
					// neighbours during refitting.
					if (!found)
						relations.add(new VideoTitleRelation(video, null));
				}
			}
		}
		// Every call past the inactive check queues a snapshot, even an empty one, so each edit is
		// paired with exactly one handle call.
		_relations.add(relations);
		debugPles(arrangement);
		return relations.getID();
	}

	/**
	 * Same containment test as the snapshot; returns the first title inside media, or null if none
	 * is.
	 */
	public IPlaylistEntry getTitleToMedia(IArrangement arrangement, IPlaylistEntry media) {
		Collection<WeakReference<IPlaylistEntry>> titles = arrangement.getPlaylistEntries(3);
		Iterator<WeakReference<IPlaylistEntry>> iter2 = titles.iterator();
		while (iter2.hasNext()) {
			WeakReference<IPlaylistEntry> titleRef = iter2.next();
			IPlaylistEntry title = titleRef.get();
			if (ArrangementHelper.isPleInTime(title.getStartTime(), media) && 
					ArrangementHelper.isPleInTime(title.getEndTime() - 1, media)) {
				return title;
			}
		}
		return null;
	}

	/**
	 * Consumes the oldest REMOVE snapshot. A removed track-0 entry loses its relation, so it no
	 * longer acts as a neighbour when the remaining titles are refitted. A removed title is
	 * cleared from its relation, so it is not trimmed. After refitting, a title removal is carried
	 * out through ProjectAdapter, with the snapshot passed along.
	 */
	public void handleRemovePlaylistEntry(IArrangement arrangement, IPlaylistEntry ple) {
		IndexedArrayList<VideoTitleRelation> videoTitleRelations = getInstance().removeFirstRelation(ActionType.REMOVE);
		debugRelations(arrangement, videoTitleRelations);
		if (videoTitleRelations != null && videoTitleRelations.getUse() && videoTitleRelations.hasTitle()) {
			Debug.d(TAG, "Titles may be affected by remove action -> do check!");
			if (ple.getTrackIndex() == 0) {
				for (int i = 0; i < videoTitleRelations.size(); i++) {
					VideoTitleRelation videoTitleRelation = videoTitleRelations.get(i);
					// Entries are matched by id and only the first match is dropped.
					if (videoTitleRelation.getVideoPle().getId() == ple.getId()) {
						videoTitleRelations.remove(i);
						break;
					}
				}
			} else if (ple.getTrackIndex() == 3) {
				for (int i = 0; i < videoTitleRelations.size(); i++) {
					VideoTitleRelation videoTitleRelation = videoTitleRelations.get(i);
					if (videoTitleRelation.getTitlePle() != null &&
							videoTitleRelation.getTitlePle().getId() == ple.getId()) {
						videoTitleRelation.removeTitlePle();
						break;
					}
				}
			}
			trimTitleToMedias(arrangement, videoTitleRelations);
			if (ple.getTrackIndex() == 3) {
				Object[] extras = videoTitleRelations.getExtras();
				if (extras != null) {
					// extras[0] is the entry to remove and extras[1] the Boolean gap-closing flag,
					// as given to addRelationsVideoTitle; this call removes the title only after
					// the other titles are refitted.
					IPlaylistEntry pleToRemove = (IPlaylistEntry) extras[0];
					boolean closeGaps = ((Boolean) extras[1]).booleanValue();
					ProjectAdapter.getInstance().removePlaylistEntryAsyncWithoutTitleCheck(arrangement, pleToRemove,
							closeGaps, videoTitleRelations);
				}
			}
		} else {
			Debug.d(TAG, "Titles not affected by remove action -> do nothing!");
		}
		debugPles(arrangement);
	}

	/**
	 * Sorting comes first because the move may change the order of track-0 entries. Titles are
	 * then moved to their new slot before the trim, so trimming starts from the right position.
	 */
	public void handleMovePlaylistEntry(IArrangement arrangement) {
		IndexedArrayList<VideoTitleRelation> videoTitleRelations = getInstance().removeFirstRelation(ActionType.MOVE);
		debugRelations(arrangement, videoTitleRelations);
		if (videoTitleRelations != null && videoTitleRelations.getUse() && videoTitleRelations.hasTitle()) {
			Debug.d(TAG, "Titles may be affected by move action -> do check!");
			Collections.sort(videoTitleRelations, new RelationsComparator());
			moveTitleToMedias(arrangement, videoTitleRelations);
			trimTitleToMedias(arrangement, videoTitleRelations);
		} else {
			Debug.d(TAG, "Titles not affected by move action -> do nothing!");
		}
		debugPles(arrangement);
	}

	/**
	 * Moves each title so it starts at the end of the previous entry, or at 0 for the first. Only
	 * the start is set here; trimTitleToMedias fixes the end afterwards.
	 */
	private void moveTitleToMedias(IArrangement arrangement,
			IndexedArrayList<VideoTitleRelation> relations) {
		IPlaylistEntry prevVideo = null;
		for (int i = 0; i < relations.size(); i++) {
			VideoTitleRelation videoTitleRelation = relations.get(i);
			IPlaylistEntry video = videoTitleRelation.getVideoPle();
			if (videoTitleRelation.hasTitle()) {
				IPlaylistEntry title = videoTitleRelation.getTitlePle();
				long titleStartTime = -1;
				if (prevVideo != null && prevVideo.getEndTime() != title.getStartTime()) {
					titleStartTime = prevVideo.getEndTime();
				} else if (prevVideo == null && 0 != title.getStartTime()) {
					// the first title belongs to the start of the timeline
					titleStartTime = 0;
				}
				if (titleStartTime != -1) {
					ProjectAdapter.getInstance().movePlaylistEntry(arrangement, title, false, titleStartTime);
				}
			}
			prevVideo = video;
		}
	}

	/**
	 * For a new track-0 entry, adds it as an untitled relation, re-sorts, and refits the existing
	 * titles around it. For a new title on track 3 no existing title is needed. The title is
	 * trimmed asynchronously to the slot of the entry that starts exactly where it starts, end
	 * before start. If no entry starts there, nothing is trimmed.
	 */
	public void handleCreatePlaylistEntry(IArrangement arrangement, IPlaylistEntry ple) {
	IndexedArrayList<VideoTitleRelation> videoTitleRelations = getInstance().removeFirstRelation(ActionType.CREATE);
	debugRelations(arrangement, videoTitleRelations);
	if (videoTitleRelations != null && videoTitleRelations.getUse()) {
		Debug.d(TAG, "Titles may be affected by create action -> do check!");
		if (ple.getTrackIndex() == 0 && videoTitleRelations.hasTitle()) {
			videoTitleRelations.add(new VideoTitleRelation(ple, null));
			Collections.sort(videoTitleRelations, new RelationsComparator());
			trimTitleToMedias(arrangement, videoTitleRelations);
		} else
			if (ple.getTrackIndex() == 3) {
			IPlaylistEntry prevVideo = null;
			for (int i = 0; i < videoTitleRelations.size(); i++) {
				IPlaylistEntry nextVideo = null;
				if (i + 1 < videoTitleRelations.size()) {
					VideoTitleRelation videoTitleRelation = videoTitleRelations.get(i + 1);
					nextVideo = videoTitleRelation.getVideoPle();
				}
				VideoTitleRelation videoTitleRelation = videoTitleRelations.get(i);
				IPlaylistEntry video = videoTitleRelation.getVideoPle();
				// Matching is by exact start time, over the snapshot in its stored order, which is
				// not re-sorted here.
				if (video.getStartTime() == ple.getStartTime()) {
					// fit the new title to the video it starts with
						if (nextVideo != null && nextVideo.getStartTime() != ple.getEndTime()) {
						// trim at the end first
						Debug.d(TAG, "Do trim PlaylistEntry at the end!");
						ProjectAdapter.getInstance().trimPlaylistEntryAsync(arrangement, ple, false, nextVideo.getStartTime(), true);
					} else if (nextVideo == null && video.getEndTime() != ple.getEndTime()) {
						// trim at the end first
						Debug.d(TAG, "Do trim PlaylistEntry at the end!");
						ProjectAdapter.getInstance().trimPlaylistEntryAsync(arrangement, ple, false, video.getEndTime(), true);
					}
					if (prevVideo != null && prevVideo.getEndTime() != ple.getStartTime()) {
						// and then at the beginning
						Debug.d(TAG, "Do trim PlaylistEntry at the start!");
						ProjectAdapter.getInstance().trimPlaylistEntryAsync(arrangement, ple, false,
								prevVideo.getEndTime(), false);
					} else if (prevVideo == null && 0 != ple.getStartTime()) {
						Debug.d(TAG, "Do trim PlaylistEntry at the start!");
						ProjectAdapter.getInstance().trimPlaylistEntryAsync(arrangement, ple, false, 0, false);
					}
					// Only the first entry with this start time is used.
					break;
				}
				prevVideo = video;
			}
		}
	} else {
		Debug.d(TAG, "Titles not affected by create action -> do nothing!");
	}
	debugPles(arrangement);
}

	/**
	 * Trim and transition handlers only refit titles; the snapshot already holds the entries,
	 * whose new times are read now.
	 */
	public void handleTrimPlaylistEntry(IArrangement arrangement, IPlaylistEntry ple) {
		IndexedArrayList<VideoTitleRelation> videoTitleRelations = getInstance().removeFirstRelation(ActionType.TRIM);
		debugRelations(arrangement, videoTitleRelations);
		if (videoTitleRelations != null && videoTitleRelations.getUse() && videoTitleRelations.hasTitle()) {
			Debug.d(TAG, "Titles may be affected by trim action -> do check!");
			trimTitleToMedias(arrangement, videoTitleRelations);
		} else {
			Debug.d(TAG, "Titles not affected by trim action -> do nothing!");
		}
		debugPles(arrangement);
	}

	public void handleSplitPlaylistEntry(IArrangement arrangement, IPlaylistEntry pleOld, IPlaylistEntry pleNew) {
		IndexedArrayList<VideoTitleRelation> videoTitleRelations = getInstance().removeFirstRelation(ActionType.SPLIT);
		debugRelations(arrangement, videoTitleRelations);
		if (videoTitleRelations != null && videoTitleRelations.getUse() && videoTitleRelations.hasTitle()) {
			Debug.d(TAG, "Titles may be affected by split action -> do check!");
			// Adding pleNew as an untitled relation makes it a neighbour once sorted, so a title
			// on the split entry is cut back to where its next neighbour starts.
			videoTitleRelations.add(new VideoTitleRelation(pleNew, null));
			Collections.sort(videoTitleRelations, new RelationsComparator());
			trimTitleToMedias(arrangement, videoTitleRelations);
		} else {
			Debug.d(TAG, "Titles not affected by split action -> do nothing!");
		}
		debugPles(arrangement);
	}

	public void handleAddTransition(IArrangement arrangement, IPlaylistEntry leftSidePle,
			IPlaylistEntry rightSidePle) {
		IndexedArrayList<VideoTitleRelation> videoTitleRelations = getInstance().removeFirstRelation(ActionType.ADD_TRANSITION);
		debugRelations(arrangement, videoTitleRelations);
		if (videoTitleRelations != null && videoTitleRelations.getUse() && videoTitleRelations.hasTitle()) {
			Debug.d(TAG, "Titles may be affected by add transition action -> do check!");
			trimTitleToMedias(arrangement, videoTitleRelations);
		} else {
			Debug.d(TAG, "Titles not affected by add transition action -> do nothing!");
		}
		debugPles(arrangement);
	}

	public void handleRemoveTransition(IArrangement arrangement, IPlaylistEntry leftSidePle,
			IPlaylistEntry rightSidePle) {
		IndexedArrayList<VideoTitleRelation> videoTitleRelations = getInstance().removeFirstRelation(ActionType.REMOVE_TRANSITION);
		debugRelations(arrangement, videoTitleRelations);
		if (videoTitleRelations != null && videoTitleRelations.getUse() && videoTitleRelations.hasTitle()) {
			Debug.d(TAG, "Titles may be affected by remove transition action -> do check!");
			trimTitleToMedias(arrangement, videoTitleRelations);
		} else {
			Debug.d(TAG, "Titles not affected by remove transition action -> do nothing!");
		}
		debugPles(arrangement);
	}

	public void handleModifyTransition(IArrangement arrangement, IPlaylistEntry ple, long length,
			boolean isFadeIn) {
		IndexedArrayList<VideoTitleRelation> videoTitleRelations = getInstance().removeFirstRelation(ActionType.MODIFY_TRANSITION);
		debugRelations(arrangement, videoTitleRelations);
		if (videoTitleRelations != null && videoTitleRelations.getUse() && videoTitleRelations.hasTitle()) {
			Debug.d(TAG, "Titles may be affected by modify transition action -> do check!");
			trimTitleToMedias(arrangement, videoTitleRelations);
		} else {
			Debug.d(TAG, "Titles not affected by modify transition action -> do nothing!");
		}
		debugPles(arrangement);
	}

	private void debugRelations(IArrangement arrangement, IndexedArrayList<VideoTitleRelation> videoTitleRelations) {
	}

	private void debugPles(IArrangement arrangement) {
	}

	/**
	 * Snapshot list: an ArrayList of relations tagged with its queue id, action type, usable flag,
	 * caller extras and a title flag. As an inner class, each instance belongs to a handler
	 * instance.
	 */
	public class IndexedArrayList<T> extends ArrayList<T> {
		private static final long serialVersionUID = -649150933698454400L;
		private long _id = 0;
		private ActionType _type = null;
		private boolean _use = false;
		private Object[] _extras = null;
		private boolean _hasTitle = false;

		public IndexedArrayList(int capacity, long id, ActionType type, boolean use, Object[] extras ) {
			super(capacity);
			_id = id;
			_type = type;
			_use = use;
			_extras = extras;
		}
		
		public IndexedArrayList(long id, ActionType type, boolean use, Object[] extras ) {
			super();
			_id = id;
			_type = type;
			_use = use;
			_extras = extras;
		}

		public long getID() {
			return _id;
		}
		
		public ActionType getActionType() {
			return _type;
		}
		
		public boolean getUse() {
			return _use;
		}

		public Object[] getExtras() {
			return _extras;
		}
		
		/**
		 * The title flag only ever becomes true; clearing a relation's title does not reset it, so
		 * a snapshot stays flagged after its last title is cleared.
		 */
		public void setHasTitle() {
			_hasTitle = true;
		}

		public boolean hasTitle() {
			return _hasTitle;
		}
		
		@Override
		public String toString() {
			return "IndexedArrayList [id=" + _id + ", type=" + _type + ", use=" + _use + ", extras="
					+ Arrays.toString(_extras) + ", hasTitle=" + _hasTitle + ", entries= " + super.toString() + "]";
		}
	}

	/**
	 * One track-0 entry paired with the title inside it at snapshot time, or null; hasTitle
	 * follows whether a title is set.
	 */
	public class VideoTitleRelation {
		private IPlaylistEntry _video = null;
		private IPlaylistEntry _title = null;
		private boolean _hasTitle = false;

		public VideoTitleRelation(IPlaylistEntry video, IPlaylistEntry title) {
			_video = video;
			_title = title;
			if (_title != null) {
				_hasTitle = true;
			}
		}

		public IPlaylistEntry getTitlePle() {
			return _title;
		}

		/**
		 * Clears both fields together so hasTitle stays in step with the title.
		 */
		public void removeTitlePle() {
			_title = null;
			_hasTitle = false;
		}

		public IPlaylistEntry getVideoPle() {
			return _video;
		}

		public boolean hasTitle() {
			return _hasTitle;
		}

		@Override
		public String toString() {
			return "VideoTitleRelation [video=" + _video + ", title=" + _title + ", hasTitle=" + _hasTitle + "]";
		}
	}

	/**
	 * Tests the special type only; the track index is not checked.
	 */
	public static boolean isTitlePle(IPlaylistEntry ple) {
		if (ple.getSpecialType() == IPlaylistEntry.SpecialType.Title) {
			return true;
		}
		return false;
	}
}
