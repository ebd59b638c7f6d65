package com.prirarix.location.LSA.app;

import java.util.Properties;

/**
 * Transport of a SocketApp to the location server (TcpClient or UdpClient).
 */
public abstract class Client {

	private SocketApp sockapp;
	private Properties props;

	public Client(SocketApp sockapp, Properties props) {
		this.sockapp = sockapp;
		this.props = props;
	}

	public SocketApp getSockapp() {
		return sockapp;
	}

	public Properties getProps() {
		return props;
	}

	public abstract boolean open();

	public abstract boolean close();

	/**
	 * Sends one request and returns its reply, or null on timeout or failure.
	 */
	public abstract byte[] query(byte[] req, int reqID);

	public abstract boolean send(byte[] buf, byte[] dstIp, int dstPort);
}
