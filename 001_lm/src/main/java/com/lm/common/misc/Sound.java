/*
 * Plays an audio file on its own thread when sound is enabled in the configuration, streaming the
 * decoded bytes to an output line in chunks of up to 10000 bytes. Callers construct it with the
 * file and call start(); the finally block closes the line and stream whether playback ends
 * normally or fails.
 */
package com.lm.common.misc;

import com.lm.common.config.Config;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public class Sound extends Thread{
	
	String filename;
	byte[] tempBuffer = new byte[10000];
	File file;

	public Sound(File filename){
		this.file = filename;
	}
	
	public void run(){
		SourceDataLine sourceDataLine=null;
		AudioInputStream ais=null;
		try{
			// With sound disabled or no file given, the thread simply ends without opening
			// anything.
			if(Config.getPlaySound() && file!=null){
				ais = AudioSystem.getAudioInputStream(file);
				AudioFormat audioFormat = ais.getFormat(); 
				DataLine.Info dataLineInfo = new DataLine.Info(SourceDataLine.class,audioFormat); 
				if (AudioSystem.isLineSupported(dataLineInfo)) { 
					int cnt;
					sourceDataLine = (SourceDataLine) AudioSystem.getLine(dataLineInfo);
					sourceDataLine.open(audioFormat);
					sourceDataLine.start();
					while((cnt = ais.read(tempBuffer, 0, tempBuffer.length)) != -1){
						if(cnt > 0){
							sourceDataLine.write(tempBuffer, 0, cnt);
						}
					}
					// drain blocks until queued audio has finished playing, so closing first would
					// cut off the end of the sound.
					sourceDataLine.drain();
					sourceDataLine.close();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(sourceDataLine!=null){
				sourceDataLine.close();
			}
			if(ais!=null){
				try{
					ais.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
}
