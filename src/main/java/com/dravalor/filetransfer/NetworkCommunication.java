/*
 * Wraps a UDPManager to send a payload to a multicast group or unicast address and to listen for
 * incoming datagrams, reporting both through a single UDPListener. sendUDPMulticastMessage frames
 * the UTF-8 text behind a four-byte header and hands it to UDPManager, which sends it about 100 ms
 * later on another thread, and then dispatches UDPFinished at once, before the packet has left.
 * The listener thread calls DispatchEvent with a UDPMessage event for each received datagram, so
 * listener callbacks arrive both on the sending caller's thread and on the listener thread.
 */
package com.dravalor.filetransfer;

import java.nio.charset.Charset;

public class NetworkCommunication
{
		private UDPManager _udpManager = null;
		/**
		 * May be null, in which case DispatchEvent drops every event.
		 */
		private UDPListener _udpListener = null;
		
		public interface UDPListener
		{
				void onUDPMessage(UDPValues udpValues);
		}

		public enum DispatchEvent
		{
				UDPMessage,
				UDPFinished,
				UDPTimeOut,
				INIT,
				CONNECT,
				CHECK,
				PROGRESS,
				EXCEPTION,
				UNKNOWN
		}

		/**
		 * Inner, non-static class, so each instance is bound to a NetworkCommunication;
		 * DispatchEvent creates one for every event it reports.
		 */
		public class UDPValues
		{
				public UDPValues(boolean isFinished, String ipAddress, String message)
				{
						this.IsFinished = isFinished;
						this.IpAddress = ipAddress;
						this.Message = message;
				}
				
				public boolean IsFinished;
				public String IpAddress;
				public String Message;
		}

		public NetworkCommunication(String multiCastGroupIP, int port)
		{
				// The manager is created here, but receiving begins only after
				// startListeningForUDPMessages.
				_udpManager = new UDPManager(this, multiCastGroupIP, port);
		}

		public void startListeningForUDPMessages()
		{
				_udpManager.startUDPListening();
		}

		public void stopListeningForUDPMessages()
		{
				_udpManager.stopUDPListening();
		}
		
		public void sendUDPMulticastMessage(String message)
		{
				IPCMessage ipcMessage = new IPCMessage();
				ipcMessage.SocketPort = 999;
				ipcMessage.MessageType = NetworkCommunication.MessageType.SERVICEPROVIDERCONNECTIONCHECK;
				ipcMessage.WaitForResult = true;
				ipcMessage.WaitForResultTime = 250;
				ipcMessage.GetConnectionTimes = true;
				ipcMessage.DispatchEvent_2 = DispatchEvent.UDPMessage;

				ipcMessage.StartConnectionTime = System.nanoTime();
				
				final byte[] msgByte = message.getBytes(Charset.forName("UTF-8"));
				// Only the first header byte is assigned, with NONE; the other three stay zero
				// from array creation.
				byte[] data = new byte[msgByte.length + 4];
				// four-byte header, the message follows after it
				data[0] = (byte)MessageType.NONE;
				// Copies the encoded text from index 4 on, right behind the header.
				for(int i = 0; i < msgByte.length; i++)
				{
						data[i+4] = msgByte[i];
				}
				
		    // datagram packet is send by udpManager
				
				_udpManager.sendUDPMessage(data);
				
				// Measures only the time taken to hand the data over, not the actual send;
				// dividing by 1000000 turns nanoseconds into milliseconds.
				if (ipcMessage.GetConnectionTimes)
				{
						ipcMessage.ConnectionTime = (System.nanoTime() - ipcMessage.StartConnectionTime) / 1000000;
				}
				
				// dispatch UDPFinished event
				
				ipcMessage.DispatchEvent_2 = DispatchEvent.UDPFinished;
				
				// Dispatched whether or not UDPManager accepted the data, because its return value
				// is not checked; the listener receives IsFinished true with empty address and
				// message.
				DispatchEvent(ipcMessage);
		}
		
