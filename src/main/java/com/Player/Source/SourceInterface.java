/*
 * Declares each operation PlayGlCore may ask of a media source as an overridable method with a
 * do-nothing default. The groups are setup, playback control, frame pulls, PTZ, talk-back,
 * recording download, serial ports, alarm and camera settings, list queries and the Kl device
 * calls. No method is abstract, so a subclass overrides only what it supports, and every
 * unsupported call falls through to the defaults here.
 */
package com.Player.Source;

import com.Player.Core.PlayGlCore;

import java.nio.ByteBuffer;

/**
 * What PlayGlCore asks of a media source (live, P2P, playback, local MP4). A source overrides
 * what it can do; the rest does nothing and answers "failed" (false, -1, null).
 */
public abstract class SourceInterface {
	/**
	 * None of the InitParam overloads does anything by default, so a source that does not override
	 * the one its caller uses keeps no parameters.
	 */
	public void InitParam(String DeviceNo, int MediaStreamType, PlayGlCore playercore) {
	}

	public void InitParam(String DeviceNo, PlayGlCore playercore) {
	}

	public void InitParam(int iVendorId, String sDevAddr, int iDevPort, String sDevUserName, String sDevPwd, int iChNo,
			int iStreamNo, int MediaStreamType, PlayGlCore playercore) {
	}

	public void InitParam(int iVendorId, String umid, String sDevUserName, String sDevPwd, int iChNo, int iStreamNo,
			int MediaStreamType, PlayGlCore playercore) {
	}

	public void InitParam(String sStreamSrvIpaddr, int iStreamSrvPort, String sCameraId, int iVendorId, int iConnMode,
			String sConnParam) {
	}

	/**
	 * The Play variants, including the address, P2P and demo ones, return false by default so
	 * callers can tell that playback did not start.
	 */
	public boolean Play() {
		return false;
	}

	public boolean Play(TVideoFile videofile) {
		return false;
	}

	public void PlayNextFile(TVideoFile videofile) {
	}

	public boolean PlayTimeFile(TRecFileInfo tTimeFileInfo, TDateTime tPlayBeginTime, TDateTime tPlayEndTime) {
		return false;
	}

	/**
	 * Timed playback from a begin time to an end time with a play type; it fails with false unless
	 * a source overrides it.
	 */
	public boolean PlayTimeFile(TDateTime tPlayBeginTime, TDateTime tPlayEndTime, int iPlayType) {
		return false;
	}

	public boolean PlayAddress() {
		return false;
	}

	public boolean PlayAddress(TVideoFile videofile) {
		return false;
	}

	public boolean PlayP2P() {
		return false;
	}

	public boolean PlayP2P(TVideoFile videofile) {
		return false;
	}

	public boolean PlayDemo() {
		return false;
	}

	public boolean PlayP2PDemo() {
		return false;
	}

	public void Stop() {
	}

	public void Pause() {
	}

	public void Resume() {
	}

	public boolean SeekFilePos(int SeekTime, int SeekTpye) {
		return false;
	}

	public void RequForceIFrame() {
	}

	public void SetPtz(int PtzCmd, int PtzData) {
	}

	public void SetPtzEx(int PtzCmd, int PtzData) {
	}

	public void SetPtzEx(int PtzCmd, int PtzData, int in_dwPtzExtParam1, int in_dwPtzExtParam2) {
	}

	public int SendOpenLockCmd(String password) {
		return -1;
	}

	/**
	 * A null frame means no frame is available; with the default, a frame pull loop ends at once.
	 */
	public TSourceFrame GetNextVideoFrame() {
		return null;
	}

	public TSourceFrame GetNextAudioFrame() {
		return null;
	}

	/**
	 * The frames-left counts default to 0, the same value as an empty queue.
	 */
	public int GetVideoFrameLeft() {
		return 0;
	}

	public int GetAudioFrameLeft() {
		return 0;
	}

	public TDevCodec CameraGetDevCodec() {
		return null;
	}

	public int CameraSetDevCodec(TDevCodec tDevCodec) {
		return -1;
	}

	/**
	 * The default connection type is the empty string.
	 */
	public String GetConnectedType() {
		return "";
	}

	/**
	 * The file length and play position default to 0, not -1, so they read as a zero time.
	 */
	public int GetFileAllTime() {
		return 0;
	}

	public int GetPlayTimeFile_CurPlayPos() {
		return 0;
	}

	/**
	 * Source and play state default to 0 rather than a failure code.
	 */
	public int GetSourceState() {
		return 0;
	}

	public int GetCameraPlayState() {
		return 0;
	}

	public int Camera_PlayControl(int command, int type) {
		return -1;
	}

	public int SendPPTAudio(ByteBuffer pInBuffer, int length, int isEncode) {
		return -1;
	}

	public int StartPPtTalk(int audioencodetype) {
		return -1;
	}

	public void StopPPtTalk() {
	}

	public int CtrlMediaStream(int iCtrlOrder, int iMediaType) {
		return -1;
	}

	/**
	 * Unlike the other download calls, whose failure value is -1 or null, this default returns 0.
	 */
	public int Down_CameraRecFileStartDown(String sFileName, TDateTime tPlayBeginTime, TDateTime tPlayEndTime) {
		return 0;
	}

