package com.Player.Source;

/**
 * The client description sent with a login.
 */
public class TLoginParam {
	public int iClientType;
	public String sDevModel;
	public String sDevVersion;
	public String sClientOwner;
	public String sClientCustomFlag;
	public String sClientLanguage;

	public TLoginParam() {
	}
}
