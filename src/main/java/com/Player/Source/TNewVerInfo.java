package com.Player.Source;

/**
 * What the server says about a newer version of the app.
 */
public class TNewVerInfo {
	public int iUpRequire;// 0 none, 1 optional, 2 forced
	public int iFileSize;
	public String sNewVerNo = "";
	public String sUpPromptMsg = "";
	public String sUpDownLinkAddr = "";
	public String sFileName = "";

	public TNewVerInfo() {
	}
}
