package com.mp4.maker;

/**
 * Writes the boxes of an MP4 file with one video track, one sample a chunk, into a buffer: ftyp
 * and the mdat header first (initWriter), the moov after the media data (endWrite). The media
 * data itself is written by the caller between the two parts.
 */
public class MP4Chunk {
	private byte[] buf;
	private int pos;
	private int[] sizes;
	private int count;
	private int fps, width, height;
	private int mdatPos;
	private byte[] sps, pps, desInfo;

	/**
	 * @param frames number of samples to come
	 * @param cap bytes of the buffer: room for the boxes and 8 bytes a sample
	 */
	public MP4Chunk(int frames, int cap) {
		sizes = new int[frames];
		buf = new byte[cap];
	}

	public void initWriter(int fps, int w, int h) {
		this.fps = fps;
		this.width = w;
		this.height = h;
		int box = begin("ftyp");
		put("isom");
		putInt(0x200);
		put("isom");
		put("iso2");
		put("avc1");
		put("mp41");
		end(box);
		mdatPos = pos;
		putInt(8);
		put("mdat");
	}

	public void setSPSandPPS(byte[] sps, byte[] pps) {
		this.sps = sps;
		this.pps = pps;
	}

	/**
	 * MPEG-4 video decoder specific info, for a track without SPS/PPS.
	 */
	public void setDesInfo(byte[] desInfo) {
		this.desInfo = desInfo;
	}

	public void writeChunk(int track, int size) {
		sizes[count++] = size;
	}

	/**
	 * Sets the mdat size and appends the moov.
	 * 
	 * @param mdatDataOffset file offset of the first sample
	 */
	public void endWrite(int mdatDataOffset) {
		long dataLen = 0;
		for (int i = 0; i < count; i++)
			dataLen += sizes[i];
		int end = pos;
		pos = mdatPos;
		putInt((int) (8 + dataLen));
		pos = end;
		int timescale = fps * 1000;
		int duration = count * 1000;// in timescale units: 1000 a sample
		int movieDuration = count * 1000 / fps;// ms
		int moov = begin("moov");
		int mvhd = begin("mvhd");
		putInt(0);
		putInt(0);
		putInt(0);
		putInt(1000);
		putInt(movieDuration);
		putInt(0x00010000);
		putShort(0x0100);
		zeros(10);
		matrix();
		zeros(24);
		putInt(2);
		end(mvhd);
		int trak = begin("trak");
		int tkhd = begin("tkhd");
		putInt(3);// enabled, in movie
		putInt(0);
		putInt(0);
		putInt(1);
		putInt(0);
		putInt(movieDuration);
		zeros(16);
		matrix();
		putInt(width << 16);
		putInt(height << 16);
		end(tkhd);
		int mdia = begin("mdia");
		int mdhd = begin("mdhd");
		putInt(0);
		putInt(0);
		putInt(0);
		putInt(timescale);
		putInt(duration);
		putShort(0x55c4);// "und"
		putShort(0);
		end(mdhd);
		int hdlr = begin("hdlr");
		putInt(0);
		putInt(0);
		put("vide");
		zeros(12);
		put("VideoHandler");
		buf[pos++] = 0;
		end(hdlr);
		int minf = begin("minf");
		int vmhd = begin("vmhd");
		putInt(1);
		zeros(8);
		end(vmhd);
		int dinf = begin("dinf");
		int dref = begin("dref");
		putInt(0);
		putInt(1);
		putInt(12);
		put("url ");
		putInt(1);// media data in this file
		end(dref);
		end(dinf);
		int stbl = begin("stbl");
		int stsd = begin("stsd");
		putInt(0);
		putInt(1);
		int entry = begin(sps != null ? "avc1" : "mp4v");
		zeros(6);
		putShort(1);
		zeros(16);
		putShort(width);
		putShort(height);
		putInt(0x00480000);
		putInt(0x00480000);
		putInt(0);
		putShort(1);
		zeros(32);
		putShort(0x18);
		putShort(0xffff);
		if (sps != null) {
			int avcC = begin("avcC");
			buf[pos++] = 1;
			buf[pos++] = sps[1];
			buf[pos++] = sps[2];
			buf[pos++] = sps[3];
			buf[pos++] = (byte) 0xff;// 4-byte NAL lengths
			buf[pos++] = (byte) 0xe1;// one SPS
			putShort(sps.length);
			put(sps);
			buf[pos++] = 1;
			putShort(pps.length);
			put(pps);
			end(avcC);
		} else {
			int esds = begin("esds");
			putInt(0);
			descriptor(3, 3 + 2 + 13 + 2 + desInfo.length + 3);
			putShort(1);// ES_ID
			buf[pos++] = 0;
			descriptor(4, 13 + 2 + desInfo.length);
			buf[pos++] = 0x20;// MPEG-4 visual
			buf[pos++] = 0x11;// visual stream
			zeros(11);
			descriptor(5, desInfo.length);
			put(desInfo);
			descriptor(6, 1);
			buf[pos++] = 2;
			end(esds);
		}
		end(entry);
		end(stsd);
		int stts = begin("stts");
		putInt(0);
		putInt(1);
		putInt(count);
		putInt(1000);
		end(stts);
		int stsc = begin("stsc");
		putInt(0);
		putInt(1);
		putInt(1);
		putInt(1);
		putInt(1);
		end(stsc);
		int stsz = begin("stsz");
		putInt(0);
		putInt(0);
		putInt(count);
		for (int i = 0; i < count; i++)
			putInt(sizes[i]);
		end(stsz);
		int stco = begin("stco");
		putInt(0);
		putInt(count);
		long offset = mdatDataOffset;
		for (int i = 0; i < count; i++) {
			putInt((int) offset);
			offset += sizes[i];
		}
		end(stco);
		end(stbl);
		end(minf);
		end(mdia);
		end(trak);
		end(moov);
	}

	public byte[] getChunkBuf() {
		return buf;
	}

	public int getChunkSize() {
		return pos;
	}

	private int begin(String type) {
		int start = pos;
		putInt(0);
		put(type);
		return start;
	}

	private void end(int start) {
		int end = pos;
		pos = start;
		putInt(end - start);
		pos = end;
	}

	private void descriptor(int tag, int len) {
		buf[pos++] = (byte) tag;
		buf[pos++] = (byte) len;
	}

	private void matrix() {
		putInt(0x00010000);
		zeros(12);
		putInt(0x00010000);
		zeros(12);
		putInt(0x40000000);
	}

	private void zeros(int n) {
		pos += n;
	}

	private void putShort(int v) {
		buf[pos++] = (byte) (v >>> 8);
		buf[pos++] = (byte) v;
	}

	private void putInt(int v) {
		put(OWSPUtil.BigEdition(v));
	}

	private void put(String fourcc) {
		for (int i = 0; i < fourcc.length(); i++)
			buf[pos++] = (byte) fourcc.charAt(i);
	}

	private void put(byte[] b) {
		System.arraycopy(b, 0, buf, pos, b.length);
		pos += b.length;
	}
}
