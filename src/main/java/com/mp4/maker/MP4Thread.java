/*
 * Builds an MP4 file from encoded video frames in H.264 Annex B form, in two phases. Each
 * writeQueue call rewrites the frame's 4-byte start codes into big-endian NAL lengths, appends the
 * result to a temporary file and records its size in FrameSizelist; key frames also update the
 * stored SPS and PPS. WriteMP4 then has MP4Chunk lay out the container from those sizes and the
 * stream settings, and writes its buffer before and after a copy of the temporary file.
 * initMP4Writer must run first, since writeQueue and WriteMP4 both use the stream it opens.
 */
package com.mp4.maker;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MP4Thread {
	/**
	 * Static, so every instance shares it; WriteMP4 passes SPS and PPS when it is true and DesInfo
	 * otherwise.
	 */
	public static boolean isH264 = true;
	public MP4Chunk _mp4Chunk;
	public int width = 352;
	public int height = 288;
	public int FPS = 5;
	/**
	 * Set by getOneFrame to copies of the last SPS and PPS NAL units seen, without start codes;
	 * null until a frame holding them has been queued.
	 */
	byte[] SPS;
	byte[] PPS;
	byte[] DesInfo;

	String tempFilePath;
	FileOutputStream tempFileOutputStream;
	/**
	 * One entry per writeQueue call, in call order, giving the bytes appended to the temporary
	 * file for that frame; WriteMP4 hands them to MP4Chunk in the same order.
	 */
	public List<Integer> FrameSizelist = new ArrayList<Integer>();

	/**
	 * Any old file at the path is deleted before it is opened in append mode, so appends only
	 * build up within one recording. Returns false when the stream cannot be opened.
	 */
	public boolean initMP4Writer(int w,int h,int f,String tempFiles) {
		boolean result = true;
		this.width = w;
		this.height = h;
		this.FPS   = f;
		tempFilePath = tempFiles;
		File tempfile = new File(tempFilePath);
		if (tempfile.exists())
			tempfile.delete();
		try {
			tempFileOutputStream = new FileOutputStream(tempFilePath, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		}
			return result;
	}
	
	public boolean SetMP4WHF(int w,int h,int f){
		this.width=w;
		this.height=h;
		this.FPS=f;
				return true;
	}

	/**
	 * The first NAL unit's type picks the path: 0x65 & 0x1F is 5 and goes through getOneFrame,
	 * while 0x41 & 0x1F is 1 and goes through getPFrame. Both rewrite bytes in the caller's array,
	 * and the byte four past the first start code must exist.
	 */
	public void writeQueue(byte[] bytes) throws IOException {
		SourceFrame _frame = new SourceFrame();
		int iInc = OWSPUtil.getFirstNalu(bytes);
		byte naluhead = bytes[iInc + 4];
		if ((naluhead&0x1F)==0x05||(naluhead&0x1F)==0x06||(naluhead&0x1F)==0x07||(naluhead&0x1F)==0x08)
		{
			_frame.type = 0;
			byte[] mainbuf = getOneFrame(bytes, iInc, bytes.length);
			_frame.iData = mainbuf;
		}else
		{
			_frame.type = 1;
			// getPFrame finds the first NAL unit again and takes the length as the end index.
			byte[] mainbuf = getPFrame(bytes, bytes.length);
			_frame.iData = mainbuf;
		}
		tempFileOutputStream.write(_frame.iData);
		tempFileOutputStream.flush();
		FrameSizelist.add(_frame.iData.length);
	}

	public boolean WriteMP4(String mp4FilePath) {
		try {
			DataOutputStream d = null;
			File file = null;
			// Closing first puts every queued byte on disk before the copy; writeQueue cannot be
			// used after this.
			tempFileOutputStream.close();
			file = new File(tempFilePath);
			if (file.exists()) {
				d = new DataOutputStream(new FileOutputStream(mp4FilePath));
				try (DataOutputStream out = d; FileInputStream fis = new FileInputStream(file)) {
				_mp4Chunk = new MP4Chunk(FrameSizelist.size(), FrameSizelist.size() * 8 + 10240);
				_mp4Chunk.initWriter(FPS, width, height);
				if (isH264)
				{
					_mp4Chunk.setSPSandPPS(SPS, PPS);
				}else {
					_mp4Chunk.setDesInfo(DesInfo);
				}
				// The chunk size before any writeChunk call is the split point: buffer bytes
				// before it go ahead of the frame data and the rest follow it.
				int rememberPos = getMP4FileSize();
				for (int i = 0; i < FrameSizelist.size(); i++)
					_mp4Chunk.writeChunk(0, FrameSizelist.get(i));
        		_mp4Chunk.endWrite(rememberPos);
        		d.write(getMP4File(), 0, rememberPos);
        		d.flush();
    			byte[] buffer;
    			try {
    				buffer = new byte[256 * 1024];
    			} catch (OutOfMemoryError e) {
    				e.printStackTrace();
    				return false;  
    			}
                while (true)
                {
                    int byteread = fis.read(buffer);
                    if (byteread == -1)
                        break;
                    d.write(buffer, 0, byteread);
                    d.flush();
                }
                fis.close();
                file.delete();
                // The rest of the chunk buffer, from the split point to its final size, is written
                // after the frame data.
                d.write(getMP4File(), rememberPos, getMP4FileSize() - rememberPos);
                d.flush();
                d.close();
                return true;
				}
			}
			return false;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	public byte[] getMP4File() {
		return _mp4Chunk.getChunkBuf();
	}
	public int getMP4FileSize() {
		return _mp4Chunk.getChunkSize();
	}
	public int getMP4FrameSize() {
		return FrameSizelist.size();
	}

	
	/**
	 * Rewrites each 4-byte start code in place as a big-endian NAL length, which modifies the
	 * caller's array. Types 6, 7, 8, 5 and 1 are handled; any other type stops the loop. SPS and
	 * PPS are copied out as they are found.
	 */
	public byte[] getOneFrame(byte[] m_tmpdata, int iInc, int iLen)
	{
		// m_nInc keeps the first start code's offset so the returned copy can drop any bytes
		// before it.
		int m_nInc = iInc;
		// Replace each NALU start code with its big-endian length
		while (iInc + 4 < iLen)
		{
			byte naluhead = m_tmpdata[iInc + 4];
				if ((naluhead&0x1F)==0x06)//SEI数据转为4字节长度显示，作用是跳过视频的SEI数据。当前值通过获取当前包的长度来得出
				{
					int iSEILen = OWSPUtil.getNalLen(m_tmpdata, iInc + 4);
					byte[] SEILen = OWSPUtil.BigEdition(iSEILen);
					for (int i = 0; i < 4; i++)
						m_tmpdata[iInc + i] = SEILen[i];
					iInc += 4 + iSEILen;
				} else if ((naluhead&0x1F)==0x07){
					// With a 10-byte SPS at offset 0, bytes 0 to 3 become 00 00 00 0A and iInc
					// moves to 14, where the next start code is expected.
					int iSPSLen = OWSPUtil.getNalLen(m_tmpdata, iInc + 4);
					byte[] iSPS = new byte[iSPSLen];
					System.arraycopy(m_tmpdata, iInc + 4, iSPS, 0, iSPSLen);
					SPS = iSPS;
					byte[] SPSLen = OWSPUtil.BigEdition(iSPSLen);
					for (int i = 0; i < 4; i++)
						m_tmpdata[iInc + i] = SPSLen[i];
					iInc += 4 + iSPSLen;
				} else if ((naluhead&0x1F)==0x08){
					int iPPSLen = OWSPUtil.getNalLen(m_tmpdata, iInc + 4);
					byte[] iPPS = new byte[iPPSLen];
					System.arraycopy(m_tmpdata, iInc + 4, iPPS, 0, iPPSLen);
					PPS = iPPS;
					byte[] PPSLen = OWSPUtil.BigEdition(iPPSLen);
					for (int i = 0; i < 4; i++)
						m_tmpdata[iInc + i] = PPSLen[i];
					iInc += 4 + iPPSLen;
				}else if ((naluhead&0x1F)==0x05){//IDR数据
					int mainLen = OWSPUtil.getNalLen(m_tmpdata, iInc + 4);
					byte[] mainBlock = OWSPUtil.BigEdition(mainLen);
					for (int i = 0; i < 4; i++)
						m_tmpdata[iInc + i] = mainBlock[i];
					iInc += 4 + mainLen;
				}else if ((naluhead&0x1F)==0x01){//P帧的数据包
					int mainLen = OWSPUtil.getNalLen(m_tmpdata, iInc + 4);
					byte[] mainBlock = OWSPUtil.BigEdition(mainLen);
					for (int i = 0; i < 4; i++)
						m_tmpdata[iInc + i] = mainBlock[i];
					iInc += 4 + mainLen;

				}else break;
		}
		byte[] newbuf;
		// With m_nInc 2 and iLen 100 the result is a new 98-byte array; with m_nInc 0 the
		// rewritten input array itself is returned.
		if (m_nInc > 0)
		{
			newbuf = new byte[iLen - m_nInc];
			System.arraycopy(m_tmpdata, m_nInc, newbuf, 0, newbuf.length);
		}else {
			newbuf = m_tmpdata;
		}
		return newbuf;
	}
	
	/**
	 * Scans byte by byte for 00 00 00 01 instead of reading lengths, so any number of NAL units of
	 * any type is handled. Each start code found closes the previous block by writing that block's
	 * length over its start code. Returns the bytes from the first start code to length, copied
	 * only when that offset is above zero.
	 */
	public byte[] getPFrame(byte[] m_tmpdata, int length) {
		int iInc = OWSPUtil.getFirstNalu(m_tmpdata);
		int iFirst = iInc;
		int iBlockInc = iInc;
		while (iInc + 4 <= length) {
			if (m_tmpdata[iInc] == 0x00 && m_tmpdata[iInc + 1] == 0x00
					&& m_tmpdata[iInc + 2] == 0x00
					&& m_tmpdata[iInc + 3] == 0x01) {
				if (iInc > 0) {
					// With start codes at 0 and 20, the first block gets 20 - 0 - 4 = 16.
					int iLen = iInc - iBlockInc - 4;
					byte[] LenSize = OWSPUtil.BigEdition(iLen);
					for (int i = 0; i < 4; i++)
						m_tmpdata[iBlockInc + i] = LenSize[i];
					iBlockInc = iInc;
				}
				// Skipping the four matched bytes keeps the scan from matching inside the same
				// start code.
				iInc += 4;
				continue;
			}
			iInc++;
		}
		// The last block runs to length; a start code at 20 with length 50 gives 26.
		int iLen = length - iBlockInc - 4;
		byte[] LenSize = OWSPUtil.BigEdition(iLen);
		for (int i = 0; i < 4; i++)
			m_tmpdata[iBlockInc + i] = LenSize[i];
		byte[] mainP;
		if (iFirst > 0) {
			mainP = new byte[length - iFirst];
			System.arraycopy(m_tmpdata, iFirst, mainP, 0, mainP.length);
		} else
			mainP = m_tmpdata;
		return mainP;
	}

}
