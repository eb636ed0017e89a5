package com.MeldeRix.entity;

import java.util.List;

/**
 * Hands a chosen device, or all channels of a DVR, to the live view.
 */
public interface OnClickItemToAddListener {
	public void playItemNode(PlayNode node);

	/**
	 * parentNodeId is the dwNodeId of the DVR whose channels nodeList holds.
	 */
	public void playAllItemNode(List<PlayNode> nodeList, int parentNodeId);
}
