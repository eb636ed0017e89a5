/*
 * Loads a config file as text and takes connection settings from it. getXml reads the whole file
 * as UTF-8. parseXml walks that text with an XmlPullParser and sends each start tag to
 * startElement, which copies known attributes of any Item element into the public fields. Fields
 * not found keep their earlier values, which start as empty strings and false. Text events only
 * log and clear key.
 */
package com.MeldeRix.entity;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;

public class ConfigXml {
	
	public String server = "";
	public String port = "";
	public String username = "";
	public String password = "";
	public String domain = "";
	public String imsi = "";
	public String information = "";
	/**
	 * Name of the latest start tag, cleared by each text event.
	 */
	private String key = null;
	public boolean rememberPassword = false;
	

	/**
	 * Returns null when the file cannot be opened or read, because every exception is caught and
	 * printed here.
	 */
	public String getXml(String file) throws IOException {
		String res = null;
		try {
			File Configfile = new File(file);
			InputStream Configfilestream = new FileInputStream(Configfile);
			// The buffer is sized from available() and filled by one read call.
			int length = Configfilestream.available();// 获得流的总字节数
			byte[] bdata = new byte[length]; // 根据以上字节数 决定存储流数据的字节数组.
			Configfilestream.read(bdata); // 将流存入字节数组
			res = EncodingUtils.getString(bdata, "UTF-8"); // 按UTF-8编码转换为字符串
			Configfilestream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
    public void parseXml(String xml) throws Exception {
    	// getBytes and InputStreamReader both use the platform default charset, so the text
    	// decodes back as it was. A null xml throws NullPointerException.
    	ByteArrayInputStream bytesInput = new ByteArrayInputStream(xml.getBytes());
        try {
        	InputStreamReader isr = new InputStreamReader(bytesInput);
        	XmlPullParser parser = Xml.newPullParser(); 
            parser.setInput(isr);
            boolean end = false;

            // Loops until END_DOCUMENT. A parse error is handed on to the caller, whose catch then
            // takes none of the fields.
            while (!end) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.START_DOCUMENT) {
                    Log.d("KXmlParser", "起始节点：" + parser.getName());
                } else if (eventType == XmlPullParser.START_TAG) {
                	// Only start tags carry data, and only attributes are read from them.
                	startElement(parser);
                } else if (eventType == XmlPullParser.TEXT) {
                	characters(parser);
                } else if (eventType == XmlPullParser.END_DOCUMENT) {
                    end = true;
                }
            }

        } catch (Exception e) {
            throw e;
        }
    }

    public void startElement(XmlPullParser parser) throws Exception {

    	String localName = parser.getName();
        key = localName;

        // Matching is case sensitive, on "Item" and on the attribute names, and other names are
        // skipped. Example: Item with server="a" and port="80" sets server to "a" and port to
        // "80". With several Item tags, later values overwrite earlier ones attribute by
        // attribute.
        if (key.equals("Item")) {
            int count = parser.getAttributeCount();
            Log.d("KXmlParser", "count" + count);
            String attrName;
            for (int i = 0; i < count; i++) {
                attrName = parser.getAttributeName(i);
                if (attrName.equals("server")) {
                    server = parser.getAttributeValue(i);
                } else if (attrName.equals("port")) {
                    port = parser.getAttributeValue(i);
                } else if (attrName.equals("username")) {
                	username = parser.getAttributeValue(i);
                } else if (attrName.equals("password")) {
                	password = parser.getAttributeValue(i);
                } else if (attrName.equals("domain")) {
                	domain = parser.getAttributeValue(i);
                } else if (attrName.equals("imsi")) {
                	imsi = parser.getAttributeValue(i);
                } else if (attrName.equals("information")) {
                	information  = parser.getAttributeValue(i);
                } else if (attrName.equals("remember")) {
                	// Unlike the names, the value is matched ignoring case, so "TRUE" also gives
                	// true and any other text gives false.
                	rememberPassword = parser.getAttributeValue(i).equalsIgnoreCase("true");
                }
            }
        }
    }

    public void endElement(XmlPullParser parser) {
    }

    /**
     * Logs the text and clears key.
     */
    public void characters(XmlPullParser parser) {
    	String xml = parser.getText();
        Log.d("ConfigXml", xml);
        key = null;
    }
}
