/*
 * Exposes the native library's scene and camera controls to Java as static methods, and builds a
 * storage path for its data. The static initializer loads the library when the class is first
 * used, so every native method here can only be called after that load succeeds. getRootPath is
 * plain Java and is the one method that does not call into the library.
 */
package com.GalroMex.Jni;

import android.os.Environment;

import java.io.File;

public class qyJniApi {
	public static String sRootDir;
	static {
		// Runs once, during class initialization; if the library cannot be loaded, the class fails
		// to initialize before any native method can be reached.
		System.loadLibrary("GalroMex");
		sRootDir = "GalroMex";
	}
	
	/**
	 * Joins the external storage root with RootPath, so "/storage/emulated/0" and "GalroMex" give
	 * "/storage/emulated/0/GalroMex". It returns an empty string when no storage directory is
	 * reported.
	 */
	public 	static  String getRootPath(String RootPath) {
		File mediaPath = Environment.getExternalStorageDirectory();
		return mediaPath != null ? (mediaPath.getAbsolutePath()+ "/"+ RootPath) : "";
		
	}

	public 	static  native void SetViewport(int width,int height);
	
	public 	static  native void Initialize(String RootPath);

	
	public native static void Destroy();

	public native static void Render ();

	public native static float GetStep();
	
	public native static void SetStep(float _step);

	public native static float GetScale();
	
	public native static void Scale(float _dScale);
	
	public native static void ScaleEx(float _dScale);
	
	public native static float ScaleTarget(float dx,float dy,float dScale);

	public native static void MoveCamera(float dx,float dy,float dScale);
	
	public native static void MoveCameraEx(float dx,float dy,float dScale);
	
	public native static float MoveTarget(float dx,float dy,float dScale);


	
	public native static void ChangeCurFScene(String path);
	
	public native static void MakeCurrent(int _Ind);
	
	public native static int  GetCurrent();
	

	public native static void SetAg(float _d);

	public native static void SetOutXY(float v);
	
	public native static void SetDy(float v);
	
	public native static void SetDx(float v);
	
	
	public native static void SetSr(float v);

	public native static void SetInv(boolean _t);
	
	public native static boolean GetInv();

	public native static void SetPow(boolean _t);

	

	public native static float[] GetTargetScale();

	public native static float[] GetTargetPos();
	
	public native static void SetShowType(int _t);
	
	public native static int GetShowType();

	public native static void SetSpanAg(float ag);

	public native static float GetSpanAg();

	public native static float GetCameraPitch();
	
	public native static float GetCameraYaw();
	
	public native static float GetCameraRoll();
	
	
	public native static float GetOutXY();
	
	public native static void SetCameraRollMinMax(float minV,float maxV);
	
	public native static void SetCameraPitchMinMax(float minV,float maxV);
	
		

	
	public native static void MakeVisible(long dataStruct,int _show);
}
