/*
 * Routes a received datagram to the handler hooks of the local endpoint and returns the bytes to
 * send back. Filter builds a MsgLSAParse; recognised packets are parsed through
 * MsgLSAParse.Analyze, which calls back into ProcessPkt. ProcessPkt dispatches by PDU code and by
 * whether the endpoint is a SocketLocServer or a SocketApp to one helper that calls the matching
 * api hook. A null from any step means no reply.
 */
package com.prirarix.location.LSA.message;

import com.prirarix.location.LSA.LSAoo;
import com.prirarix.location.LSA.app.AppApi;
import com.prirarix.location.LSA.app.SocketApp;
import com.prirarix.location.LSA.ls.LocServerApi;
import com.prirarix.location.LSA.ls.SocketLocServer;

import java.net.DatagramPacket;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MsgLSAProcess {
	private static final Logger logger = Logger.getLogger(MsgLSAProcess.class.getName().toLowerCase());
	
	public static byte[] Filter(LSAoo loo, DatagramPacket pkt){
		byte[] output = null;
		MsgLSAParse parse = new MsgLSAParse(loo, pkt);
		// Both flags must be set; otherwise the datagram goes to the location server's
		// unknown-packet hook, and on any other endpoint the result is null.
		if (parse.isMsg() && parse.isMsgOfNewPkt()) {
			byte[] bytes = pkt.getData();
			// This is the full buffer length from getData, which Analyze copies into the message.
			parse.setPktLength(bytes.length);
			MsgLSA msg = MsgLSAProcess.Parse(parse, bytes);
			if (msg != null) {
				output = msg.serialize();
			}
		} else {
			if (loo.isLocServer()) {
				LocServerApi api = ((SocketLocServer)loo).getApi();
				if (api != null) {
					
					// A hook exception is logged and swallowed, leaving output null.
					try {
						output = api.HookProcessUnknownPacketfromAPP(pkt);
					} catch (Exception ex) {
						logger.log(Level.WARNING, "[MsgLSA] Process Unknown Packet error{"+ ex.toString() +"}");
					}
				}
			}
		}
		return output;
	}
	
	private static MsgLSA Parse(MsgLSAParse parse, byte[] bytes){
		return parse.Analyze(parse, bytes);
	}

	/**
	 * Only code 48 reaches this method; a null api gives no reply.
	 */
	private static MsgLSA ProcessAPPPkt(MsgLSA msg) {
		LSAoo loo = msg.getLoo();
		MsgLSA result = null;
		LocServerApi api = ((SocketLocServer)loo).getApi();
		if (api == null) result = null;
		else {
			switch(msg.getPDUCode()) {
				case 48:
					result = api.HookProcessOfLSfromAPPMngMU((MsgLSAAppMngMU) msg); break;
				default: ;
			}
		}
		return result;
	}
	private static MsgLSA ProcessLSPkt(MsgLSA msg) {
		LSAoo loo = msg.getLoo();
		MsgLSA result = null;
		AppApi api = ((SocketApp)loo).getApi();
		if (api == null) result = null;
		else {
			switch(msg.getPDUCode()) {
				case 80:
					result = api.CallBackHookProcessOfLSMngMU((MsgLSALsMngMU) msg); break;
				default: ;
			}
		}
		return result;
	}
	
	/**
	 * Each code is handled on one endpoint type only, and the instanceof test guards the casts in
	 * the helpers: requests 48, 32 and 16 go to SocketLocServer, codes 80, 112 and 96 to
	 * SocketApp, and a message arriving at the other type yields null.
	 */
	public static MsgLSA ProcessPkt(MsgLSA msg, byte code_private) {
		MsgLSA result = null;
		switch(msg.getPDUCode()) { // get Code
			
			case 48: 
				if (msg.getLoo() instanceof SocketLocServer) result = MsgLSAProcess.ProcessAPPPkt(msg); break;
			case 80: 
				if (msg.getLoo() instanceof SocketApp) result = MsgLSAProcess.ProcessLSPkt(msg); break;
			case 32: 
				if (msg.getLoo() instanceof SocketLocServer) result = MsgLSAProcess.ProcessAPPQueryReqPkt(msg, code_private); break;
			case 112: 
				if (msg.getLoo() instanceof SocketApp) result = MsgLSAProcess.ProcessLSQueryRespPkt(msg, code_private); break;
			case 16: 
				if (msg.getLoo() instanceof SocketLocServer) result = MsgLSAProcess.ProcessAPPGatherReqPkt(msg, code_private); break;
			case 96: 
				if (msg.getLoo() instanceof SocketApp) result = MsgLSAProcess.ProcessLSGatherRespPkt(msg, code_private); break;
			default: ;
		}
		// The reply takes over the incoming message's encode flag.
		if (result != null) result.setEncode(msg.isEncode());
		return result;
	}
	
	/**
	 * Analyze builds MsgLSALsQueryLocResp only for payload bytes 7 and 9, and the byte is passed
	 * to the hook unchanged.
	 */
	private static MsgLSA ProcessLSQueryRespPkt(MsgLSA msg, byte code_private) {
		LSAoo loo = msg.getLoo();
		MsgLSA result = null;
		AppApi api = ((SocketApp)loo).getApi();
		if (api == null) result = null;
		else {
			result = api.CallBackHookProcessOfLSQueryResp((MsgLSALsQueryLocResp)msg, code_private);
		}
		return result;

	}
	/**
	 * The casts rely on Analyze having built the matching class for each payload byte: 1
	 * handshake, 3 gather, 5 finish; any other byte gives null.
	 */
	private static MsgLSA ProcessLSGatherRespPkt(MsgLSA msg, byte code_private) {
		LSAoo loo = msg.getLoo();
		MsgLSA result = null;
		AppApi api = ((SocketApp)loo).getApi();
		if (api == null) result = null;
		else {
			switch(code_private) {
				case 1: 
					result = api.CallBackHookProcessOfLSGatherResp((MsgLSALsHandShakeResp)msg, code_private);break;
				case 3:
					result = api.CallBackHookProcessOfLSGatherResp((MsgLSALsGatherResp)msg, code_private);break;
				case 5:
					result = api.CallBackHookProcessOfLSGatherResp((MsgLSALsFinishResp)msg, code_private);break;
				default: ;
			}
		}
		return result;
	}
	
	/**
	 * Analyze builds MsgLSAAppQueryLocReq only for payload bytes 6 and 8, and the byte is passed
	 * to the hook unchanged.
	 */
	private static MsgLSA ProcessAPPQueryReqPkt(MsgLSA msg, byte code_private) {
		LSAoo loo = msg.getLoo();
		MsgLSA result = null;
		LocServerApi api = ((SocketLocServer)loo).getApi();
		if (api == null) result = null;
		else {
			result = api.HookProcessOfAppQueryReq((MsgLSAAppQueryLocReq)msg, code_private);
		}
		return result;	
	}
	
	/**
	 * Same mapping as for responses, on the request side: 0 handshake, 2 gather, 4 finish,
	 * anything else null.
	 */
	private static MsgLSA ProcessAPPGatherReqPkt(MsgLSA msg, byte code_private) {
		LSAoo loo = msg.getLoo();
		MsgLSA result = null;
		LocServerApi api = ((SocketLocServer)loo).getApi();
		if (api == null) result = null;
		else {
			switch(code_private) {
				case 0: 
					result = api.HookProcessOfAppGatherReq((MsgLSAAppHandShakeReq)msg, code_private);break;
				case 2:
					result = api.HookProcessOfAppGatherReq((MsgLSAAppGatherReq)msg, code_private);break;
				case 4:
					result = api.HookProcessOfAppGatherReq((MsgLSAAppFinishReq)msg, code_private);break;
				default: ;
			}
		}
		return result;
	}
	
}
