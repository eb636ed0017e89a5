package com.Player.Source;

/**
 * Stands in for the device SDK's native source of a stream relayed by the P2P server: the
 * simulated camera (SimHost) sends it the same way as NewLiveSource.
 */
public class OwspLiveSource extends NewLiveSource {
	public OwspLiveSource() {
	}
}
