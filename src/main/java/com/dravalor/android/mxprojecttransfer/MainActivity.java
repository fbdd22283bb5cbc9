/*
 * Single screen that lets the user run a UDP search for other devices and serve every entry of the
 * shared folder over HTTP, both through one TransferManager. onCreate builds the manager and wires
 * two buttons. onResume starts the server and onPause cancels any search and stops it, so the
 * server only runs while the screen is in the foreground. Server callbacks arrive off the UI
 * thread and are posted back with runOnUiThread before they touch the progress bar. A finished
 * transfer stops the server again.
 */
package com.dravalor.android.mxprojecttransfer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.udphandshake.R;
import com.dravalor.android.mxprojecttransfer.httpserver.ProjectTransferServer;
import com.dravalor.android.utilities.NetworkUtils;

import java.io.File;

public class MainActivity extends Activity {
	
	// the directory of files which the server will share
	private static final String DIRECTORY = Environment.getExternalStorageDirectory() + "/Music";	
	
	// transfer manager for this activity
	private TransferManager _transferManager = null;

	// ====================================================================================================
	// activity lifecycle
	// ====================================================================================================
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// create a new TransferManager which will be usefull for scanning for
		// other devices and starting the http server
		_transferManager = new TransferManager();
		
		// define button actions
		Button udpButton = (Button) findViewById(R.id.buttonSearchUdp);
		udpButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TextView tv = (TextView) findViewById(R.id.textViewUdpLog);
				tv.setText("searching...");
				// With the manager's 2000 ms echo interval, 30000 ms gives 15 multicast echoes.
				// The manager's handler is created on this thread, so the listener runs here too
				// and can set the text directly.
				_transferManager.startSearchForTransferPartner(30000, new TransferManager.OnTransferPartnerFoundListener() {
					@Override
					public void onTransferPartnerFound(TransferManager.TransferPartner[] partner) {
						String s = "udp search done!\n";
						// The manager always passes an array, so an empty array is the case where
						// no other device answered.
						if( partner!=null && partner.length>0 ) {
							for( TransferManager.TransferPartner p : partner ) {
								s += "ip: " + p.ipAddress + "    id: " + p.id + "\n";
							}
						}
						else
							s += "no partner found!\n";
						tv.setText(s);
					}
				});
			}
		});
		
		Button serverButton = (Button) findViewById(R.id.buttonStartServer);
		serverButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startHttpServer();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and after every return, because onPause always stops the server;
		// startHttpServer also stops a running server before starting.
		startHttpServer();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only sets the cancel flag. The search thread exits after its current sleep and then
		// posts no end message, so this pending listener is not called by that thread.
		_transferManager.cancelSearchForTransferPartner();
		stopHttpServer();
		TextView tv = (TextView) findViewById(R.id.textViewServerLog);
		tv.setText("");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	// ====================================================================================================
	// non UI logic
	// ====================================================================================================	

	private void startHttpServer() {

		final ProgressBar progress = (ProgressBar) findViewById(R.id.progressHttpTransfer);		
		progress.setMax(100);
		
		// listFiles returns every entry, including subdirectories, and null if the folder cannot
		// be listed.
		File[] files = (new File(DIRECTORY)).listFiles();

		_transferManager.startHttpServer(files, new ProjectTransferServer.HttpTransferProgressListener() {
			@Override
			public void onProgressUpdate(final float globalProgress, final float localProgress, String localFile) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Progress values are fractions from 0 to 1, scaled to the bar's 0 to 100
						// range; for example, 0.425 rounds to 43. The primary bar shows the
						// current file and the secondary bar shows all files.
						progress.setProgress( Math.round(localProgress * 100.0f) );
						progress.setSecondaryProgress( Math.round(globalProgress * 100.0f) );		
					}
				});
			}
			@Override
			public void onDone(String errorMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs for both success and error. errorMsg is not shown; the server is
						// stopped and the bar is reset.
						stopHttpServer();						
					}
				});
			}		
		});
		
		TextView tv = (TextView) findViewById(R.id.textViewServerLog);
		// The port is read after the start, so with HTTP_PORT 0 it shows the port that was
		// actually bound.
		tv.setText(NetworkUtils.getIPAddress(true) + ":" + _transferManager.getHttpPort());		
	}
	
	/**
	 * Clears the label and both progress values before stopping. Stopping a server that was never
	 * started changes nothing, because the manager checks wasStarted.
	 */
	private void stopHttpServer() {
		
		TextView tv = (TextView) findViewById(R.id.textViewServerLog);
		tv.setText("");
		
		ProgressBar progress = (ProgressBar) findViewById(R.id.progressHttpTransfer);
		progress.setProgress(0);
		progress.setSecondaryProgress(0);
		
		_transferManager.stopHttpServer();
	}
}
