/*
 * Coordinates device discovery over UDP multicast and a token-protected HTTP file server. The
 * constructor creates a random token, the server, and a NetworkCommunication whose UDP messages
 * are forwarded into a Handler, so partner bookkeeping runs on the thread that built the manager.
 * A search runs a background thread that sends echo requests at fixed intervals. Replies are
 * collected as partners until a finished reply arrives or the thread posts an empty end message.
 * Either path calls the one-shot listener once and clears it. The cancel flag and the partner list
 * are shared between these paths.
 */
package com.dravalor.android.mxprojecttransfer;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.mxprojecttransfer.httpserver.ProjectTransferServer;
import com.dravalor.android.mxprojecttransfer.udp.messages.EchoRequest;
import com.dravalor.android.utilities.NetworkUtils;
import com.dravalor.filetransfer.NetworkCommunication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TransferManager {

	// ====================================================================================================
	// transfer partner class
	// ====================================================================================================
	
	/**
	 * class that handels all necessary information about a found transfer partner
	 */
	public class TransferPartner {
		// the ip address of the partner
		public final String ipAddress;
		// the id is build by the manufacturer and the model of the device
		public final String id;
		
		public TransferPartner(String ipAddress, String id) {
			this.ipAddress = ipAddress;
			this.id = id;
		}
		
		@Override
		public boolean equals(Object o) {
			// Partners compare equal by IP address, ignoring case, and id is not compared. This
			// lets contains keep one entry per device.
			if( o instanceof TransferPartner ) {
				return ((TransferPartner)o).ipAddress.equalsIgnoreCase(ipAddress);
			}
			return false;
		}
	}
	
	// ====================================================================================================
	// public interfaces
	// ====================================================================================================
	
	/**
	 * listener that will be called after udp search is done (using given delay timout)
	 */
	public interface OnTransferPartnerFoundListener {
		/**
		 * Receives the partners collected in one search as a new array. It is empty when nobody
		 * answered.
		 */
		public void onTransferPartnerFound(TransferPartner[] partner);
	}
	
	// ====================================================================================================
	// member
	// ====================================================================================================
	
	// token needed by clients to access the http server
	private String _token = "";
	// list of all partners which were found after a udp multicasr
	private List<TransferPartner> _partners = new ArrayList<TransferPartner>();
	// general network communicator to interact with the network
	private NetworkCommunication _networkCommunication = null;
	// ip address of localhost
	private String _deviceIp = null;
	// cancel flag for udp search
	private boolean _searchCanceled = false;
	// this listener will be called after udp search is done
	private OnTransferPartnerFoundListener _listener = null;
	
	// this handler will be called with the udp multicast message
	private Handler _udpHandler = new Handler(new Handler.Callback() {
		// Runs on the thread that built the manager. A message carrying UDPValues is a reply; any
		// other message is the end signal posted by the search thread.
		@Override
		public boolean handleMessage(Message msg) {
			// handle each udp return value as possible transer partner
			if( msg.obj!=null && msg.obj instanceof NetworkCommunication.UDPValues ) {
				NetworkCommunication.UDPValues values = (NetworkCommunication.UDPValues) msg.obj;
				// logging of all received values
				Debug.i("UDP Values", "computerId: " + values.Message );
				Debug.i("UDP Values", "ipAddress: " + values.IpAddress );
				Debug.i("UDP Values", "isFinished: " + values.IsFinished );
				
				// dont add own device as transfer partner
				if( values.IpAddress!=null && !values.IpAddress.isEmpty() && !values.IpAddress.equals(_deviceIp) ) {
					TransferPartner partner = new TransferPartner(values.IpAddress, values.Message);
					// A device that answers every echo is stored only once, through
					// TransferPartner.equals.
					if( !_partners.contains(partner) )
						_partners.add(partner);
				}
				
				// this packet was the last... fire listener event and remove listener - done with udp search
				if( !_partners.isEmpty() && values.IsFinished ) {
					// A finished reply ends the search early only when at least one partner is
					// stored. The cancel flag then stops the thread from posting its own end
					// message.
					cancelSearchForTransferPartner();
					notifyAndDeleteListener();
				}
				return true;
			}
			else {
				// maybe its the echo timeout message... 
				notifyAndDeleteListener();
			}
			
			// For the end message the listener has already been given whatever partners were
			// found.
			return false;
		}		
	});

	// our http server, needed for sending projects to other tablets
	private ProjectTransferServer _server = null;	
	// ====================================================================================================
	// private consts
	// ====================================================================================================
	
	// udp multicast group ip, used for tablet transfer search
	private static final String MULTI_CAST_GROUP_IP = "225.30.7.50";
	// udp multicast port, used for tablet transfer search
	private static final int BROADCAST_PORT = 6666;
	
	// interval to execute udp echo to search for tablets
	private static final long ECHO_INTERVAL_MS = 2000;
	
	// port to start the http server with, will result in a random port
	private static final int HTTP_PORT = 0;
	
	// ====================================================================================================
	// constructor
	// ====================================================================================================	
	
	public TransferManager() {
		// generate a token
		_token = UUID.randomUUID().toString().replace("-", "");
		// create a new server
		_server = new ProjectTransferServer(HTTP_PORT, _token);

		// Captured once and used by the handler to filter out this device's own replies.
		_deviceIp = NetworkUtils.getIPAddress(true);
		// the system property mxprojecttransfer.group points the search at another address (tests: this machine)
		_networkCommunication = new NetworkCommunication(System.getProperty("mxprojecttransfer.group", MULTI_CAST_GROUP_IP), BROADCAST_PORT);
		_networkCommunication.setUDPListener( new NetworkCommunication.UDPListener() {			
			@Override
			public void onUDPMessage(NetworkCommunication.UDPValues udpValues) {
				// Posting to the handler moves reply handling onto the handler's thread, whichever
				// thread delivers the UDP message.
				Message.obtain(_udpHandler, 0, udpValues).sendToTarget();
			}
		});
	}
	
	// --------------------------------------------------------------------------------------------------
	// udp network search
	// --------------------------------------------------------------------------------------------------
	
	/**
	 * start the search for partner ip addresses via udp, the given listener
	 * will be called after the given duration
	 *  
	 * @param durationMs
	 * @param listener
	 */
	public void startSearchForTransferPartner(final long durationMs, final OnTransferPartnerFoundListener listener) {
		// Replaces the listener and drops partners from any earlier search.
		_listener = listener;
		_partners.clear();
		
		// Reset so that a search started after a cancel runs its loop.
		_searchCanceled = false;
		
		new Thread( new Runnable() {
			@Override
			public void run() {
				// The echo carries the token, the device name and the port the server reports at
				// this moment, so a partner can reach and authenticate against the server.
				EchoRequest echoRequest = new EchoRequest(_token, Build.MANUFACTURER + " " + Build.MODEL, getHttpPort());
				String echoString = echoRequest.buildRequestString();
				
				// Integer division: 30000 / 2000 = 15. A duration under 2000 ms gives 0, so no
				// echo is sent and the end message follows at once.
				final int iterations = (int) (durationMs / ECHO_INTERVAL_MS);

				_networkCommunication.startListeningForUDPMessages();
				// The cancel flag is checked once per iteration, so a cancel takes effect after
				// the current sleep, up to 2000 ms later.
				for( int i=0 ; i<iterations && !_searchCanceled ; ++i ) {
					_networkCommunication.sendUDPMulticastMessage(echoString);
					try {
						Thread.sleep(ECHO_INTERVAL_MS);
					} catch (InterruptedException e) {
						// An interrupt is only logged, and the loop goes on to the next echo.
						e.printStackTrace();
					}						
				}
				_networkCommunication.stopListeningForUDPMessages();
				
				// Only a search that was not canceled posts the end message, which makes the
				// handler call the listener.
				if( !_searchCanceled )
					_udpHandler.sendEmptyMessage(0);
				
			}
		}).start();
	}
	
	/**
	 * cancels a running udp search
	 */
	public void cancelSearchForTransferPartner() {
		// Only sets the flag; the listener stays registered until a notification clears it.
		_searchCanceled = true;
	}
	
	// --------------------------------------------------------------------------------------------------
	// server manager functions
	// --------------------------------------------------------------------------------------------------	
	
	/**
	 * start the http server for the given list of files
	 * @param files
	 */
	public void startHttpServer(File[] files, ProjectTransferServer.HttpTransferProgressListener listener) {
		// Stopping first lets start be called again, for example on each resume, with a fresh file
		// list on the same server instance.
		stopHttpServer();
		try {
			_server.start(files, listener);
		} catch (IOException e) {
			// A failed start is only logged; the caller is not told.
			e.printStackTrace();
		}
	}
	
	/**
	 * stop the server
	 */
	public void stopHttpServer() {
		// The wasStarted check turns stopping a server that never started into a no-op.
		if( _server!=null && _server.wasStarted())
			_server.stop();
	}
	
	/**
	 * returns server port, 0 if there is no server
	 * @return
	 */
	public int getHttpPort() {
		// _server is set in the constructor, so this normally reports the server's listening port;
		// HTTP_PORT is returned only for a null server.
		return _server!=null ? _server.getListeningPort() : HTTP_PORT;
	}
	
	// --------------------------------------------------------------------------------------------------
	// internal helpers
	// --------------------------------------------------------------------------------------------------	
	
	private void notifyAndDeleteListener() {
		// Clearing the listener makes it one-shot per search: later end or finished messages find
		// it null and do nothing.
		if( _listener!=null ) {
			// Passes a copy of the list as an array, so later clears or additions do not reach the
			// listener.
			_listener.onTransferPartnerFound(_partners.toArray(new TransferPartner[_partners.size()]));
			_listener = null;
		}
	}
}
