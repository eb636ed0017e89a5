/*
 * Records a stream into four temporary files on external storage that share one millisecond value
 * in their names: video frames, audio frames, video timestamps and audio timestamps. initMP4Writer
 * opens them; the write methods append frames, with a header before each MJPEG frame and before
 * the first audio frame, and a 4-byte timestamp when one above zero is given. WriteMP4 closes the
 * files and converts them through Streamtomp4.writemp4Ex on the calling thread, while
 * ChangeTootherMP4 converts on a new thread after opening fresh files. Frameindex counts video
 * write calls, and its value goes into the audio header.
 */
package com.mp4.maker;

import android.os.Environment;
import android.util.Log;

import com.video.h264.Streamtomp4;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP4make {
	  /**
	   * Null until initMP4Writer runs; each write method skips a null stream but still counts
	   * video frames.
	   */
	  FileOutputStream tempvideoFileOutputStream=null;
	  FileOutputStream tempaudioFileOutputStream=null;
      FileOutputStream tempvideotsFileOutputStream=null;
      FileOutputStream tempaudiotsFileOutputStream=null;

	  String tempvideoFilePath="";
	  String tempaudioFilePath="";
	  String tempvideotsFilePath="";
	  String tempaudiotsFilePath="";
      /**
       * Incremented by each video write call even when nothing was written; reset by
       * initMP4Writer, WriteMP4 and ChangeTootherMP4.
       */
      int Frameindex=0;
      
      int audioencodeid=0;
      int audiosamplerate=0;
      int audioframesize=0;
      /**
       * True until the first audio frame's header is written; only WriteMP4 and ChangeTootherMP4
       * set it back, not initMP4Writer.
       */
      boolean isfirstaudio=true;
      
      String actmp4file="";
      int   videoframerate=15;
	  /**
	   * All four paths use one currentTimeMillis value, so one recording's files can be matched.
	   * Each file is deleted if it exists, then opened in append mode. Returns false at the first
	   * stream that cannot be opened, without opening the ones after it.
	   */
	  public boolean initMP4Writer(){
		boolean result=true;
		long temptime=System.currentTimeMillis();
		this.tempvideoFilePath = Environment.getExternalStorageDirectory() + "/tempvideo" + temptime+ ".mp4";
		this.tempaudioFilePath =Environment.getExternalStorageDirectory() + "/tempaudio"+ temptime+ ".mp4";

		this.tempvideotsFilePath = Environment.getExternalStorageDirectory() + "/tempvideots" + temptime+ ".dat";
		this.tempaudiotsFilePath =Environment.getExternalStorageDirectory() + "/tempaudiots"+ temptime+ ".dat";
		
		this.Frameindex=0;
		File tempvideofile = new File(this.tempvideoFilePath);
		if (tempvideofile.exists())
		 tempvideofile.delete();
		try {
			tempvideoFileOutputStream = new FileOutputStream(this.tempvideoFilePath, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
			return result;
		}
		
		File tempaudiofile = new File(this.tempaudioFilePath);
		if (tempaudiofile.exists())
			tempaudiofile.delete();
		try {
			tempaudioFileOutputStream = new FileOutputStream(this.tempaudioFilePath, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
			return result;
		}
		
		File tempvideotsfile = new File(this.tempvideotsFilePath);
		if (tempvideotsfile.exists())
			tempvideotsfile.delete();
		try {
			tempvideotsFileOutputStream = new FileOutputStream(this.tempvideotsFilePath, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
			return result;
		}
		
		File tempaudiotsfile = new File(this.tempaudiotsFilePath);
		if (tempaudiotsfile.exists())
			tempaudiotsfile.delete();
		try {
			tempaudiotsFileOutputStream = new FileOutputStream(this.tempaudiotsFilePath, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
			return result;
		}
		return result;
	}
	
	/*
	 * MJPEG frames (codec 2 or 3) get an "mjpg" header before the frame data
	 */
	public void writevideoframeEx(byte []bVideoframeData,int iVideoFrameLen,int iVideoFrameFPS,int iVideoCodecId) throws IOException {  
         try{   
        	 // The MJPEG header is 24 bytes: the four tag bytes, then codec id, iVideoFrameLen and
        	 // fps as 4-byte big-endian ints, then 8 zero bytes. Other codec ids get the frame
        	 // bytes alone. The whole array is written whatever iVideoFrameLen says, so the two
        	 // must agree. Exceptions are printed and swallowed, so the declared IOException never
        	 // leaves this method.
        	 videoframerate=iVideoFrameFPS;
			if(tempvideoFileOutputStream!=null)
			{
		    
		    byte []pstr=new byte[4];
		    byte []ucReserve=new byte[8];
		     
		    if(iVideoCodecId==2||iVideoCodecId==3)
		    {
			pstr[0]=(byte)'m';
			pstr[1]=(byte)'j';
			pstr[2]=(byte)'p';
			pstr[3]=(byte)'g';
			tempvideoFileOutputStream.write(pstr);	
			tempvideoFileOutputStream.write(OWSPUtil.BigEdition(iVideoCodecId));//int 4字节
			tempvideoFileOutputStream.write(OWSPUtil.BigEdition(iVideoFrameLen));
			tempvideoFileOutputStream.write(OWSPUtil.BigEdition(iVideoFrameFPS));
		    tempvideoFileOutputStream.write(ucReserve);
		    }
		     tempvideoFileOutputStream.write(bVideoframeData);
	         tempvideoFileOutputStream.flush();
			}
	       Frameindex++;
         }catch(Exception e){
         	e.printStackTrace();
         }
	}
	public void writevideoframeEx(byte []bVideoframeData,int iVideoFrameLen,int iVideoFrameFPS,int iVideoCodecId,int lVideotimestamp) throws IOException {  
        try{   
			videoframerate=iVideoFrameFPS;
			if(tempvideoFileOutputStream!=null)
			{
		    
		    byte []pstr=new byte[4];
		    byte []ucReserve=new byte[8];
		     
		    if(iVideoCodecId==2||iVideoCodecId==3)
		    {
			pstr[0]=(byte)'m';
			pstr[1]=(byte)'j';
			pstr[2]=(byte)'p';
			pstr[3]=(byte)'g';
			tempvideoFileOutputStream.write(pstr);	
			tempvideoFileOutputStream.write(OWSPUtil.BigEdition(iVideoCodecId));//int 4字节
			tempvideoFileOutputStream.write(OWSPUtil.BigEdition(iVideoFrameLen));
			tempvideoFileOutputStream.write(OWSPUtil.BigEdition(iVideoFrameFPS));
		    tempvideoFileOutputStream.write(ucReserve);
		    }
		     tempvideoFileOutputStream.write(bVideoframeData);
	         tempvideoFileOutputStream.flush();
			}
			// A timestamp of zero or less is not written, so the timestamp file can hold fewer
			// entries than the video file has frames.
			if(tempvideotsFileOutputStream!=null&&lVideotimestamp>0)
			{
		    
             tempvideotsFileOutputStream.write(OWSPUtil.BigEdition(lVideotimestamp));//int 4字节
	         tempvideotsFileOutputStream.flush();
			}
			
	       Frameindex++;
        }catch(Exception e){
        	e.printStackTrace();
        }
	}
	/**
	 * Writes the bytes with no header and no timestamp, but still counts the frame.
	 */
	public void writevideoframe(byte []bVideoframeData) throws IOException {  
         try{   
			if(tempvideoFileOutputStream!=null)
			{
	         tempvideoFileOutputStream.write(bVideoframeData);
	         tempvideoFileOutputStream.flush();
			}
	       Frameindex++;
         }catch(Exception e){
         	e.printStackTrace();
         }
	}
	
	/**
	 * Only the first call after a reset writes a 44-byte header: 8 tag bytes, six 4-byte ints (0,
	 * 0, sample rate, 1, this frame's length, current Frameindex) and 12 zero bytes. Later calls
	 * append frame bytes only.
	 */
	public void writeaudioframe(byte []bAudioframeData) throws IOException {  		
		try{   
			if(tempaudioFileOutputStream!=null)
		{
			    if(isfirstaudio)
			    {
			    byte []pstr=new byte[8];
			    byte []ucReserve=new byte[12];
			    pstr[0]=(byte)'a';
				pstr[1]=(byte)'u';
				pstr[2]=(byte)'d';
				pstr[3]=(byte)'i';
				pstr[4]=(byte)'o';
			    // Ids 10, 11, 17, 18 and 14 each pick their own three-character suffix; any other
			    // id gets the same suffix as 10.
			    if(this.audioencodeid==10)
			    {
				pstr[5]=(byte)'p';
				pstr[6]=(byte)'c';
				pstr[7]=(byte)'m';
			    }
			    else if(this.audioencodeid==11)
			    {
			    pstr[5]=(byte)'7';
			    pstr[6]=(byte)'1';
			    pstr[7]=(byte)'a';		    	
			    }
			    else if(this.audioencodeid==17)
			    {
			    pstr[5]=(byte)'7';
			    pstr[6]=(byte)'1';
			    pstr[7]=(byte)'u';		    	
			    }
			    else if(this.audioencodeid==18)
			    {
				pstr[5]=(byte)'7';
				pstr[6]=(byte)'2';
				pstr[7]=(byte)'6';
			    }
			    else if(this.audioencodeid==14)
			    {
				pstr[5]=(byte)'a';
				pstr[6]=(byte)'a';
				pstr[7]=(byte)'c';
			    }
			    else
			    {
				pstr[5]=(byte)'p';
				pstr[6]=(byte)'c';
				pstr[7]=(byte)'m';
			    }
			    tempaudioFileOutputStream.write(pstr);	
				tempaudioFileOutputStream.write(OWSPUtil.BigEdition(0));
				tempaudioFileOutputStream.write(OWSPUtil.BigEdition(0));
				tempaudioFileOutputStream.write(OWSPUtil.BigEdition(audiosamplerate));
				tempaudioFileOutputStream.write(OWSPUtil.BigEdition(1));//int 4字节
				tempaudioFileOutputStream.write(OWSPUtil.BigEdition(bAudioframeData.length));
				// Here Frameindex is the number of video write calls made before the first audio
				// frame.
				tempaudioFileOutputStream.write(OWSPUtil.BigEdition(Frameindex));
			    tempaudioFileOutputStream.write(ucReserve);
			    isfirstaudio=false;
			    }
	            tempaudioFileOutputStream.write(bAudioframeData);
	         tempaudioFileOutputStream.flush();
		}
	      
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void writeaudioframe(byte []bAudioframeData,int lAduioTimestamp) throws IOException {  		
		try{   
			if(tempaudioFileOutputStream!=null)
		{
			    if(isfirstaudio)
			    {
			    byte []pstr=new byte[8];
			    byte []ucReserve=new byte[12];
			    pstr[0]=(byte)'a';
				pstr[1]=(byte)'u';
				pstr[2]=(byte)'d';
				pstr[3]=(byte)'i';
				pstr[4]=(byte)'o';
			    if(this.audioencodeid==10)
			    {
				pstr[5]=(byte)'p';
				pstr[6]=(byte)'c';
				pstr[7]=(byte)'m';
			    }
			    else if(this.audioencodeid==11)
			    {
			    pstr[5]=(byte)'7';
			    pstr[6]=(byte)'1';
			    pstr[7]=(byte)'a';		    	
			    }
			    else if(this.audioencodeid==17)
			    {
			    pstr[5]=(byte)'7';
			    pstr[6]=(byte)'1';
			    pstr[7]=(byte)'u';		    	
			    }
			    else if(this.audioencodeid==18)
			    {
				pstr[5]=(byte)'7';
				pstr[6]=(byte)'2';
				pstr[7]=(byte)'6';
			    }
			    else if(this.audioencodeid==14)
			    {
				pstr[5]=(byte)'a';
				pstr[6]=(byte)'a';
				pstr[7]=(byte)'c';
			    }
			    else
			    {
				pstr[5]=(byte)'p';
				pstr[6]=(byte)'c';
				pstr[7]=(byte)'m';
			    }
			    tempaudioFileOutputStream.write(pstr);	
				tempaudioFileOutputStream.write(OWSPUtil.BigEdition(0));
				tempaudioFileOutputStream.write(OWSPUtil.BigEdition(0));
				tempaudioFileOutputStream.write(OWSPUtil.BigEdition(audiosamplerate));
				tempaudioFileOutputStream.write(OWSPUtil.BigEdition(1));//int 4字节
				tempaudioFileOutputStream.write(OWSPUtil.BigEdition(bAudioframeData.length));
				tempaudioFileOutputStream.write(OWSPUtil.BigEdition(Frameindex));
			    tempaudioFileOutputStream.write(ucReserve);
			    isfirstaudio=false;
			         }
	            tempaudioFileOutputStream.write(bAudioframeData);
	            tempaudioFileOutputStream.flush();
		}

			// Checked apart from the audio stream, so a timestamp is written even when the audio
			// stream is null.
			if(tempaudiotsFileOutputStream!=null&&lAduioTimestamp>0)
			{
				tempaudiotsFileOutputStream.write(OWSPUtil.BigEdition(lAduioTimestamp));
                 tempaudiotsFileOutputStream.flush();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Must run before the first audio frame, since the header reads audioencodeid and
	 * audiosamplerate only then; later calls do not change a header already written.
	 */
	public boolean initAudioParam(int aencoid,int samplerate,int framesize){ 
      this.audioencodeid=aencoid;
      this.audiosamplerate=samplerate;
      this.audioframesize=framesize;
     return true;
	}
	public boolean WriteMP4(String mp4FilePath){
		try {
			// All streams are closed before conversion so their bytes are on disk; if
			// initMP4Writer never ran, the NullPointerException is caught and false returned.
			// Write calls after this fail inside their own catch until initMP4Writer runs again.
			tempaudioFileOutputStream.close();
			tempvideoFileOutputStream.close();
			tempaudiotsFileOutputStream.close();
			tempvideotsFileOutputStream.close();
			File tempvideofile =new File(this.tempvideoFilePath);
			// Only the video file's presence is checked; the audio and timestamp paths are passed
			// on as they are.
			if (!tempvideofile.exists()){
				Log.e("WriteMP4 but have not exists","tmpfile is "+this.tempvideoFilePath+" mp4file is "+mp4FilePath);
				return false;
			}
			Streamtomp4.writemp4Ex(this.tempvideoFilePath,this.tempaudioFilePath,this.tempvideotsFilePath,this.tempaudiotsFilePath,mp4FilePath);
			Log.e("WriteMP4","tmpfile is "+this.tempvideoFilePath+" mp4file is "+mp4FilePath);
			tempvideofile.delete();
			this.Frameindex=0;
			this.isfirstaudio=true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Closes the current streams, keeps their paths and opens new ones with initMP4Writer, so the
	 * next recording starts at once; the old files are converted on a background thread. run is
	 * synchronized on the Runnable, so it does not serialize different conversions.
	 */
	public boolean ChangeTootherMP4(String mp4FilePath){
		 boolean isok=false;
		try {
			tempaudioFileOutputStream.close();
			tempvideoFileOutputStream.close();
			tempaudiotsFileOutputStream.close();
			tempvideotsFileOutputStream.close();
			this.actmp4file=mp4FilePath;
			// The paths are copied into final locals before initMP4Writer replaces the fields, so
			// the background thread converts the finished files and not the new ones.
			final String mytempvideoFilePath = tempvideoFilePath;
			final String mytempaudioFilePath = tempaudioFilePath;
			
			final String mytempvideotsFilePath = tempvideotsFilePath;
			final String mytempaudiotsFilePath = tempaudiotsFilePath;
			final String myactmp4file   = actmp4file;
			// New streams are opened here, before the thread starts, so the next frame written
			// goes to them.
			initMP4Writer();//生成下次写文件的流
			isfirstaudio=true;
			final Thread MakeMp4Thread = new Thread(new Runnable() {
	             @Override
	             public synchronized void run() {
	            File tempvideofile =new File(mytempvideoFilePath);
	            
			        if (!tempvideofile.exists()){
				    Log.e("WriteMP4 but have not exists","tmpfile is "+mytempvideoFilePath+" mp4file is "+myactmp4file);
			    	}else{
					Streamtomp4.writemp4Ex(mytempvideoFilePath,mytempaudioFilePath,mytempvideotsFilePath,mytempaudiotsFilePath,myactmp4file);
					Log.e("WriteMP4","tmpfile is "+mytempvideoFilePath+" mp4file is "+myactmp4file);
			        tempvideofile.delete();
			    	}
	           
	          }
	        });
			MakeMp4Thread.start();
			// This reset runs on the calling thread right after start, without waiting for the
			// conversion.
			this.Frameindex=0;
			// isok becomes true once the thread has started; it does not report whether the
			// conversion succeeds.
			isok=true;
		}catch(Exception e){
			e.printStackTrace();
		}
      return isok;	
	}
	
     /**
      * Returns the count of video write calls, not a byte count or an entry count of any file.
      */
     public int getMP4FrameSize() {
		 return this.Frameindex;
	   }
 
}
