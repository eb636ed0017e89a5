package com.MeldeRix.entity;

/**
 * 当前登录用户信息
 */
public class UserInfo {
	private String address;
	private String userName;
	private String password;
	private String imsi;
	private int port;
	private boolean localMode;

	public UserInfo(String address, String userName, String password,
			String imsi, int port, boolean localMode) {
		// Values are stored as given, with no check for null or empty ones.
		this.address = address;
		this.userName = userName;
		this.password = password;
		this.imsi = imsi;
		this.port = port;
		this.localMode = localMode;
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The password is the only field that can change after construction.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getImsi() {
		return imsi;
	}

	public boolean isLocalMode() {
		return localMode;
	}
}
