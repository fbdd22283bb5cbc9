/*
 * Keeps the state of one playlist track: its adapter, a drag-sort list view and controller
 * attached later through setters, an active position, a select-next flag, and a first-in first-out
 * queue of media waiting to be added. Callers queue media with addMediaFileToAdd, look at the head
 * with getMediaFileToAdd, then take it off with removeMediaFileToAdd until isMediaFileToAddEmpty
 * reports true.
 */
package com.dravalor.android.utilities.arranger;

import com.dravalor.android.moviedroid.views.aplelist.PlayListEntryCachingAdapter;
import com.dravalor.android.views.dragsortlistview.DragSortController;
import com.dravalor.android.views.dragsortlistview.DragSortListView;

import java.util.ArrayList;

public class PlayList {

  private int                 _trackID       = -1;
  private PlayListEntryCachingAdapter _adapter;
  /**
   * Null until setListView is called; the controller below stays null the same way until
   * setController runs.
   */
  private DragSortListView    _listView;
  private DragSortController  _controller;
  private int                 _activePosition;

  private boolean             _selectNextEntry = false;
  /**
   * Pending additions in arrival order; index 0 is the oldest entry and the next one handed out.
   */
  private ArrayList<SelectableAndroidMedia> _mediaFilesToAdd = new ArrayList<SelectableAndroidMedia>();

  public PlayList(int trackID, PlayListEntryCachingAdapter adapter)
  {
    _trackID = trackID;
    _adapter = adapter;
  }

  public int getTrackID()
  {
    return _trackID;
  }
  
  public PlayListEntryCachingAdapter getAdapter()
  {
    return _adapter;
  }
  
  public void setListView(DragSortListView listView)
  {
    _listView = listView;
  }

  public DragSortListView getListView()
  {
    return _listView;
  }

  public void setController(DragSortController controller)
  {
    _controller = controller;
  }
  
  public DragSortController getController()
  {
    return _controller;
  }
  
  public void setActivePosition(int position)
  {
    _activePosition = position;
  }
  
  public int getActivePosition()
  {
    return _activePosition;
  }
  
  public void selectNextEntry(boolean doSelect)
  {
    _selectNextEntry = doSelect;
  }
  
  public boolean doSelectNextEntry()
  {
    return _selectNextEntry;
  }
  
  public void addMediaFileToAdd(SelectableAndroidMedia androidMedia)
  {
    _mediaFilesToAdd.add(androidMedia);
  }
  
  /**
   * Peeks without removing, so repeated calls return the same entry until removeMediaFileToAdd
   * runs, and gives null on an empty queue.
   */
  public SelectableAndroidMedia getMediaFileToAdd()
  {
    if(_mediaFilesToAdd.isEmpty())
    {
      return null;
    }
    SelectableAndroidMedia file = _mediaFilesToAdd.get(0);
    return file;
  }
  
  /**
   * Unlike the peek, this throws IndexOutOfBoundsException on an empty queue, so check
   * isMediaFileToAddEmpty first.
   */
  public SelectableAndroidMedia removeMediaFileToAdd()
  {
    return _mediaFilesToAdd.remove(0);    
  }
  
  public boolean isMediaFileToAddEmpty()
  {
    return _mediaFilesToAdd.isEmpty();
  }
  
  public void clearMediaFilesToAdd()
  {
    _mediaFilesToAdd.clear();
  }
}
