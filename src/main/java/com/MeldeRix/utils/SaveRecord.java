/*
 * Writes the alarm list to path as UTF-8 XML through WriteXML.WriteEvent and returns its result.
 * It returns false, after logging, when opening or writing throws.
 */
package com.MeldeRix.utils;

import com.MeldeRix.entity.MessageInfo;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * 保存报警记录到本地文件
 */
public class SaveRecord {

	public static boolean saveEventXml(String path, List<MessageInfo> events) {
		try {
			OutputStreamWriter writer = new OutputStreamWriter(
					new FileOutputStream(path), "UTF-8");
			boolean ret = WriteXML.WriteEvent(events, writer);
			writer.close();
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
