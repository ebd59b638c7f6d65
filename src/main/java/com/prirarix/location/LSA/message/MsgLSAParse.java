/*
 * Validates an incoming UDP datagram and turns it into a typed message. The constructor reads the
 * fixed header through MsgLSAPDU, sets two flags from its constant fields and copies the sender's
 * address and port. A caller then sets the packet length and calls Analyze. Analyze picks a
 * message subclass from the PDU code plus the first payload byte, decodes it, copies the saved
 * sender data into it and hands it to MsgLSAProcess.ProcessPkt. decodeForCodePrivate and
 * byteToShort supply that payload byte.
 */
package com.prirarix.location.LSA.message;

import com.prirarix.location.LSA.LSAoo;

import it.sauronsoftware.base64.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MsgLSAParse {
	private final Logger logger = Logger.getLogger(MsgLSAParse.class.getName().toLowerCase());
	private MsgLSAPDU PDU;
	
	private boolean isMsg; // check header and code 
	private boolean isMsgOfNewPkt; // check payload
	
	private int pktLength;
	private byte[] IP;
	private int PORT;
	private LSAoo loo;
	
	/**
	 * When the buffer is shorter than 22 bytes nothing is set, so both flags stay false, PDU stays
	 * null and IP, PORT and loo keep their defaults.
	 */
	public MsgLSAParse(LSAoo loo, DatagramPacket pkt) {
		InetAddress peeraddr = pkt.getAddress(); 
		byte[] data = pkt.getData();
		if (data.length >= 22) { // is a protocol pkt
			// check header and code
			this.PDU = new MsgLSAPDU(data, 0);
			// isMsg needs the fixed header to match and the fixed code to equal one of the two
			// accepted values.
			if (PDU.HeaderFixed == 2089353216 
					&& (PDU.CodeFixed == -28652 || PDU.CodeFixed == -28651)
				)
				this.isMsg = true;
			else this.isMsg = false;
			// check payload
			
			if (PDU.Header != 31882) {
				this.isMsgOfNewPkt = false;
			} else if (PDU.CodeFixed == -28651) {
				// The second accepted code is excluded here, so isMsgOfNewPkt is true only for
				// Header 31882 together with code -28652.
				this.isMsgOfNewPkt = false;
			} else this.isMsgOfNewPkt = true;
			// save IP and PORT
				
			byte[] addr = peeraddr.getAddress();
			// The array length follows the address family: 4 bytes for IPv4, 16 for IPv6.
			this.IP = new byte[addr.length];
			System.arraycopy(addr, 0, IP, 0, addr.length);
			this.PORT = pkt.getPort();
			this.loo = loo;
		}
	}
	
	/**
	 * Uses this instance only for decodeForCodePrivate; the sender data comes from the parse
	 * argument. Codes 48 and 80 ignore the payload byte; the others need a matching byte, e.g.
	 * Code 16 with byte 2 yields a MsgLSAAppGatherReq while Code 16 with byte 1 leaves msg null
	 * and null is returned.
	 */
	public MsgLSA Analyze(MsgLSAParse parse, byte[] bytes){
		MsgLSA msg = null;
		MsgLSAPDU pdu = new MsgLSAPDU(bytes, 0);
		// Computed once and reused both by the inner switches and by ProcessPkt's dispatch.
		byte code_private = this.decodeForCodePrivate(pdu.SubCode, bytes);
		switch(pdu.Code) {
			case 16:
				switch(code_private) {
					case 0:
						MsgLSAAppHandShakeReq handshakereq = new MsgLSAAppHandShakeReq(bytes,0);
						msg	= handshakereq;
						break; 
					case 2:
						MsgLSAAppGatherReq gatherreq = new MsgLSAAppGatherReq(bytes, 0);
						msg	= gatherreq;
						break;
					case 4:
						MsgLSAAppFinishReq finishreq = new MsgLSAAppFinishReq(bytes, 0);
						msg	= finishreq;
						break;
					default: break;
				}
				break;
			case 96:
				switch(code_private) {
					case 1:
						MsgLSALsHandShakeResp handshakeresp= new MsgLSALsHandShakeResp(bytes,0);
						msg	= handshakeresp;
						break;
					case 3:
						MsgLSALsGatherResp gatherresp = new MsgLSALsGatherResp(bytes,0);
						msg	= gatherresp;
						break;
					case 5:
						MsgLSALsFinishResp finishresp = new MsgLSALsFinishResp(bytes,0);
						msg	= finishresp;
						break;
					default: break;
				}
				break; 
			case 48:
				MsgLSAAppMngMU amu = new MsgLSAAppMngMU(bytes, 0);
				msg	= amu;
				break;
			case 80:
				MsgLSALsMngMU lmu = new MsgLSALsMngMU(bytes, 0);
				msg	= lmu;
				break;
			case 32:
				switch(code_private) {
					case 6:
					case 8:
						MsgLSAAppQueryLocReq scansulterreq = new MsgLSAAppQueryLocReq(bytes, 0);
						msg	= scansulterreq;
						break;
					default: break;
				}
				break;
			case 112:
				switch(code_private) {
					case 7:
					case 9:
						MsgLSALsQueryLocResp scansulterresp = new MsgLSALsQueryLocResp(bytes, 0);
						msg	= scansulterresp;
						break;
					default: break;
				}
				break;
			// Unknown codes only print a notice and leave msg null.
			default: 
				System.out.println("Receive Illegal packet！");
		}
		// Decode runs before ProcessPkt so handlers see parsed fields, and the sender address,
		// port, length and endpoint are copied from the parse object.
		if (msg!=null) {
			msg.Decode(bytes, msg.getSrcPos());
			msg.setIP(parse.getIP());
			msg.setPORT(parse.getPORT());
			msg.setPktLength(parse.getPktLength());
			msg.setLoo(parse.getLoo());
			msg = MsgLSAProcess.ProcessPkt(msg, code_private);
		}
		
		return msg;
	}
	
	/**
	 * Reads the payload following the 22-byte header (its length is stored at offset 20)
	 * and returns its first byte, Base64-decoding the payload first when subcode is -128.
	 * Returns -1 if the payload is shorter than announced.
	 */
	public byte decodeForCodePrivate(byte subcode, byte[] bytes) {
	    ByteArrayInputStream inBStream = null;
	    InputStream is = null;
	    byte[] embedded = null;
	    try {
	      inBStream = new ByteArrayInputStream(bytes);
	      inBStream.skip(22);
	      is = inBStream;
	      // read length
	      int len = byteToShort(bytes[20], bytes[21]);
	      // The length is big-endian from bytes 20 and 21, e.g. 0x00,0x05 gives 5; a value with
	      // the high bit set is negative, the array allocation throws and the catch returns -1.
	      embedded = new byte[len];
	      if (is.read(embedded, 0, len) != len) {
	        return -1;
	      }
	      if (subcode == -128) {
	    	  embedded = Base64.decode(embedded);
	      }	
	    } catch(Exception ex) {
	    	// Any exception is logged and mapped to -1.
	    	this.logger.log(Level.WARNING, "(LS) MsgLSAParse decodeForCodePrivate failed !" + ex.toString());
	    	ex.printStackTrace();
	    	return -1;
	    }finally {
	      // Both references point to the same stream, so it is closed twice; closing a
	      // ByteArrayInputStream has no effect.
	      if (is != null) {
	        try {
	          is.close();
	        } catch (Exception ex) {
	          ex.printStackTrace();
	        }
	      }
	      if (inBStream != null) {
	        try {
	          inBStream.close();
	        } catch (Exception ex) {
	          ex.printStackTrace();
	        }
	      }
	    }
	    // A payload of length 0 returns 0.
	    return embedded == null || embedded.length == 0 ? 0 : embedded[0];
	}
	
	/**
	 * Masking low with 0xFF stops sign extension: 0x01,0x2C gives 300, and 0x00,0x80 gives 128
	 * rather than -128.
	 */
	private static short byteToShort(byte high, byte low) {
	    return (short) (high << 8 | low & 0xFF);
	}
	
	/**
	 * @return true if the header marks an application message and the code is not the odd code, false otherwise.
	 */
	public boolean isMsgOfNewPkt() {
		return this.isMsgOfNewPkt;
	}
	
	/**
	 * @return true if the message has proper value of header and code, false otherwise.
	 */
	public boolean isMsg() {
		return this.isMsg;
	}
	
	public int getDataLength() {
		// Adds the 22-byte header to the payload length reported by the PDU; PDU is only set when
		// the buffer held at least 22 bytes.
		return this.PDU.getDataLength() + 22;
	}

	public int getPktLength() {
		return pktLength;
	}

	public void setPktLength(int pktLength) {
		this.pktLength = pktLength;
	}

	public byte[] getIP() {
		return IP;
	}

	public int getPORT() {
		return PORT;
	}

	public LSAoo getLoo() {
		return loo;
	}


}
