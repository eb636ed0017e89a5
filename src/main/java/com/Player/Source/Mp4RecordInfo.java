package com.Player.Source;

/**
 * Recording statistics; start and end times are in milliseconds.
 */
public class Mp4RecordInfo {
    public int framesTotal=0;
    public long startTime=0,endTime=0;


    public int frameRate()
    {
        // Frames per second over the span in ms; 0 while no span is set. Example: 250 frames
        // over 10000 ms gives 25.
        return endTime>startTime?(int)(framesTotal*1000L/(endTime-startTime)):0;
    }

}
