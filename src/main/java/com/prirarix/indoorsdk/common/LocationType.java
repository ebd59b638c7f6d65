package com.prirarix.indoorsdk.common;

/**
 * Where the position is computed: by the location server from what it holds for the device,
 * by the server from the scan the terminal sends, or on the device from fingerprint files.
 */
public enum LocationType {
	Net_side, Terminal_side, Off_line
}
