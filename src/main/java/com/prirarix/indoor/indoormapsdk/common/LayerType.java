package com.prirarix.indoor.indoormapsdk.common;

/**
 * Content kind of a layer.
 */
public enum LayerType {
	BITMAP, VECTOR, TEXT
}
