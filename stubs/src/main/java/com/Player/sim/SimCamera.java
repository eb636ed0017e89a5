package com.Player.sim;

import com.Player.Core.PlayerSearchCore;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for a camera on the network, as the vendor's servers and the device SDK see it: its
 * settings (picture flip, motion detection, encoding per channel), hardware info, clock, Wi-Fi,
 * recordings and pictures on its card, the talk-back audio it received, the last PTZ command and
 * how far PTZ has turned it, and the channel and stream it is sending.
 */
public class SimCamera {
	public String id;
	public String name;
	public boolean online = true;
	/** Its address on the local network, for the device search; null when it is not on it. */
	public String lanAddr;
	public int channels = 1;
	/** On the server's demo list. */
	public boolean demo;
	public String user = "admin";
	public String password = "";

	public int pictureFlip;
	public int motionEnable = 1;
	public int motionLevel = 2;
	/** Encoding of each channel, made on first use. */
	final List<Codec> codecs = new ArrayList<Codec>();

	public String sysVersion = "v1.2.0";
	public String p2pVersion = "v2.0.3";
	public String devType = "IPC";
	public String devModel = "SIM-100";
	public int cloudState;
	/** Firmware version as the stream reports it (120 = v1.2.0) and the battery left in %. */
	public int version = 120;
	public int battery = 100;
	public int reboots;
	public long bootTime = System.currentTimeMillis();

	/** The camera's clock runs this many ms ahead of the host's. */
	public long clockOffset;

	/** Wi-Fi networks in reach; those in openNetworks need no password. */
	public String[] networks = { "Home", "Office", "Guest" };
	public String[] openNetworks = { "Guest" };
	public String ssid = "";
	public String wifiPassword = "";

	public final List<Record> recordings = new ArrayList<Record>();
	public final List<Record> pictures = new ArrayList<Record>();
	boolean seeded;

	public final ByteArrayOutputStream talk = new ByteArrayOutputStream();
	public int talkCodec;
	public int ptzCmd, ptzData;
	/** Where PTZ moves have turned the picture, in pixels (left and up negative). */
	public int panX, panY;
	public int channel, stream;

	/** Encoding settings of one channel: M_ the main stream, S_ the sub stream. */
	public static class Codec {
		public int mResolution = 2, mFrameRate = 15, mQuality = 2, mAudio = 1, mBitRate = 512;
		public int sResolution = 8, sFrameRate = 10, sQuality = 3, sAudio = 1, sBitRate = 128;
		public int[] mResolutions = { 1, 2, 3 };
		public int[] sResolutions = { 6, 8, 9 };
	}

	/** A recording or picture on the card; times in ms. */
	public static class Record {
		public int channel, type, size;
		public long start, end;
		public String name;
	}

	public synchronized Codec codec(int ch) {
		while (codecs.size() < channels) {
			codecs.add(new Codec());
		}
		return ch >= 0 && ch < codecs.size() ? codecs.get(ch) : null;
	}

	public long time() {
		return System.currentTimeMillis() + clockOffset;
	}

	public void setTime(long t) {
		clockOffset = t - System.currentTimeMillis();
	}

	/**
	 * Joins the network: it must be in reach, and a secured one takes a WPA key of 8 to 63
	 * characters.
	 */
	public synchronized boolean join(String net, String pwd) {
		if (!contains(networks, net)) {
			return false;
		}
		if (!contains(openNetworks, net) && (pwd == null || pwd.length() < 8 || pwd.length() > 63)) {
			return false;
		}
		ssid = net;
		wifiPassword = pwd;
		return true;
	}

	static boolean contains(String[] a, String s) {
		for (String x : a) {
			if (x.equals(s)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void reboot() {
		reboots++;
		bootTime = System.currentTimeMillis();
	}

	/** The camera saw something: the alarm goes to the accounts and sessions holding it. */
	public void raiseAlarm(int type) {
		SimHost.get().raiseAlarm(id, type);
	}

	/** Recordings (or pictures) of a channel (-1 all) that overlap from..to, of a type (ALL any). */
	public synchronized List<Record> find(boolean picture, int ch, long from, long to, int type) {
		seed();
		List<Record> found = new ArrayList<Record>();
		for (Record r : picture ? pictures : recordings) {
			if ((ch < 0 || r.channel == ch) && r.start <= to && r.end >= from
					&& (type == PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL || r.type == type)) {
				found.add(r);
			}
		}
		return found;
	}

	public synchronized Record file(String fileName) {
		seed();
		for (Record r : recordings) {
			if (r.name.equals(fileName)) {
				return r;
			}
		}
		for (Record r : pictures) {
			if (r.name.equals(fileName)) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Fills the card on first use: the last three days, on every channel a 10-minute recording
	 * every three hours from 00:30 that has ended by now, its type going round general, alarm,
	 * manual, probe, at the main stream's bit rate; each alarm recording comes with a picture.
	 */
	synchronized void seed() {
		if (seeded) {
			return;
		}
		seeded = true;
		int[] types = { PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_GENERAL, PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALARM,
				PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_MALUAL, PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_PROBE };
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -2);
		for (int day = 0; day < 3; day++) {
			for (int slot = 0; slot < 8; slot++) {
				c.set(Calendar.HOUR_OF_DAY, slot * 3);
				c.set(Calendar.MINUTE, 30);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				long start = c.getTimeInMillis(), end = start + 10 * 60 * 1000;
				if (end > now) {
					continue;
				}
				for (int ch = 0; ch < channels; ch++) {
					Record r = new Record();
					r.channel = ch;
					r.type = types[slot % 4];
					r.start = start;
					r.end = end;
					r.size = (int) ((end - start) / 1000 * codec(ch).mBitRate * 1024 / 8);
					r.name = String.format("ch%d_%tY%<tm%<td_%<tH%<tM%<tS.h264", ch, c);
					recordings.add(r);
					if (r.type == PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALARM) {
						Record p = new Record();
						p.channel = ch;
						p.type = r.type;
						p.start = start;
						p.end = start;
						p.size = 48 * 1024;
						p.name = String.format("ch%d_%tY%<tm%<td_%<tH%<tM%<tS.jpg", ch, c);
						pictures.add(p);
					}
				}
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
}
