/*
 * Exchanges request and reply datagrams with the location server over one UDP socket. The socket
 * is bound at construction on all interfaces, at the port given by the PortOfMyself property.
 * query sends through send and then blocks in receive on the same socket for the next datagram, so
 * replies are not matched to requests and reqID is unused. open does nothing because the socket
 * already exists.
 */
package com.prirarix.location.LSA.app;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UdpClient extends Client {

    private final Logger logger = Logger.getLogger(UdpClient.class.getName().toLowerCase());

	DatagramSocket socket = null;

	@Override
	public boolean open() {
		return true;
	}

    @Override
    public boolean close() {
        if(!socket.isClosed()) {
            socket.close();
        }
        return false;
    }

	public UdpClient(SocketApp sapp, Properties props) throws SocketException {
		super(sapp, props);
		// A missing or non-numeric PortOfMyself makes parseInt throw NumberFormatException, so
		// construction fails before any socket is bound.
		String PortOfMyself = this.getProps().getProperty("PortOfMyself");
		int portmyself = Integer.parseInt(PortOfMyself);
		System.out.println("portmyself："+portmyself);
		InetSocketAddress socketAddress ;
		socketAddress = new InetSocketAddress("0.0.0.0", portmyself);

		System.out.print("APP(~LS) bind on udp {" + socketAddress + "}...");

		socket = new DatagramSocket(socketAddress);
		System.out.println("success");

		logger.log(Level.INFO, "APP(~LS) bind on udp {" + socketAddress + "}");
	}

	@Override
	public byte[] query(byte[] jreq, int reqID) {
		byte[] bs = null;
		byte[] lsip = getSockapp().getIpOfLocServer();
		int lsport = getSockapp().getPortOfLocServer();

		if (send(jreq, lsip, lsport)) {
			int socketrcvtimeout = getSockapp().getSocketrcvtimeout();
			int leftTime = socketrcvtimeout;
			DatagramPacket resp = new DatagramPacket(new byte[1500], 1500);
			try {
				// Only a positive timeout is applied. Otherwise the socket keeps its previous
				// timeout, which for a new DatagramSocket is 0, so receive waits indefinitely.
				if(leftTime > 0) {
					socket.setSoTimeout(leftTime);
				}

				socket.receive(resp);
			} catch (SocketTimeoutException se) {
				logger.log(Level.WARNING, "APP(~LS) getUserRTLoc, SocketTimeoutException occured !" + se.toString());
				return bs;
			} catch (SocketException e) {
				logger.log(Level.WARNING, "APP(~LS) getUserRTLoc, SocketException occured !"
						+ e.toString());
				return bs;
			} catch (IOException e) {
				logger.log(Level.WARNING, "APP(~LS) getUserRTLoc, IOException occured !" + e.toString());
				return bs;
			}
			// Returns the whole 1500-byte buffer, not trimmed to the received length, so callers
			// must find where the frame ends.
			bs = resp.getData();
		}
		return bs;
	}

	@Override
	public boolean send(byte[] buffer, byte[] dstip, int dstport) {
		boolean z = false;
		try {
			// Returns false instead of throwing for a closed or absent socket, null data or
			// address, or a port outside 1 to 65535.
			if (null == socket || socket.isClosed() || null == buffer || null == dstip || dstport <= 0 || dstport > 65535) {
				return z;
			}

			InetAddress addr = InetAddress.getByAddress(dstip);
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length, addr, dstport);
			socket.send(packet);
			z = true;
		} catch (Exception e) {
			logger.log(Level.WARNING, "[MsgLSA] UDP Send Msg to " + socket.getInetAddress() + " fail{"+e+"}");
		}
		return z;
	}
}
