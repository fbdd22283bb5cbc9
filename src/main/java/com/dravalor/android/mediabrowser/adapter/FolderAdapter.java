/*
 * Lists media folders by name and highlights the one whose path equals the filter path held in
 * CommunicationManager. The folder array is used as given, and the filter path is read on every
 * getView, so the highlight follows the manager's state after a refresh.
 */
package com.dravalor.android.mediabrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dravalor.android.mediabrowser.R;
import com.dravalor.android.mediabrowser.communication.CommunicationManager;
import com.dravalor.android.utilities.mediarequester.AndroidMediaFolder;

public class FolderAdapter extends BaseAdapter implements ListAdapter{

    AndroidMediaFolder[] _androidMediaFolders;
    LayoutInflater _inflater;
    Context _context;
    CommunicationManager _communicationManager;
    
    public FolderAdapter(Context context, AndroidMediaFolder[] androidMediaFolders, CommunicationManager communicationManager) {
        _context = context;
        _androidMediaFolders = androidMediaFolders;
        _inflater = LayoutInflater.from(_context);
        _communicationManager = communicationManager;
    }

    @Override
    public int getCount() {
        return _androidMediaFolders.length;
    }

    @Override
    public AndroidMediaFolder getItem(int position) {
        return _androidMediaFolders[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       
        // A new row is inflated on every call and convertView is not reused, so each branch below
        // sets the background from scratch.
        TextView txt = (TextView) _inflater.inflate(R.layout.folderlist_item, null);
        String path = _communicationManager.getFilterPath();
        // A null filter path highlights no row; otherwise only a row whose path string is exactly
        // equal gets the highlight color, and all others are transparent.
        if(path!=null && path.equals(_androidMediaFolders[position].path)){
            txt.setBackgroundColor(_context.getResources().getColor(R.color.content_text_background));
            txt.setSelected(false);
            txt.setPressed(false);
        }else{
            txt.setBackgroundColor(_context.getResources().getColor(android.R.color.transparent));
            txt.setSelected(false);
            txt.setPressed(false);
        }
        txt.setText(_androidMediaFolders[position].filename+"");
        return txt;
    }

}
