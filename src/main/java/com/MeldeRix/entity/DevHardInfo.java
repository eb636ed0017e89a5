package com.MeldeRix.entity;

/**
 * Device hardware information. The string fields stay null until assigned; the int fields start at
 * 0.
 */
public class DevHardInfo {
	
	public String SYS_Version;//系统版本号
	public String P2P_Version;//P2P版本号
	public String Dev_Type;//机器类型
	public String Dev_Model;//机器型号
	public String Dev_Serial;//机器序列号
	public int Cloud_State = 0;//包月状态
	public int Cloud_Fail = 0;//失败原因
	public int Channel_Num = 0;//通道数
}
