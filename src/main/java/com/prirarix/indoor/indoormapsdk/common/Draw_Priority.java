package com.prirarix.indoor.indoormapsdk.common;

/**
 * Drawing priority of a layer: later constants are drawn above earlier ones and are hit first.
 */
public enum Draw_Priority {
	MIDDLE, USERICON
}
