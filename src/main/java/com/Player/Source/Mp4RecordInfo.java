package com.Player.Source;

/**
 * Recording statistics; start and end times are in milliseconds.
 */
public class Mp4RecordInfo {
    public int framesTotal=0;
    public long startTime=0,endTime=0;


    public int frameRate()
    {
        // Integer division by whole seconds: a span under 1000 ms makes the divisor zero and
        // throws. Example: 250 frames over 10000 ms gives 25.
        return (int)(framesTotal/((endTime-startTime)/1000));
    }

}
