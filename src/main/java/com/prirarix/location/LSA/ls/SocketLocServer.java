/*
 * Binds a UDP socket on all interfaces and starts a thread that receives datagrams. Each datagram
 * goes to the thread pool inherited from LSAoo, where MsgLSAProcess.Filter turns it into an
 * optional reply that is sent back to the sender. A second Dispatch path takes bytes that arrived
 * on a SocketChannel, wraps them with the given address and port, and writes any reply back on
 * that channel. The static init builds the instance and keeps it in a shared field, and
 * setStopped(true) ends the receive loop by closing the socket.
 */
package com.prirarix.location.LSA.ls;

import com.prirarix.location.LSA.LSAoo;
import com.prirarix.location.LSA.message.MsgLSAProcess;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SocketLocServer extends LSAoo
{
	private final Logger logger = Logger.getLogger(SocketLocServer.class.getName().toLowerCase());

	/**
	 * Set by each call to init, so a later call replaces the reference to an earlier server.
	 */
	public static SocketLocServer socketlocserver = null;
	
	public static final String CONFIG_SERVER_CONTROL_LISTEN_PORT = "ServerCtrlListenPort";
	
	/**
	 * Used when the configuration has no ServerCtrlListenPort entry.
	 */
	private static final int LISTEN_PORT_DEFAULT = 1411;
	
	private String Host = "0.0.0.0";	
	private int Port = LISTEN_PORT_DEFAULT;
	
	private LocServerApi api;	
	private Properties props;
	
	/**
	 * Static, so a second server overwrites the reference to the first server's receive thread.
	 */
	private static Thread tProcessMsg;
		
	private InetSocketAddress socketAddress = null;
	private DatagramSocket socket = null;
	
	private Runnable tRecv = 		
		new Runnable() 
		{
		    public void run() 
	        {
	        	// The flag is checked once per datagram; an exception is logged and the loop goes
	        	// on, so only the stop flag ends it.
	        	while(!isStopped())
	        	{
        		try 
	            {       		
	        		// A fresh buffer for every datagram is needed because the packet is handed to
	        		// another thread; reusing one buffer would let the next receive overwrite data
	        		// still being processed. Datagrams longer than 16384 bytes are cut to that
	        		// size.
	        		byte[] recvBuffer = new byte[16384];

	        		DatagramPacket packet = new DatagramPacket(recvBuffer,recvBuffer.length);
	        				            		            
	        		// Blocks until a datagram arrives. After setStopped(true) closes the socket,
	        		// this throws, the exception is logged, and the loop then exits because the
	        		// stop flag is set.
	        		socket.receive(packet);//客户端有数据被读取
	        		
	        		Dispatch(true, socket, packet);
	            }            
	            catch (Exception ex) 
	            {
	        		logger.log(Level.WARNING,"[MsgLSA] Receive packet fail {" + ex.toString() + "}");
	            	ex.printStackTrace();
	            }	      
	        	}
	        	socket.close();
	        }	        
		 };
	
	 SocketLocServer(Properties props) throws Exception
	 {
		 super(props);
		 super.init();
		 
		 setLocServer(true);
			
		 // A value that is not a number makes parseInt throw, and the constructor fails before any
		 // socket is bound.
		 String strPort = props.getProperty(CONFIG_SERVER_CONTROL_LISTEN_PORT);
		 if (strPort != null) 
		 {
			 Port = Integer.parseInt(strPort);
		 }
		 
			// A port outside 0 to 65535 makes InetSocketAddress throw IllegalArgumentException.
			socketAddress = new InetSocketAddress(Host,Port);
					
			System.out.print("[MsgLSA] LS(~APP) bind on udp {" + socketAddress + "}...");
			
			// If the port is already in use, the SocketException leaves the constructor and the
			// receive thread is never started.
			socket = new DatagramSocket(socketAddress);		
									
			System.out.println("success");
			
			logger.log(Level.INFO,"[MsgLSA] LS(~APP) bind on udp {" + socketAddress + "}");
				
			tProcessMsg = new Thread(tRecv,"[MsgLSA] Process message within app");
				 
			// Receiving begins inside the constructor, so datagrams can be handled before
			// attachApi has been called.
			tProcessMsg.start();					 
	 }
	 
	 /**
	  * Each call binds a new socket; a server made earlier stays bound until it is stopped.
	  */
	 public static SocketLocServer init(Properties props) throws Exception
	 {
		 socketlocserver = new SocketLocServer(props);
		 
		 return socketlocserver;
	 }
	 
	 /**
	  * Closing the socket also ends a receive that is waiting, so the port is freed at once.
	  */
	 @Override
	 public void setStopped(boolean stopped)
	 {
		 super.setStopped(stopped);
		 if(stopped)
			 socket.close();
	 }
	 
	 /**
	  * The properties stored here are kept apart from the ones the constructor read its port from.
	  */
	 public void attachApi(LocServerApi api,Properties props)
	 {
		 this.api = api;
		 
		 setProps(props);
	 }
	 
	 public Properties getProps() {
			return props;
	 }

	 public void setProps(Properties props) {
			this.props = props;
	 }
	 
	 public LocServerApi getApi() {
		return api;
	 }	 
			
	 public void Dispatch(boolean isls,DatagramSocket socket,DatagramPacket packet) throws IOException
     {
		// With isls false the packet is neither processed nor answered.
		if(isls) 
		{
			DispatcherRecv dispatcher = new DispatcherRecv(this,socket,packet);
			    
			getThreadPool().execute(dispatcher);
		}
    }
	 
	 public void Dispatch(SocketChannel scl,byte[] IP,int Port,byte[] data) throws IOException 
	 {
		 // DispatcherRcv copies the address bytes but keeps the data array as given, so the caller
		 // must not reuse it until the task has run.
		 DispatcherRcv dispatcher = new DispatcherRcv(this,scl,IP,Port,data);
			    
		 getThreadPool().execute(dispatcher);
	 }

	public void sendMsg(SocketChannel scl,ByteBuffer buffer)
	{
        try 
        {
        	// A null, closed or unconnected channel makes the reply drop without any log entry.
        	if(scl != null && buffer != null && scl.isOpen() && scl.isConnected())
        	{
        		ByteBuffer Bsend = buffer;
     		
        		// A single write may send only part of the buffer, so it is repeated until nothing
        		// remains.
        		while(Bsend.remaining() > 0)
        		{
        			scl.write(Bsend);
        		}        		
        	} 
        } 
        catch (Exception ex) 
        {
        	logger.log(Level.SEVERE,"Send Msg to " + scl.socket().getInetAddress().getHostAddress() + "[" + scl.socket().getPort() + "] fail",ex);
        	ex.printStackTrace();
		}
	}
	
	public void sendMsg(DatagramSocket socket,byte[] buffer,byte[] dstip,int dstport)
	{
		// A reply that fails any of these checks is dropped without any log entry.
		if(	socket != null && socket.isClosed() == false && 
			buffer != null && 
			dstip != null && 
			dstport > 0 && 
			dstport <= 65535)
		{
			try 
			{
				// Accepts 4-byte IPv4 or 16-byte IPv6 addresses; any other length throws and the
				// failure is logged.
				InetAddress addr = InetAddress.getByAddress(dstip);
				
				DatagramPacket packet = new DatagramPacket(buffer,buffer.length,addr,dstport);
			
				socket.send(packet);
			}
			catch(Exception ex)
			{
				logger.log(Level.WARNING,"[MsgLSA] Send Msg to " + socket.getInetAddress() + " fail{" + ex + "}");
				
				ex.printStackTrace();
			}		
		}
	}
	
	 /**
	  * Task for the channel path: the reply goes back on the same SocketChannel, not as a
	  * datagram.
	  */
	 private class DispatcherRcv implements Runnable
	 {
		private final Logger logger = Logger.getLogger(DispatcherRcv.class.getName().toLowerCase());
		
	    private final LSAoo loo;
        private final SocketChannel scl;	    	    
		private final byte[] IP;
		private final int Port;
		private final byte[] data;
	    
	    public DispatcherRcv(LSAoo loo,SocketChannel scl,byte[] IP,int Port,byte[] data) 
	    {
	    	this.loo = loo;
	    	this.scl = scl;		    	
	    	this.IP = new byte[IP.length];
	    	System.arraycopy(IP,0,this.IP,0,IP.length);		    			    	
	    	this.Port = Port;
	    	this.data = data;
	    }

	    public void run() 
	    {	    	
	        try 
	        {	        	
	    		// The datagram is built only so that Filter gets the sender address and port in
	    		// the same form as on the UDP path.
	    		DatagramPacket packet = new DatagramPacket(data,data.length,InetAddress.getByAddress(IP),Port);
	    			    		
	    		byte[] response = MsgLSAProcess.Filter(loo, packet);	
	    		
	    		if(response != null)
	    		{	
					ByteBuffer res = ByteBuffer.wrap(response);
						
					sendMsg(scl,res);
	    		}
	        }
	        catch (Exception ex) 
	        {
		    	logger.log(Level.SEVERE,"Exception in dispatcher",ex);
		    	ex.printStackTrace();
	        }
	    }
	 }
	 
	 /**
	  * Task for the UDP path: the reply leaves from the receiving socket toward the packet's
	  * source address and port.
	  */
	 private class DispatcherRecv implements Runnable
	 {
		private final Logger logger = Logger.getLogger(DispatcherRecv.class.getName().toLowerCase());
		
	    private final LSAoo loo;
        private final DatagramSocket socket;
        private final DatagramPacket packet;
	    
	    public DispatcherRecv(LSAoo loo,DatagramSocket socket,DatagramPacket packet) 
	    {
	    	this.loo = loo;
	    	this.socket = socket;
	    	this.packet = packet;		    			    	
	    }
	    
	    public void run() 
	    {	    	
	        try 
	        {	        	
	    		byte[] response = MsgLSAProcess.Filter(loo,packet);
	    		
	    		if(response != null)
	    		{
			    	sendMsg(socket,response,packet.getAddress().getAddress(),packet.getPort());
	    		}
	        }
	        catch (Exception ex) 
	        {
	    	    logger.log(Level.WARNING,"Exception in dispatcher{" + ex.toString() + "}");
		    	ex.printStackTrace();
	        }
	    }
	 }
}
