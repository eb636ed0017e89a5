package com.Player.Source;

import java.util.List;

/**
 * A device's channels, record types and alarm types, handed to CustomIntface.
 */
public class TCustomData {
	/**
	 * Each list is null until it is set.
	 */
	public List<TDevChannelInfo> tDevChannelInfo;
	public List<TDevRecordType> tDevRecordType;
	public List<TDevAlarmEvent> tDevAlarmEvent;

	public TCustomData() {
	}
}
