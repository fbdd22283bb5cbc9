/*
 * Shows the media folders in a single-choice ListView and reports the chosen folder's path to an
 * OnFolderSelectedListener. onCreate queries the folders once through a MediaRequester, using the
 * shared filter mode from CommunicationManager, and stores a list copy there. onCreateView builds
 * the adapter from the same array, so onCreate must run first. centerToSelectedEntry and update
 * look up the CommunicationManager filter path in the adapter and select or scroll to it, falling
 * back to the first row when the folder filter is on but no row matches.
 */
package com.dravalor.android.mediabrowser.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravalor.android.mediabrowser.R;
import com.dravalor.android.mediabrowser.adapter.FolderAdapter;
import com.dravalor.android.mediabrowser.communication.CommunicationManager;
import com.dravalor.android.utilities.mediarequester.AndroidMediaFolder;
import com.dravalor.android.utilities.mediarequester.MediaRequester;

import java.util.ArrayList;

public class FoldersFragment extends Fragment  {

	private String TAG=this.getClass().getSimpleName();
	private ListView _listView;
	private View _rootView;
	private AndroidMediaFolder[] _androidMediaFolders;
	private FolderAdapter _folderAdapter;
	private CommunicationManager _communicationManager;

	private OnFolderSelectedListener _onFolderSelectListener;
	
	public void setOnFolderSelectedListener(OnFolderSelectedListener _onFolderSelectListener) {
		this._onFolderSelectListener = _onFolderSelectListener;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_communicationManager=CommunicationManager.getInstance(getActivity());
		// The shared sort mode is not passed here; only the filter mode is copied from
		// CommunicationManager before querying.
		MediaRequester mr=new MediaRequester(getActivity().getContentResolver(),200,MediaRequester.SortMode.DATE_DESC);
		mr.setMediaFilterMode(_communicationManager.getMediaFilterMode());
		_androidMediaFolders=mr.getMediaFolders();
		// Copied into an ArrayList because CommunicationManager stores folders as a list, while
		// the adapter keeps the array.
		ArrayList<AndroidMediaFolder> list=new ArrayList<AndroidMediaFolder>(_androidMediaFolders.length);
		for (AndroidMediaFolder folder : _androidMediaFolders){
			list.add(folder);
		}
		if (_communicationManager.getFilterPath()==null&&_communicationManager.isFolderFilterOn()){
			triggerFolderSelect(0);
			
		}
		_communicationManager.setAndroidFolders(list);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Container supplies layout params only; the fragment manager attaches the returned view.
		View v=inflater.inflate(R.layout.folderlist_fragment, container, false);
		
		_folderAdapter=new FolderAdapter(getActivity(), _androidMediaFolders,_communicationManager);
		_listView=(ListView) v.findViewById(R.id.folder_listview);
		_listView.setAdapter(_folderAdapter);
		_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Stays hidden until the delayed post in centerToSelectedEntry makes it visible again.
		_listView.setVisibility(View.INVISIBLE);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, final View v, int pos,
					long id) {
				// Clicking a row passes its position on, which notifies the listener with that
				// row's folder path.
				triggerFolderSelect(pos);
			}
		});
		centerToSelectedEntry();
		
	return v;
	}
	
	
	/**
	 * Method that updates the selection and scrollPos of the list according to members found in <code>CommunicationManager</code> class that is responsible for the communication of all components that have no direct references to each other.
	 */
	public void centerToSelectedEntry(){
		int pos=0;
		boolean found=false;
		// There is no break, so if several paths match ignoring case, the last matching row wins.
		for (int i = 0; i < _folderAdapter.getCount(); i++) {
			if (_communicationManager.getFilterPath()!=null
					&&_communicationManager.getFilterPath().equalsIgnoreCase(_folderAdapter.getItem(i).path)){
				pos=i;
				found=true;
			}
		}
		// With the folder filter on and no matching path, falls back to row 0 and notifies the
		// listener.
		if (!found&&_communicationManager.isFolderFilterOn()){
			triggerFolderSelect(0);
		}
		int selectPos = pos >= 0?pos:0;
		// Scrolls the matched row, or row 0 when nothing matched, to 20 pixels below the top of
		// the list.
		_listView.setSelectionFromTop(selectPos, 20);
		Handler handler=new Handler();
		// Posted to the Looper of the calling thread and run after 50 ms, undoing the INVISIBLE
		// set in onCreateView.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				_listView.setVisibility(View.VISIBLE);				
			}
		},50);
	}
	/**
	 * Returns the first visible position of the list.
	 * @return current scrollPos
	 */
	public int getScrollPos(){
		return _listView.getFirstVisiblePosition();
	}
	public View getListView(){
		return _listView;
	}
	
	public void triggerFolderSelect(int pos) {
		// Does nothing before onCreateView has set the list and adapter, or when pos is not below
		// the folder count.
		if (_listView!=null&&_androidMediaFolders.length>pos&&_folderAdapter!=null){
		SparseBooleanArray checkedItems =_listView.getCheckedItemPositions();
		_listView.setItemChecked(pos, checkedItems.get(pos));
		
		if (_onFolderSelectListener!=null){
			// The listener receives the folder's path string; nothing is sent when no listener is
			// set.
			_onFolderSelectListener.onFolderSelected(_folderAdapter.getItem(pos).path);
		}}
		
	}
	/**
	 * Updates the listview and selects accordingly to current folderpath.If
	 * currentPath is null, the first item is checked(all items).
	 */
	public void update(){
		int pos=0;
		boolean found=false;
		for (int i = 0; i < _folderAdapter.getCount(); i++) {
			if (_communicationManager.getFilterPath()!=null
					&&_communicationManager.getFilterPath().equalsIgnoreCase(_folderAdapter.getItem(i).path)){
				pos=i;
				found=true;
			}
		}
		if (!found&&_communicationManager.isFolderFilterOn()){
			triggerFolderSelect(0);
		}
		// For example, with the filter on and the path matching row 3, this calls
		// triggerFolderSelect(3); centerToSelectedEntry then finds the same row and scrolls to it
		// without triggering again.
		if (found&&_communicationManager.isFolderFilterOn()){
			triggerFolderSelect(pos);
		}

		centerToSelectedEntry();
	}


	/**
	 * Implemented by the host to react to folder choices; absPath is the path field of the chosen
	 * AndroidMediaFolder.
	 */
	public static interface OnFolderSelectedListener{
		public void onFolderSelected(String absPath);
	}
}
