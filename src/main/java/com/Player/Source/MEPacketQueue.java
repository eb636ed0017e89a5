package com.Player.Source;

/**
 * Queue of talk-back audio packets.
 */
public class MEPacketQueue {
	public int capacity;

	public MEPacketQueue(int capacity) {
		// The capacity is fixed when the queue is made.
		this.capacity = capacity;
	}
}
