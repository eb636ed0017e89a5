/*
 * A record type's name; copy returns a new instance holding the same name.
 */
package com.Player.Source;

public class TDevRecordType {
	public String name;

	public TDevRecordType() {
	}

	public static TDevRecordType copy(TDevRecordType info) {
		TDevRecordType ret = new TDevRecordType();
		ret.name = info.name;
		return ret;
	}
}
