/*
 * Empty codec object for SourceInterface's CameraGetDevCodec and CameraSetDevCodec.
 */
package com.Player.Source;

public class TDevCodec {
	public TDevCodec() {
	}
}
