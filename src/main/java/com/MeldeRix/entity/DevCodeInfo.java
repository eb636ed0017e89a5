/*
 * Serializable record of a device's encoding settings for one channel, kept as a group of fields
 * prefixed M_ and a matching group prefixed S_. Each group holds audio enable, video codec, bit
 * rate control, bit rate, frame rate, GOP, quality, resolution, audio codec, bit rate and sample
 * rate, plus an int array of resolutions. toString prints every field.
 */
package com.MeldeRix.entity;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 开发模式下设备编码属性信息
 * 
 * */
public class DevCodeInfo implements Serializable {
	private static final long serialVersionUID = 1220108945837496079L;
	/**
	 * All int settings start at 0.
	 */
	public int Channel = 0;
	public int Chan_Num = 0;
	public int M_Audio_Enable = 0;
	public int M_Video_CodecId = 0;
	/**
	 * Both resolution arrays start null. toString still works before they are filled, since
	 * Arrays.toString prints a null array as the text null.
	 */
	public int M_Resolution_List[];
	public int M_Video_BitRateControl = 0;
	public int M_Video_BitRate = 0;
	public int M_Video_FrameRate = 0;
	public int M_Video_GOP = 0;
	public int M_Video_Quality = 0;
	public int M_Video_Resolution = 0;
	public int M_Audio_CodecId = 0;
	public int M_Audio_BitRate = 0;
	public int M_Audio_SampleRate = 0;
	public int S_Audio_Enable = 0;
	public int S_Video_CodecId =0 ;
	public int S_Resolution_List[];
	public int S_Video_BitRateControl = 0;
	public int S_Video_BitRate = 0;
	public int S_Video_FrameRate = 0;
	public int S_Video_GOP = 0;
	public int S_Video_Quality = 0;
	public int S_Audio_CodecId = 0;
	public int S_Audio_BitRate = 0;
	public int S_Audio_SampleRate = 0;
	public int S_Video_Resolution = 0;

	/**
	 * Lists M_ fields, then S_ fields, with S_Video_Resolution last. A new field must be added
	 * here as well as in the declarations.
	 */
	@Override
	public String toString() {
		return "DevCodeInfo [Channel=" + Channel + ", Chan_Num=" + Chan_Num
				+ ", M_Audio_Enable=" + M_Audio_Enable + ", M_Video_CodecId="
				+ M_Video_CodecId + ", M_Resolution_List="
				+ Arrays.toString(M_Resolution_List)
				+ ", M_Video_BitRateControl=" + M_Video_BitRateControl
				+ ", M_Video_BitRate=" + M_Video_BitRate
				+ ", M_Video_FrameRate=" + M_Video_FrameRate
				+ ", M_Video_GOP=" + M_Video_GOP 
				+ ", M_Video_Quality=" + M_Video_Quality 
				+ ", M_Video_Resolution=" + M_Video_Resolution
				+ ", M_Audio_CodecId=" + M_Audio_CodecId 
				+ ", M_Audio_BitRate=" + M_Audio_BitRate
				+ ", M_Audio_SampleRate=" + M_Audio_SampleRate 
				+ ", S_Audio_Enable=" + S_Audio_Enable
				+ ", S_Video_CodecId=" + S_Video_CodecId  
				+ ", S_Resolution_List="+ Arrays.toString(S_Resolution_List)
				+ ", S_Video_BitRateControl=" +S_Video_BitRateControl 
				+ ", S_Video_BitRate="+ S_Video_BitRate  
				+ ", S_Video_FrameRate="+ S_Video_FrameRate 
				+ ", S_Video_GOP=" + S_Video_GOP
				+ ", S_Video_Quality=" + S_Video_Quality 
				+ ", S_Audio_CodecId=" + S_Audio_CodecId
				+ ", S_Audio_BitRate=" + S_Audio_BitRate  
				+ ", S_Audio_SampleRate=" + S_Audio_SampleRate
				+ ", S_Video_Resolution=" + S_Video_Resolution + "]";
	}

	

}
