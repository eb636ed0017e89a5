package com.Player.web.response;

public class ServerListInfo {
	public String ust_ip;
	public int ust_port;
	public String ust_alias;
	public String ust_country;
	public boolean isSelect;

	public ServerListInfo() {
	}

	public ServerListInfo(String name, String ust_ip, int ust_port) {
		this.ust_alias = name;
		this.ust_ip = ust_ip;
		this.ust_port = ust_port;
	}
}
