/*
 * Serializable holder pairing a TDemoDevInfo with one device's connection fields: channel number,
 * port, user name, password, vendor id, stream number, IP and id. Each field has a plain getter
 * and setter. Defaults are channel 0, port 0, vendor id 1009 and stream number 1, and empty
 * strings for text.
 */
package com.MeldeRix.entity;

import com.Player.Source.TDemoDevInfo;

import java.io.Serializable;

public class DemoInfo implements Serializable {
	private static final long serialVersionUID = 7303074247808620453L;
	/**
	 * Null until setInfo is called or the public field is set directly.
	 */
	public TDemoDevInfo info;

	public TDemoDevInfo getInfo() {
		return info;
	}

	public void setInfo(TDemoDevInfo info) {
		this.info = info;
	}

	
	public int DevChNo = 0;// 通道号
	public int DevPort = 0;// 设备端口号
	public String DevUserName = "";// 登录用户名
	public int VendorId = 1009;// 厂商ID
	public int DevStreamNo = 1;// 码流编号
	public String DevIp ="";//ip地址
	public String DevId ="";//ID
	public String DevUserPwd ="";//密码
	public int getDevChNo() {
		return DevChNo;
	}
	public void setDevChNo(int devChNo) {
		DevChNo = devChNo;
	}
	public int getDevPort() {
		return DevPort;
	}
	public void setDevPort(int devPort) {
		DevPort = devPort;
	}
	public String getDevUserName() {
		return DevUserName;
	}
	public void setDevUserName(String devUserName) {
		DevUserName = devUserName;
	}
	public int getVendorId() {
		return VendorId;
	}
	public void setVendorId(int vendorId) {
		VendorId = vendorId;
	}
	public int getDevStreamNo() {
		return DevStreamNo;
	}
	public void setDevStreamNo(int devStreamNo) {
		DevStreamNo = devStreamNo;
	}
	public String getDevIp() {
		return DevIp;
	}
	public void setDevIp(String devIp) {
		DevIp = devIp;
	}
	public String getDevId() {
		return DevId;
	}
	public void setDevId(String devId) {
		DevId = devId;
	}
	public String getDevUserPwd() {
		return DevUserPwd;
	}
	public void setDevUserPwd(String devUserPwd) {
		DevUserPwd = devUserPwd;
	}
	
	
	
	
	

}
