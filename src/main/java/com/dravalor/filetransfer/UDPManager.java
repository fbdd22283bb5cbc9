/*
 * Sends byte arrays as UDP datagrams and receives datagrams on a multicast socket, each on its own
 * single-thread scheduled executor, and forwards received text to
 * NetworkCommunication.DispatchEvent. Sending keeps one pending payload: sendUDPMessage refuses
 * new data while the sender runnable is busy, and otherwise stores it in a shared field and
 * schedules a single send 100 ms later. Listening schedules the listener runnable, which loops on
 * blocking receives until stopUDPListening clears its flag and closes the socket. The same two
 * runnables and a single reused IPCMessage serve every send and every receive.
 */
package com.dravalor.filetransfer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UDPManager
{
	private String _multiCastGroupIP = null; // multicast address for network comm
	private NetworkCommunication _networkCommunicator = null;

	/**
	 * Separate executors keep the blocking receive loop from delaying scheduled sends.
	 */
	private final ScheduledExecutorService _listenerScheduler = Executors.newSingleThreadScheduledExecutor();
	private final ScheduledExecutorService _senderScheduler = Executors.newSingleThreadScheduledExecutor();

	private UDPSenderRunnable _udpSenderRunnable = null;
	private UDPListenerRunnable _udpListenerRunnable = null;
	
	private int _sendCount = 0;
	/**
	 * Shared with UDPSenderRunnable and read when the scheduled task runs, not when it is
	 * scheduled.
	 */
	private byte[] _message = null;
	private int _udpBroadcastPort;

	public UDPManager(NetworkCommunication networkCommunicator, String multiCastGroupIP, int broadcastPort)
	{
			_networkCommunicator = networkCommunicator;
			_multiCastGroupIP = multiCastGroupIP;
			_udpBroadcastPort = broadcastPort;
			
			if (_udpSenderRunnable == null)
			{
					_udpSenderRunnable = new UDPSenderRunnable();
			}

			if (_udpListenerRunnable == null)
			{
				 _udpListenerRunnable = new UDPListenerRunnable();
			}
	}

	public boolean sendUDPMessage(byte[] message)
	{
			// The busy flag is set before scheduling, so a call made before the task runs returns
			// false and its data is not sent.
			boolean hasSend = true;
		
			if (!_udpSenderRunnable.GetIsBusy())
			{
					_udpSenderRunnable.SetIsBusy(true);
	
					_sendCount = 0;
					_message = message;
					
				 _senderScheduler.schedule(_udpSenderRunnable, 100, TimeUnit.MILLISECONDS);
			}
			else
			{
					hasSend = false;
			}

			return hasSend;
	}

	public void stopUDPListening()
	{
			if (_udpListenerRunnable != null)
			{
					_udpListenerRunnable.setListeningForUdpMessage(false);
			}
	}

	/**
	 * Each call schedules the runnable again; its loop runs only while the flag set here stays
	 * true.
	 */
	public void startUDPListening()
	{
			_udpListenerRunnable.setListeningForUdpMessage(true);			
			_listenerScheduler.schedule(_udpListenerRunnable, 100, TimeUnit.MILLISECONDS);
	}

	private class UDPSenderRunnable implements Runnable
	{
		private DatagramSocket _udpSocket; // udp broadcast socket
		private boolean _isBusy = false;
		
		public UDPSenderRunnable()
		{
			try
			{
					// If creation fails the trace is printed and the socket stays null, so each
					// later send throws inside run, is printed and still clears the busy flag.
					_udpSocket = new DatagramSocket();
			}
			catch (SocketException e)
			{
					e.printStackTrace();
			}
		}
		
		@Override
		public void run()
		{			
				try
				{
						// Reads the shared payload once; a null payload sends nothing but still
						// clears the busy flag.
						byte[] message = _message;
						
						if (message != null)
						{
							DatagramPacket datagramPacket = new
									DatagramPacket(message, // packet payload
									message.length, // payload length
									InetAddress.getByName(_multiCastGroupIP), // host
									_udpBroadcastPort); // port
									_sendCount++;
							_udpSocket.send(datagramPacket);
						}
				}
				catch (IOException e)
				{
						e.printStackTrace();
				}
				catch (Exception e)
				{
						e.printStackTrace();
				}
				
				// Cleared after success or any exception, so one failed send never blocks later
				// ones.
				_isBusy = false;
		}
		
		public void SetIsBusy(boolean value)
		{
				_isBusy = value;
		}
		
		public boolean GetIsBusy()
		{
				return _isBusy;
		}
	}
	
	private class UDPListenerRunnable implements Runnable
	{
			private MulticastSocket _multicastSocket = null;
			private boolean _listeningForUdpMessage = false;
			private IPCMessage _ipcMessage = null;
			
			public UDPListenerRunnable()
			{
					// A single IPCMessage tagged UDPMessage is created once and overwritten for
					// every received datagram.
					if (_ipcMessage == null)
					{
							_ipcMessage = new IPCMessage();
							_ipcMessage.DispatchEvent_2 = NetworkCommunication.DispatchEvent.UDPMessage;
					}
			}
			
			@Override
			public void run()
			{
					// At most 32 bytes of each datagram are kept; receive truncates longer ones.
					final byte[] receiveData = new byte[32];
										
					final DatagramPacket datagramPacket = new DatagramPacket(receiveData, receiveData.length);
					
					try
					{
							if (_multicastSocket == null)
							{
									// Created lazily and bound to the configured port; a restart
									// reuses it unless a stop has closed it.
									_multicastSocket = new MulticastSocket(_udpBroadcastPort);
							}
							
							// a group is joined only for a multicast address; a unicast one is received as it is
							if (InetAddress.getByName(_multiCastGroupIP).isMulticastAddress())
								_multicastSocket.joinGroup(InetAddress.getByName(_multiCastGroupIP));
										
							while (_listeningForUdpMessage)
							{
								// Blocks until a datagram arrives; closing the socket from
								// setListeningForUdpMessage(false) ends the wait with an
								// exception.
								_multicastSocket.receive(datagramPacket);
							 
								// address of udp sender, prefixed with '/'
								String socketIpAddress = datagramPacket.getAddress().toString();
				
								_ipcMessage.SocketIpAddress = socketIpAddress.substring(1);
				
								// skip the four-byte header, the message follows after it
								final int offset = 4;
				        // The 28-byte array gets only 26 copied bytes, so its last two bytes are
				        // always zero and the decoded text always contains a \0 for indexOf below
				        // to find.
				        byte[] message = new byte[receiveData.length-offset];
				        System.arraycopy(receiveData, offset, message, 0, message.length-2);
																
								String serverRequest = new String(message, Charset.forName("UTF-8"));
								// cut off message after the \0 character
								int endPos = serverRequest.indexOf("\0");
								// Keeps the text before the first zero byte, e.g. a 5-byte payload
								// followed by zeros yields those 5 characters.
								serverRequest = serverRequest.substring(0, endPos);
																			
								_ipcMessage.Message = serverRequest;
								
								 // dispatch message
								 _networkCommunicator.DispatchEvent(_ipcMessage);
								
							}
					}
					catch (IOException ex)
					{
							// While still listening, an exception is printed and stops the loop;
							// after a deliberate stop, the exception caused by closing the socket
							// stays silent.
							if (_listeningForUdpMessage)
							{
									ex.printStackTrace();
									setListeningForUdpMessage(false);
							}
					}
			}
			
			public void setListeningForUdpMessage(boolean value)
			{
					_listeningForUdpMessage = value;
					
					// Closing the socket also releases a receive blocked on the listener thread,
					// which then leaves the loop.
					if (_listeningForUdpMessage == false)
					{
							if (_multicastSocket != null)
							{
									_multicastSocket.close();
									_multicastSocket = null;
							}
					}
			}
			
			public boolean getWaitForUdpMessage()
			{
					return _listeningForUdpMessage;
			}
	}
}
