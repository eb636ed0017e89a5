package com.Player.Core;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.widget.ImageView;

import com.video.h264.DecodeDisplay;
import com.video.h264.DecodeGlDisplay;

import java.io.File;

/**
 * The player the screens use: PlayGlCore's sources, decoding and controls, with the picture shown
 * in an ImageView (DecodeDisplay and DisplayHandler) instead of a GL surface.
 */
public class PlayerCore extends PlayGlCore
{
	public PlayerCore(Context tempmContext)
	{
		super(tempmContext);
		mContext = tempmContext;
	}

	public void InitParam(String tmpDeviceNo, int tmpMediaStreamType, ImageView ImageViewObj)
	{
		// No GL surface is used. The picture is shown in ImageViewObj.
		InitParam(tmpDeviceNo, tmpMediaStreamType, (GLSurfaceView) null);
		this.ImageViewObj = ImageViewObj;
	}

	/**
	 * 设置预览图的路径: the next picture shown is saved there as the device's preview.
	 */
	public void setPreSnap(String PreSnapPath)
	{
		File file = new File(PreSnapPath);
		// Splits the path into its folder with a trailing "/" and the file name. For example,
		// "/a/b/c.jpg" gives "/a/b/" and "c.jpg".
		SetAlbumPath(file.getParent() + "/", file.getName());
		SetSnapPicture(true);
	}

	@Override
	DecodeGlDisplay newDecodeDisplay()
	{
		// Decoded pictures go to DecodeDisplay instead of the GL display.
		return new DecodeDisplay(onFrameListenter);
	}
}
