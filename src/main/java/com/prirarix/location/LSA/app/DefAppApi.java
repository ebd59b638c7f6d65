/*
 * Default application hooks: gather and query replies pass through unchanged, while a
 * user-position report is answered with an ack that carries the report's fields as comma-separated
 * text.
 */
package com.prirarix.location.LSA.app;

import com.prirarix.location.LSA.message.MsgLSA;
import com.prirarix.location.LSA.message.MsgLSAAck;
import com.prirarix.location.LSA.message.MsgLSALsMngMU;
import com.prirarix.location.LSA.message.MsgLSALsQueryLocResp;
import com.prirarix.location.LSA.tools.DataChanger;

import java.util.Properties;

/**
 * Default hooks: replies are handed on as they are; a user-position reply becomes the text
 * "reqid,mapid,mac,x,y,locatetimeMs,ip" after the header.
 */
public class DefAppApi extends AppApi {

	public DefAppApi(SocketApp sockapp, Properties conf) {
		super(sockapp, conf);
	}

	@Override
	public MsgLSA CallBackHookProcessOfLSMngMU(MsgLSALsMngMU resp) {
		// The ack starts from a blank 22-byte buffer and copies the report's request ID.
		MsgLSAAck ack = new MsgLSAAck(new byte[22], 0);
		ack.setRequestID(resp.getRequestID());
		// The MAC is written as hex through DataChanger; for example, reqid 5 on map 3 gives
		// "5,3,<hex mac>,x,y,time,ip".
		String text = resp.getReqid() + "," + resp.getMapid() + "," + DataChanger.bytesToHexString(resp.getMumac())
				+ "," + resp.getLocx() + "," + resp.getLocy() + "," + resp.getLocatetime() + "," + resp.getMuip();
		ack.update(text.getBytes());
		return ack;
	}

	@Override
	public MsgLSA CallBackHookProcessOfLSGatherResp(MsgLSA resp, byte code) {
		return resp;
	}

	@Override
	public MsgLSA CallBackHookProcessOfLSQueryResp(MsgLSALsQueryLocResp resp, byte code) {
		return resp;
	}
}
