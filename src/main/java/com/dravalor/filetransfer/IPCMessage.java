/*
 * Mutable holder for one message's socket data, timing values, payload and dispatch event, passed
 * from the UDP code to NetworkCommunication.DispatchEvent. All fields are public and start empty,
 * zero or UNKNOWN; which of them are read depends on DispatchEvent_2.
 */
package com.dravalor.filetransfer;

import java.net.Socket;

public class IPCMessage
{
  public Socket Socket = null;
  public String SocketIpAddress = "";
  public int SocketPort = 0;
  public String ServerName = "";

  public String AntennaId = "";

  public boolean GetConnectionTimes = false;

  public long StartConnectionTime = 0;
  public long ConnectionTime = 0;

  public long StartInitializationTime = 0;
  public long InitializationTime = 0;

  public long StartRequestTime = 0;
  public long RequestTime = 0;

  public int InitWaitTime = 100;

  public int MessageType = 1;
  public String Message = "";
  public String MessageHeader = "";
  
  public String Identifier = "";
  
  public int SwitchMode = -1;
  
  public double MouseCoordX = 0;
  public double MouseCoordY = 0;

  public boolean WaitForResult = false;
  public int WaitForResultTime = 10000;

  /**
   * Selects how NetworkCommunication.DispatchEvent reports this message; UNKNOWN is ignored there.
   */
  public NetworkCommunication.DispatchEvent DispatchEvent_2 = NetworkCommunication.DispatchEvent.UNKNOWN;
}
