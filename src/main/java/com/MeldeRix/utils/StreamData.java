/*
 * Process-wide static fields shared across the app: server and web addresses, the names of the
 * config and node-list XML files, login and customer fields, and a recorded file duration. Every
 * member is static, so a value written from one screen is seen by all others. ServerAddress starts
 * out as defaultServerAddress, so a changed address can be restored from it.
 */
package com.MeldeRix.utils;

import com.MeldeRix.entity.PlayNode;

public class StreamData {

	/**
	 * 当前推流正在修改或删除的设备
	 */
	public static PlayNode modifiNode;
	
	/**
	 * 默认服务地址和端口
	 */
	public static String defaultServerAddress = "hub.cloud.example:8300";
	public static String ServerAddress = defaultServerAddress;
	public static String WebAddress = "web.cloud.example";//web验证地址
	public static String ConfigXmlname = "//data//data//com.HkstreamNat//"+"ConfigXml.xml";
	public static String NodelistXmlname = "//data//data//com.HkstreamNat//"+"NodelistXml.xml";
	public static String NodelistXmlname_1 = "NodelistXml.xml";
	
	public static String ConfigXmlname_1 = "ConfigXml.xml";
	
	public static String UMID = "YOUR_UMID";
	public static String Caption = "";
	public static String CustomName = "";
	public static int CustomID = 0 ;
	/**
	 * 用户名
	 */
	public static String UserName = "";
	public static int Port = 8300;
	public static String Version = "";
	public static String Password = "";
	public static String imsi = "";
	public static boolean isRemenber = false;
	public static String Devicetype = "";
	  public static int FileTime = 0;
	  public static boolean isService = false;
	  
	  /**
	   * Treats FileTime as milliseconds and splits it into whole minutes and leftover seconds,
	   * without zero padding. For example, 125000 gives 2 minutes and 5000 ms, so 5 seconds, and
	   * the result is "2:5".
	   */
	  public static String GetFileTimeFormatstring() {

	        int FileMinute = FileTime/(1000*60);
	        int FileSecond = (FileTime%(1000*60))/1000;
	        String FileTimeString = FileMinute+":"+FileSecond;
	        return FileTimeString;
	    }

}
