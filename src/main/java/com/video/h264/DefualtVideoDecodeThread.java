/*
 * An empty Thread subclass that adds nothing to Thread.
 */
package com.video.h264;

public class DefualtVideoDecodeThread extends Thread {
}
