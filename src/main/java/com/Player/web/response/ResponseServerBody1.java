package com.Player.web.response;

public class ResponseServerBody1 {
	public String auth_ip;// 认证服务器
	public String ust_ip;// ust服务器
	public int ust_port;
}
