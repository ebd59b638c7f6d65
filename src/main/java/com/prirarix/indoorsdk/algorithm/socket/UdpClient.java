/*
 * Exchanges location datagrams with the configured server over one DatagramSocket. send frames a
 * string with the PDU handler and transmits it on a new thread. run blocks in StartListen, decodes
 * each reply with the PDU handler and passes the trimmed text to the callback. stop ends listening
 * by setting the flag and closing the socket. The send and receive counters are updated from these
 * different threads.
 */
package com.prirarix.indoorsdk.algorithm.socket;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.prirarix.indoorsdk.common.Constants;
import com.prirarix.industry.logsystem.LogFile;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class UdpClient implements Runnable {

	public String TAG = "UdpClient";
	// socket 相关
	DatagramSocket datagramSocket;
	public Boolean IsThreadDisable = false;
	Integer localPort;
	Integer port;
	
	InetAddress mInetAddress;
	private Handler mHandler;
	private int sendCount = 0;
	private int recvCount = 0;
	private SocketCallBack dataHook;
	private SocketPDUHandler pduHook;

	public UdpClient(WifiManager wifiManager,SocketCallBack dataHook, SocketPDUHandler pduHook) {
		this.dataHook = dataHook;
		this.pduHook = pduHook;
		try {
			// Binds to any free local port. If this fails the socket stays null, and both
			// listening and sending do nothing.
			datagramSocket = new DatagramSocket();
			
			localPort = datagramSocket.getLocalPort();
			// getPort returns -1 here because the socket is not connected.
			port = datagramSocket.getPort();

		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	public void StartListen()
	{
		if(datagramSocket != null)
		{
			// A datagram longer than 512 bytes is cut to fit this buffer.
			byte[] message = new byte[512];
			
			try {
				datagramSocket.setBroadcast(true);
				DatagramPacket datagramPacket = new DatagramPacket(message,
						message.length);
				try {
					// receive blocks, so setting the flag alone ends the loop only after the next
					// datagram arrives. Closing the socket in stop makes receive throw, and the
					// catch then ends the loop.
					while (IsThreadDisable == false) {
						LogFile.debug(TAG,"准备接收");
						Log.e(TAG,"准备接收");
						datagramSocket.receive(datagramPacket);
						// Only the received bytes are decoded. trim removes trailing NUL and
						// whitespace characters.
						String decoded = this.pduHook.decodeDatagram(Arrays.copyOf(datagramPacket.getData(), datagramPacket.getLength()));
						if (decoded == null) {
							// Datagrams that fail to decode are skipped and not counted.
							continue;
						}
						String strMsg = decoded.trim();
						
						
						
						// The callback's return value is ignored, and recvCount grows for every
						// decoded datagram.
						this.dataHook.handleRecvData(strMsg);
						
						recvCount = recvCount + 1;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch(Exception e){
					e.printStackTrace();
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public void send(String str){ {// 发送到定位服务器
		if (str == null) {
			// A null string is replaced by a fixed greeting, so a frame is still sent.
			str = "Hello IdeasAndroid!";
		}
		final int server_port = Constants.UDPPort;
		final DatagramSocket s = datagramSocket;
		InetAddress local = null;
			try {
				// The host lookup runs on the calling thread, and an unknown host drops the
				// message.
				local = InetAddress.getByName(Constants.UDPAddr);
			} catch (UnknownHostException e) {
				e.printStackTrace();
				return;
			}
			int msg_length = str.length();
			byte[] message = str.getBytes();

			try {

				byte[] zipdata = null;
				// If the handler returns a null frame, the length access below throws and the
				// catch drops the message.
				zipdata = pduHook.createSendingData(str);

				final DatagramPacket p = new DatagramPacket(zipdata, zipdata.length,
						local, server_port);
				// Each call starts its own thread for the send, so the caller does not wait on the
				// socket.
				Thread dpt = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if (s != null) {
								s.send(p);
								sendCount++;
								LogFile.debug(TAG, " send:" + sendCount + " recv:" + recvCount);
								Log.d(TAG, " send:" + sendCount + " recv:" + recvCount);
								Bundle b = new Bundle();
								b.putInt("send", sendCount);
								b.putInt("recv", recvCount);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});

				dpt.start();

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/*
	 * 暂时不使用 transport(值传递)，因此执行本类中的空函数
	 */
	protected void handleRecvData(String strMsg) {
	};

	// 每个线程的侦听函数
	public void run() {
		// Runs on the thread that started this Runnable and returns only when the listen loop
		// ends.
		StartListen();
	}

	// 停止socket socket
	public void stop() {
		// Closing the socket unblocks a pending receive in StartListen.
		this.IsThreadDisable = true;
		if (datagramSocket != null) {
			datagramSocket.close();
		}
	}

}
