package com.prirarix.location.LSA.app;

import com.prirarix.location.LSA.message.MsgLSA;
import com.prirarix.location.LSA.message.MsgLSALsMngMU;
import com.prirarix.location.LSA.message.MsgLSALsQueryLocResp;

import java.util.Properties;

/**
 * Application-side hooks for the location server's replies, as LocServerApi is for the server
 * side. The message each hook returns is serialised and handed to the SocketApp caller.
 */
public abstract class AppApi {

	private Properties props;
	private SocketApp sockapp;

	protected AppApi(SocketApp sockapp, Properties conf) {
		this.sockapp = sockapp;
		this.props = conf;
	}

	public Properties getProps() {
		return props;
	}

	protected SocketApp getSockapp() {
		return sockapp;
	}

	public abstract MsgLSA CallBackHookProcessOfLSMngMU(MsgLSALsMngMU resp);

	/** Handshake, gather and finish replies. */
	public abstract MsgLSA CallBackHookProcessOfLSGatherResp(MsgLSA resp, byte code);

	public abstract MsgLSA CallBackHookProcessOfLSQueryResp(MsgLSALsQueryLocResp resp, byte code);
}
