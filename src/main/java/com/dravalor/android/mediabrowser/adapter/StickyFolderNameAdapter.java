/*
 * Groups media in the grid by parent folder name: each item's path is split on "/" and the
 * second-to-last part, upper-cased, becomes the header text and, through its hash code, the header
 * id. Both methods repeat the same parsing and must stay identical, or headers will not match
 * their groups.
 */
package com.dravalor.android.mediabrowser.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravalor.android.mediabrowser.R;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.views.cachingadapter.ImageViewable;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class StickyFolderNameAdapter extends BaseCachingMediasAdapter implements StickyGridHeadersSimpleAdapter {

    public StickyFolderNameAdapter(Context context, ArrayList<AndroidMedia> androidMedias, ImageViewable imgViewable) {

        super(context, imgViewable, androidMedias);
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        TextView txt = (TextView) _inflater.inflate(R.layout.itemgridview_header, null);
        txt.setGravity(Gravity.CENTER);
        String header = "";
        String path = _androidMedias.get(position).path;
        // Example: "/sdcard/DCIM/Camera/a.jpg" splits into four tokens, because leading or doubled
        // slashes yield no empty tokens; the loop takes three of them and keeps the last,
        // "Camera", shown as "CAMERA". A path with a single part leaves the name empty.
        StringTokenizer tokenizer = new StringTokenizer(path, "/");
        String folderName = "";
        int count = tokenizer.countTokens();
        // the last token is the file name, so stop at the parent folder
        for (int i = 0; i < (count - 1); i++) {
            folderName = tokenizer.nextElement().toString();
        }
        folderName = folderName.toUpperCase();
        header += folderName;
        txt.setText(header);
        return txt;
    }

    @Override
    public long getHeaderId(int position) {
        String path = _androidMedias.get(position).path;
        StringTokenizer tokenizer = new StringTokenizer(path, "/");
        String folderName = "";
        int count = tokenizer.countTokens();
        for (int i = 0; i < (count - 1); i++) {
            folderName = tokenizer.nextElement().toString();
        }
        folderName = folderName.toUpperCase();
        // Upper-casing first makes folders that differ only in case share both an id and a header.
        return folderName.hashCode();
    }
}
