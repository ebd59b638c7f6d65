package com.prirarix.indoorsdk.algorithm.socket;

/**
 * Framer of the old datagram format.
 */
public interface SocketPDUHandler {

	byte[] createSendingData(String data);

	String decodeDatagram(byte[] datagram);
}
