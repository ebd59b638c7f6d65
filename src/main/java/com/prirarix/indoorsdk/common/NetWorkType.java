package com.prirarix.indoorsdk.common;

/**
 * Transport to the location server.
 */
public enum NetWorkType {
	NET_TYPE_TCP, NET_TYPE_UDP
}
