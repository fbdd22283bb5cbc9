/*
 * Demonstrates launching the media browser: onCreate adds a button that starts
 * MediaFileBrowserMainActivity for a result with the all, photo and video tabs on and the audio
 * tab off. onActivityResult then reads the returned list of AndroidMedia and shows how many items
 * were selected in a toast.
 */
package com.dravalor.android.mediabrowser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dravalor.android.utilities.mediarequester.AndroidMedia;

import java.util.ArrayList;

public class ExampleImpementation extends ActionBarActivity
{

	Context		_context;
	private boolean resultRecieved = false;
	
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult, so
	 * results of other requests are ignored.
	 */
	private final int REQUEST_MEDIA = 7007;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_example);
		// The button is built in code and appended to the layout's example_container, so the
		// layout itself needs no button.
		Button b = new Button(getApplicationContext());
		LinearLayout container = (LinearLayout) findViewById(R.id.example_container);
		b.setText("open filebrowser");
		b.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// the tabs to show are passed to the browser as intent extras
				Intent mediaBrowserIntent =	new Intent(getApplicationContext(), MediaFileBrowserMainActivity.class);
				mediaBrowserIntent.putExtra(MediaFileBrowserMainActivity.KEY_SHOWALLTAB, true);
				mediaBrowserIntent.putExtra(MediaFileBrowserMainActivity.KEY_SHOWPHOTOTAB, true);
				mediaBrowserIntent.putExtra(MediaFileBrowserMainActivity.KEY_SHOWVIDEOTAB, true);
				mediaBrowserIntent.putExtra(MediaFileBrowserMainActivity.KEY_SHOWAUDIOTAB, false);				
				startActivityForResult(mediaBrowserIntent, REQUEST_MEDIA);
				
			}
		});
		container.addView(b);
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result code of 1 is the only case handled; any other code, such as a cancel, does
		// nothing. The selected items are read from the "selre" extra.
		if (requestCode == REQUEST_MEDIA)
		{
			// Make sure the request was successful
			if (resultCode == 1)
			{
				ArrayList<AndroidMedia> media = data.getParcelableArrayListExtra("selre");
				Toast.makeText(getApplicationContext(), "Medias selected: " + media.size(), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