	public void Down_CameraRecFileStopDown(int iDownloadId) {
	}

	public int Down_CameraRecFileQueryState(int iDownloadId) {
		return -1;
	}

	public int Down_CameraRecFileGetPercent(int iDownloadId) {
		return 0;
	}

	/**
	 * The default leaves tFrameInfo unchanged and returns no data.
	 */
	public byte[] Down_CameraRecFileGetFrame(int iDownloadId, int iTimeout, TMediaFrameInfo tFrameInfo) {
		return null;
	}

	public int CameraSrc_ComOpen(int in_iComType, int in_iPortNo, int in_iBaudRate, int in_iDataBit, int in_iStopBit,
			int in_iCheckBit) {
		return -1;
	}

	public int CameraSrc_ComClose(int in_iComType, int in_iPortNo) {
		return -1;
	}

	public int CameraSrc_ComSendData(int in_iComType, int in_iPortNo, byte[] in_jbComDataBuf, int in_iComDataLen) {
		return -1;
	}

	public int ControlMp4PlaySpeed(int Speed) {
		return -1;
	}

	/**
	 * The Get calls that take a settings object leave it unchanged by default and return -1, so
	 * the caller's object keeps whatever it held before.
	 */
	public int CameraGetAlarmMotion(TAlarmMotionDetect joCfgObj) {
		return -1;
	}

	public int CameraSetAlarmMotion(TAlarmMotionDetect joCfgObj) {
		return -1;
	}

	public int CameraGetAlarmProbe(TAlarmProbe joCfgObj) {
		return -1;
	}

	public int CameraSetAlarmProbe(TAlarmProbe joCfgObj) {
		return -1;
	}

	public int CameraGetCameraParam(TCameraParam joCfgObj) {
		return -1;
	}

	public int CameraSetCameraParam(TCameraParam joCfgObj) {
		return -1;
	}

	public int CameraGetDevChNum() {
		return -1;
	}

	public int CameraSwitchChannel(int iSwitchChNo, int iSwitchStreamNo) {
		return -1;
	}

	/**
	 * The default gives null, so there is no channel or stream to report.
	 */
	public TDevNodeInfor CameraQueryChInfo() {
		return null;
	}

	public int CameraGetCameraParamEx(int iChNo, TCameraParam joCfgObj) {
		return -1;
	}

	public int CameraGetAlarmProbeEx(int iChNo, TAlarmProbe joCfgObj) {
		return -1;
	}

	public int CameraGetAlarmMotionEx(int iChNo, TAlarmMotionDetect joCfgObj) {
		return -1;
	}

	public int CameraSetAlarmMotionEx(TAlarmMotionDetect joCfgObj) {
		return -1;
	}

	/**
	 * The UMID_ variants take a channel number and share the same -1 default as the plain ones.
	 */
	public int UMID_CameraGetAlarmMotionEx(int iChNo, TAlarmMotionDetect joCfgObj) {
		return -1;
	}

	public int UMID_CameraGetAlarmProbeEx(int iChNo, TAlarmProbe joCfgObj) {
		return -1;
	}

	public int UMID_CameraSetAlarmProbeEx(int iChNo, TAlarmProbe joCfgObj) {
		return -1;
	}

	/**
	 * The default gives null alarm info, and starting or stopping alarm polling fails with -1.
	 */
	public TAlarmFrame CameraGetAlarmInfo() {
		return null;
	}

	public int CameraStartGetAlarmInfo() {
		return -1;
	}

	public int CameraStopGetAlarmInfo() {
		return -1;
	}

	/**
	 * The queries come in pairs with a GetNext call for channels, record types and alarm types; by
	 * default each query returns -1 and each GetNext returns null.
	 */
	public int QueryChannleList(String sDevUserId) {
		return -1;
	}

	public TDevChannelInfo GetNextChannel() {
		return null;
	}

	public int QueryRecordTypeList(String sDevUserId) {
		return -1;
	}

	public TDevRecordType GetNextRecordType() {
		return null;
	}

	public int CameraCallCustomFuncQueryDevAlarmType(String sDevUserId) {
		return -1;
	}

	public TDevAlarmEvent Camera_GetNextAlarmType() {
		return null;
	}

	/**
	 * The Kl calls, covering power, LED, battery, work state, monitor mode, time sync and
	 * direction, all return -1 unless overridden.
	 */
	public int KlGetPowerState() {
		return -1;
	}

	public int KlPowerOn() {
		return -1;
	}

	public int KlPowerOff() {
		return -1;
	}

	public int KlLedOn() {
		return -1;
	}

	public int KlLedOff() {
		return -1;
	}

	public int KlGetBatteryState() {
		return -1;
	}

	public int KlGetWorkState() {
		return -1;
	}

	public int KlSetMonitorMode(int mode) {
		return -1;
	}

	public int KlSetWorkState(int workMode) {
		return -1;
	}

	public int KlSyncTime(TDateTime tDateTime) {
		return -1;
	}

	public int KlControlDirection(int direct) {
		return -1;
	}
}
