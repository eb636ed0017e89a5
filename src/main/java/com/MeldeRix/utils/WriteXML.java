/*
 * Writes app data as UTF-8 XML to a writer supplied by the caller, using Android's XmlSerializer.
 * WriteEvent writes a list of MessageInfo records as an Events element with one Event child each.
 * WriteLocalConfig writes a single ptzStep value inside LocalConfig. endDocument flushes the
 * serializer, but neither method closes the writer, so the caller still owns it.
 */
package com.MeldeRix.utils;

import android.util.Xml;

import com.MeldeRix.entity.MessageInfo;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class WriteXML {


	/**
	 * Any exception, including an IOException, is caught and returned as false, and part of the
	 * document may already be in the stream by then. An empty list gives an Events element with no
	 * children.
	 */
	public static boolean WriteEvent(List<MessageInfo> events,OutputStreamWriter outStream)
			throws IllegalArgumentException, IllegalStateException,
			IOException {
		try {
		
		XmlSerializer serialzer = Xml.newSerializer();
		  serialzer.setOutput(outStream);
		  serialzer.startDocument("UTF-8", true);
		  
		  serialzer.startTag(null, "Events");
		
		  for(MessageInfo node : events) {
			  // Each Event gets the same seven children in a fixed order: ID, AlarmId, Name, Type,
			  // Message, Time and New. A null or an empty namespace both mean no namespace here.
			  serialzer.startTag(null, "Event");
				  serialzer.startTag("", "ID");
				  serialzer.text(String.valueOf(node.getId()));
				  serialzer.endTag("", "ID");
				  serialzer.startTag("", "AlarmId");
				  serialzer.text(String.valueOf(node.getAlarmId()));
				  serialzer.endTag("", "AlarmId");
				  serialzer.startTag("", "Name");
				  serialzer.text(String.valueOf(node.getName()));
				  serialzer.endTag("", "Name");
				  serialzer.startTag("", "Type");
				  serialzer.text(String.valueOf(node.getType()));
				  serialzer.endTag("", "Type");
				  serialzer.startTag("", "Message");
				  serialzer.text(String.valueOf(node.getMessage()));
				  serialzer.endTag("", "Message");
				  serialzer.startTag("", "Time");
				  serialzer.text(String.valueOf(node.getTime()));
				  serialzer.endTag("", "Time");
				  serialzer.startTag("", "New");
			      serialzer.text(String.valueOf(node.isNew()));
				  serialzer.endTag("", "New");

			  serialzer.endTag(null, "Event");
		  }
		  serialzer.endTag(null, "Events");
		  serialzer.endDocument();
		} catch(Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Unlike WriteEvent, this method lets serializer exceptions reach the caller instead of
	 * returning a flag.
	 */
	public static void WriteLocalConfig(int ptzStep,
			OutputStreamWriter outStream) throws IllegalArgumentException,
			IllegalStateException, IOException {
		XmlSerializer serialzer = Xml.newSerializer();
		  serialzer.setOutput(outStream);
		  serialzer.startDocument("UTF-8", true);
		  serialzer.startTag(null, "LocalConfig");

		  serialzer.startTag("", "ptzStep");
		  serialzer.text(String.valueOf(ptzStep));
		  serialzer.endTag("", "ptzStep");
		  serialzer.endTag(null, "LocalConfig");
		  serialzer.endDocument();
		  
		}
}
