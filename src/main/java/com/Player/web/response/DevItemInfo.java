package com.Player.web.response;

/**
 * One node of the device tree (directory or device).
 */
public class DevItemInfo {
	public int node_id;
	public int parent_node_id;
	public int node_type;// 0、1 目录，2 设备
	public String node_name;
	public int conn_mode;
	public int vendor_id;
	public String umid;
	public String ip;
	public String dev_user;
	public String dev_passaword;
	public int dev_ch_num;
	public int dev_ch_no;
	public int dev_stream_no;
	public String conn_params;

	public DevItemInfo() {
	}

	/**
	 * 组合设备连接参数，格式 "VendorId=..,DevId=..,DevIp=..,DevPort=..,DevUserName=..,DevUserPwd=..,DevChNo=..,DevStreamNo=.."
	 */
	public static String toConnectParams(int vendor_id, String umid, String addr, int port, String user, String pwd,
			int ch_num, int ch_no, int stream_no) {
		return "VendorId=" + vendor_id + ",DevId=" + umid + ",DevIp=" + addr + ",DevPort=" + port + ",DevUserName="
				+ user + ",DevUserPwd=" + pwd + ",DevChNo=" + ch_no + ",DevStreamNo=" + stream_no;
	}
}
