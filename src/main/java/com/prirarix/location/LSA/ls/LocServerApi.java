/*
 * Abstract base that application code extends to answer requests reaching the location server. It
 * keeps the socket server and a configuration set, both given to the constructor. It declares four
 * hooks: gather requests, query requests, management requests, and packets of no known kind.
 */
package com.prirarix.location.LSA.ls;

import com.prirarix.location.LSA.message.MsgLSA;
import com.prirarix.location.LSA.message.MsgLSAAppMngMU;
import com.prirarix.location.LSA.message.MsgLSALsMngMU;

import java.net.DatagramPacket;
import java.util.Properties;

public abstract class LocServerApi 
{
	private Properties props;
	private SocketLocServer sockls;
	
    public Properties getProps() {
		return props;
	}

	public void setProps(Properties props) {
		this.props = props;
	}

	protected SocketLocServer getSockls() {
		return sockls;
	}

	//hook函数，只处理从APP_LS类报文中解析出来的如果是采集或更新位置信息的数据包
	//如果需要request，返回需request的APP_LS类报文
	//如果不需要request，返回null
	public abstract MsgLSA HookProcessOfAppGatherReq(MsgLSA req,byte muReq);
		
	public abstract MsgLSA HookProcessOfAppQueryReq(MsgLSA req,byte muReq);
		
	public abstract MsgLSALsMngMU HookProcessOfLSfromAPPMngMU(MsgLSAAppMngMU req);
	
	public abstract byte[] HookProcessUnknownPacketfromAPP(DatagramPacket req);

    /**
     * The socket server is reachable only through the protected getSockls. The configuration goes
     * through setProps, so a subclass override of setProps also runs here.
     */
    protected LocServerApi(SocketLocServer socletLocServer,Properties conf)
    {
    	sockls = socletLocServer;
        setProps(conf);
    }
}
