/*
 * Callback for log lines, each given a color, a tag and message text.
 */
package com.Player.Source;

public interface LogLisenter {
	public void OnLogLisenter(int color, String tag, String msg);
}
