/*
 * Helpers for small UTF-8 text files and for collecting the device tree from a PlayerClient.
 * writeFile and readFile create a missing file before acting, so a new path reads as an empty
 * string. GetDevList walks the tree depth first through one static PlayerClient and appends nodes
 * to the caller's list. toDevItemInfo copies node fields into a DevItemInfo.
 */
package com.Player.web.websocket;

import android.text.TextUtils;

import com.Player.Core.PlayerClient;
import com.Player.Source.LogOut;
import com.Player.Source.TFileListNode;
import com.Player.web.response.DevItemInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

public class FileUtils {
	/**
	 * Created on the first GetDevList call and shared by all later calls, recursive ones included.
	 */
	static PlayerClient playerclient;


	/**
	 * 把临时记录保存到本地
	 * 
	 * @param fileName
	 * @param jsonResult
	 * @return
	 */
	public static boolean writeFile(String fileName, String jsonResult) {
		boolean result = false;
		File saveFile = new File(fileName);
		try {
			if (!saveFile.exists()) {
				saveFile.createNewFile();
			}
			// Empty text deletes the file and still returns true.
			if (TextUtils.isEmpty(jsonResult)) {
				saveFile.delete();
			} else {
				// Overwrites any existing content instead of appending.
				OutputStreamWriter ouw = new OutputStreamWriter(new FileOutputStream(saveFile), "UTF-8");
				BufferedWriter bw = new BufferedWriter(ouw);
				try {
					bw.write(jsonResult);
				} finally {
					bw.close();
				}
			}
			result = true;
		} catch (Exception e) {
			LogOut.e("writeFile", "保存记录出错");
			e.printStackTrace();
		}
		return result;
	}

	public static String readFile(String filePath) {
		StringBuilder sb = new StringBuilder();
		String temp = "";
		File readFile = new File(filePath);
		try {
			if (!readFile.exists()) {
				readFile.createNewFile();
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(readFile), "UTF-8"));
			try {
				// Lines are joined without separators; example: lines "a" and "b" give "ab".
				while ((temp = br.readLine()) != null) {
					sb.append(temp);
				}
			} finally {
				br.close();
			}
		} catch (Exception e) {
			LogOut.e("readFile", "读取记录出错");
			e.printStackTrace();
			// Any read error returns an empty string, the same as an empty file.
			return "";
		}
		return sb.toString();
	}

	public static boolean GetDevList(int dwQueryNodeId, List<TFileListNode> tFileListNodes) {
		if (playerclient==null) {
			playerclient = new PlayerClient();
		}
		boolean isSeccess = true;
		int hDevList = playerclient.DevListQuery(dwQueryNodeId);

		// A zero handle means the query failed, and nothing is added.
		if (hDevList != 0) {
			playerclient.DevListMoveFirst(hDevList);
			while (true) {
				TFileListNode tmpFileListNode = playerclient.DevListGetNextNode(hDevList);
				if (tmpFileListNode == null) {
					break;
				}
				// Nodes under the root query are forced to parent id 0.
				if (dwQueryNodeId == 0) {
					tmpFileListNode.dwParentNodeId = 0;
				}
				// Types 0 and 1 are added and then queried for their own children before the walk
				// continues; type 2 is added as a leaf; other types are skipped.
				if (tmpFileListNode.iNodeType == 0 || tmpFileListNode.iNodeType == 1) {
					LogOut.d("GetDevList", tmpFileListNode.toString());
					tFileListNodes.add(tmpFileListNode);
					GetDevList(tmpFileListNode.dwNodeId,  tFileListNodes);
				} else if (tmpFileListNode.iNodeType == 2) {
					LogOut.d("GetDevList", tmpFileListNode.toString());
					tFileListNodes.add(tmpFileListNode);
				}
			}
		} else {
			LogOut.e("GetDevList", "读取列表失败:" + hDevList);
		}
		playerclient.DevListRelease(hDevList);
		// Success means the list is non-empty, which counts entries the caller or earlier
		// recursion put there, not only this query's nodes.
		if (tFileListNodes.size()>0) {
			isSeccess = true ;
		}else {
			isSeccess = false ;
		}
		return isSeccess;
	}

	public static DevItemInfo toDevItemInfo(String node_name, int parent_node_id, int node_type, int conn_mode,
			int vendor_id, int node_id, String dev_umid, String dev_addr, int dev_port, String dev_user,
			String dev_passwd, int dev_ch_num, int dev_ch_no, int dev_stream_no) {
		// dev_addr is stored as ip and dev_umid as umid; dev_port reaches only conn_params.
		DevItemInfo devItemInfo = new DevItemInfo();
		devItemInfo.conn_mode = conn_mode;
		devItemInfo.node_name = node_name;
		devItemInfo.parent_node_id = parent_node_id;
		devItemInfo.node_type = node_type;
		devItemInfo.vendor_id = vendor_id;
		devItemInfo.node_id = node_id;
		devItemInfo.dev_ch_no = dev_ch_no;
		devItemInfo.dev_ch_num = dev_ch_num;

		devItemInfo.dev_user = dev_user;
		devItemInfo.ip = dev_addr;
		devItemInfo.umid = dev_umid;
		devItemInfo.dev_passaword = dev_passwd;
		devItemInfo.dev_stream_no = dev_stream_no;
		devItemInfo.conn_params = DevItemInfo.toConnectParams(vendor_id, dev_umid, dev_addr, dev_port, dev_user,
				dev_passwd, dev_ch_num, dev_ch_no, dev_stream_no);
		return devItemInfo;
	}
}