		public void DispatchEvent(IPCMessage ipcMessage)
		{
						// UDPMessage reports the sender address and text with IsFinished false,
						// UDPFinished reports empty strings with IsFinished true, and every other
						// event is ignored.
						if (ipcMessage.DispatchEvent_2 == DispatchEvent.UDPMessage)
						{
								final UDPValues udpValues = new UDPValues(
										false,
										ipcMessage.SocketIpAddress,
										ipcMessage.Message);
	
								if (_udpListener != null)
								{
										_udpListener.onUDPMessage(udpValues);
								}
						}
						else if (ipcMessage.DispatchEvent_2 == DispatchEvent.UDPFinished)
						{
								final UDPValues udpValues = new UDPValues(true, "", "");
	
								if (_udpListener != null)
								{
										_udpListener.onUDPMessage(udpValues);
								}
						}			

		}
		
		/**
		 * Replaces any earlier listener; passing null stops delivery of all events.
		 */
		public void setUDPListener(UDPListener listener)
		{
				this._udpListener = listener;
		}

		/**
		 * Integer message codes grouped by the offsets 100, 200 and 300; in the shown sending code
		 * only NONE is written into a packet.
		 */
		public class MessageType
		{
			  public static final int NONE = 0;
			  public static final int CHECK = 1;
			  public static final int RESOLVE = 2;
			  public static final int SWITCH = 3;
			  public static final int GETSWITCHSTATE = 4;
			  public static final int GETPROGRESS = 5;
			  public static final int CANCEL = 6;
			  public static final int SHOWMESSAGE = 7;
			  public static final int ACTUALIZEPRODUCTNAME = 8;
			  public static final int SHOWMESSAGEWITHBUTTON = 10;
			 
			  public static final int SECONDSCREENOFFSET = 100;
			  public static final int CHANGEMOUSECOORDINATES = SECONDSCREENOFFSET+0;
			  public static final int SETMOUSECOORDINATES = SECONDSCREENOFFSET+1;
			  public static final int INPUTFOCUSDETECTED = SECONDSCREENOFFSET+2;
			  public static final int INPUTFOCUSLOST = SECONDSCREENOFFSET+3;
			  public static final int CLICKLEFT= SECONDSCREENOFFSET+4;
			  public static final int CLICKRIGHT = SECONDSCREENOFFSET+5;
			  public static final int CLICKMIDDLE = SECONDSCREENOFFSET+6;
			  public static final int DBLCLICKLEFT= SECONDSCREENOFFSET+7;
			  public static final int DBLCLICKRIGHT= SECONDSCREENOFFSET+8;
			  public static final int LEFTDOWN = SECONDSCREENOFFSET+9;
			  public static final int RIGHTDOWN = SECONDSCREENOFFSET+10;
			  public static final int MIDDLEDOWN = SECONDSCREENOFFSET+11;
			  public static final int LEFTUP = SECONDSCREENOFFSET+12;
			  public static final int RIGHTUP = SECONDSCREENOFFSET+13;
			  public static final int MIDDLEUP = SECONDSCREENOFFSET+14;
			  
			  public static final int KEYCODES = SECONDSCREENOFFSET+15;
			  public static final int INCREASESOUNDVOLUME = SECONDSCREENOFFSET+16;
			  public static final int DECREASESOUNDVOLUME = SECONDSCREENOFFSET+17;
			  public static final int MUTESOUNDVOLUME = SECONDSCREENOFFSET+18;
			  
			  public static final int UDPOFFSET = 300;
			  public static final int REQUESTIDENTIFICATION = UDPOFFSET + 00;
			  public static final int DELIVERIDENTIFICATION = UDPOFFSET + 1;

			  public static final int CONNECTIONCHECKOFFSET = 200;
			  public static final int SERVICEPROVIDERCONNECTIONCHECK = CONNECTIONCHECKOFFSET + 9;
			  public static final int HIDCONNECTIONCHECK = CONNECTIONCHECKOFFSET + 19;
		}

}
