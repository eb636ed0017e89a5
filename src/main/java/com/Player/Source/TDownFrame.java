/*
 * Frame holder whose only field is the byte array iData.
 */
package com.Player.Source;

public class TDownFrame {
	public byte[] iData;

	public TDownFrame() {
	}
}
