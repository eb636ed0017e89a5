package com.Player.Source;

/**
 * One media frame handed from a source to the decoder.
 */
public class TSourceFrame {
	public byte[] iData;
	public int iLen;
	public int EncodeType;
	public int Framekind;// 1 = key frame
	public int iPTS;// ms
	public int dwPlayPos;// ms
	public int iFrameFlag;// 1 end of file, 2 error
	public int nParam1;// device version, e.g. 198 = v1.9.8
	public int nParam2;// battery %
	public int iAudioSampleRate;

	public TSourceFrame() {
	}
}
