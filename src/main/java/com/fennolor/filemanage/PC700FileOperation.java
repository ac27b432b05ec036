/*
 * Records live 12-lead ECG samples to a .ECG file with a companion .ini file, and reads such files
 * back for replay. startSave runs a WriteRunnable thread that creates both files, then about once
 * a second drains PC700ECG12Thread's ECG vector into the byte buffer and appends it. startReplay
 * runs a ReadRunnable that decodes the file into the static replayQueue and starts a
 * PC700ECG12RePlay alongside it. Threads end through the static volatile stop flags or when the
 * instance's runnable field no longer refers to them; the stop methods sleep for a fixed time
 * instead of joining.
 */
package com.fennolor.filemanage;

import android.content.Context;

import com.fennolor.pc700.ECG12Config;
import com.fennolor.pc700.PC700ECG12RePlay;
import com.fennolor.pc700.PC700ECG12Thread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class PC700FileOperation {
	/**保存ECG文件*/
	public String ecgFilePath;//ECG文件路径
	/**Buffer*/
	public byte[] buffer = new byte[1024 * 50];
	/**
	 * Number of valid bytes in buffer; flushSamples resets it to zero before filling.
	 */
	public int bufferLength = 0;
	/**保存ECG文件线程*/
	public static volatile boolean bStopSave = true;//停止保存
	public Thread saveThread = null;
	public volatile WriteRunnable writeRunnable = null;
	
	//读取文件回放数据
	public static volatile boolean bStopReplay = false;			//停止回放
	/**
	 * Static so getReplayQueue can hand it out without an instance; each new PC700FileOperation
	 * replaces it with a new queue.
	 */
	public static LinkedBlockingQueue<Integer> replayQueue = null;				//回放数据队列
	public Thread replayThread = null;					//读取数据线程
	public volatile ReadRunnable readRunnable = null;		//读取数据线程
	public PC700ECG12RePlay replay = null;					//回放数据

	/**
	 * Byte length of the file most recently opened for replay, set by ReadRunnable.
	 */
	public static int mFileLength = 0;						//文件长度

	/**INI文件*/
	public Map<String, Map<String, String>> iniSections = null;//INI文件
	
	
	/**
	 * Divides the file's byte length to give the time passed to ECG12_ReplayTime, e.g. 160000
	 * bytes / 16000 = 10.
	 */
	public int sampleRate = 16000;		//采样率
	
	/**操作文件回调*/
	public IFileOperateCallBack callback;
	public PC700FileOperation(IFileOperateCallBack callback){
		this.callback = callback;
		
		if(replayQueue != null){
			replayQueue.clear();
			replayQueue = null;
		}
		// Bounded to 7000 entries, so put() in ReadRunnable blocks while the queue is full.
		replayQueue = new LinkedBlockingQueue<Integer>(7000);
		
		if(iniSections != null){
			iniSections.clear();
			iniSections = null;
		}
		iniSections = new LinkedHashMap<String, Map<String, String>>();
	}
	
	public static LinkedBlockingQueue<Integer> getReplayQueue(){
		return replayQueue;
	}
	//创建文件目录
	public final File createDirectory(String directory){
		if (directory == null || directory.equals("")) {
		}			
		
		// Missing parent directories are created first by recursion, then this level with mkdir;
		// returns null if mkdir fails.
		File fConfigPath = new File(directory);
		if(fConfigPath.exists()){
			return fConfigPath;
		}else{
			File parentDir = fConfigPath.getParentFile();
			if(!parentDir.exists()){
				createDirectory(parentDir.getPath());
			}
			if(fConfigPath.mkdir()){
				return fConfigPath;
			}else{
				return null;
			}
		}
	}
	
	
	/**
	 * 创建ECG文件
	 */
	public void createEcgFile(String fileName, String filePath) throws IOException{
		if(fileName == null || filePath == null || "".equals(filePath)) return;

		File fDir = createDirectory(filePath);
		String ecgFileName = new StringBuilder(fileName).append(".ECG").toString();

		// Stored in the field so flushSamples knows which file to append to.
		ecgFilePath = new StringBuilder(fDir.getPath()).append("/").append(ecgFileName).toString();
		File ecgFile = new File(ecgFilePath);
		// An existing file is deleted and recreated so each save starts empty; if the delete
		// fails, the old file is kept and later flushes append to it.
		if(ecgFile.exists()){
			if(!ecgFile.delete()){
			}else{
				ecgFile.createNewFile();
			}
		}else{
			ecgFile.createNewFile();
		}
	}
	
	/**
	 * 将数据点刷新保存
	 */
	public final void flushSamples(){
		bufferLength = 0;

		int size = 0;
		// Takes one size snapshot and removes that many entries from the front, so entries added
		// during the loop wait for the next flush.
		if(PC700ECG12Thread.getEcgVector() != null){
			size = PC700ECG12Thread.getEcgVector().size(); 
        }

		if(size <= 0) return;

		for (int i = 0; i < size; i++) {
			int[] allData = PC700ECG12Thread.getEcgVector().remove(0);
			for (int j = 0; j < allData.length; j++) {
				// Writes each int low byte first, e.g. 0x01020304 becomes 04 03 02 01;
				// ReadRunnable reassembles ints in the same order.
				buffer[bufferLength++] = (byte) (allData[j] & 0xff);
				buffer[bufferLength++] = (byte) ((allData[j] & 0x0000ff00) >> 8);//此处是否需要右移
				buffer[bufferLength++] = (byte) ((allData[j] & 0x00ff0000) >> 16);
				buffer[bufferLength++] = (byte) ((allData[j] & 0xff000000) >> 24);
			}
		}

		FileOutputStream fos = null;
		try {
			// Append mode, so each one-second batch follows the previous one.
			fos = new FileOutputStream(ecgFilePath, true);
			fos.write(buffer, 0, bufferLength);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// The error goes to the callback, and the writer loop keeps running.
			callback.ECG12_SaveException(e.getMessage());
		}finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					callback.ECG12_SaveException(e.getMessage());
				}
			}
		}
	}
	
	/**
	 * 写ini文件
	 * @throws IOException 
	 */
	public void saveIniFile(String fileName, String filePath) throws IOException{
		if(fileName == null || filePath == null || "".equals(filePath)) return;
		
		if(iniSections == null || iniSections.size() < 1) return;
		
		// Uses the same directory and base name as the .ECG file; the IniWriter instance is not
		// kept.
		String iniPath = new StringBuilder(filePath).append("/").append(fileName).append(".ini").toString();
		 
		new IniWriter(iniPath, iniSections);
	}
	
	/**
	 * 关闭
	 */
	public void close(){
		// Raises the flag, waits 200 ms and drops the references without joining the thread.
		if(saveThread != null){
			bStopSave = true;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			writeRunnable = null;
			saveThread = null;
		}
		
		stopReplay();
	}
	
	/**
	 * 读取回放的ini数据
	 * @param fileName 文件名称
	 * @param filePath 文件目录
	 * @param key section key
	 * @return Map<String， String>
	 */
	public Map<String, String> readIniFile(String fileName, String filePath, String key){
		if(fileName == null || filePath == null || "".equals(filePath)) return null;

		String iniPath = new StringBuilder(filePath).append("/").append(fileName).append(".ini").toString();
		
		IniReader iniReader = null;
		try {
			iniReader = new IniReader(iniPath);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		Map<String, String> map = null;
		// All section keys are scanned; if several match, the last one wins; null is returned when
		// none match.
		for (String sectionKey : iniReader.sectionKeys()) {
			if(sectionKey.equals(key)){
				map = iniReader.getValues(sectionKey);
			}
		}
		
		return map;
	}
	
	
	/**
	 * 设置INI信息
	 * @param type 类型（11）
	 * @param gain 增益
	 * @param sensitivity 灵敏度
	 * @param speed 走纸速度
	 */
	public void setIniFileInfo(LinkedHashMap<String, String> section, String type, 
			String gain, String sensitivity, String speed){
		// LinkedHashMap keeps these four keys in insertion order.
		section.put("type", type);
		section.put("gain", gain);
		section.put("sensitivity", sensitivity);
		section.put("speed", speed);
	}
	 
	
	/**
	 * 放入INI文件
	 */
	public void setIniFileSection(String key, LinkedHashMap<String, String> map){
		// Sections are written only when WriteRunnable starts, so they must be set before
		// startSave.
		iniSections.put(key, map);
	}
	
	/**
	 * 开始回放
	 * @param fileName 文件名称
	 * @param filePath 文件目录
	 */
	public void startReplay(Context context,String fileName, String filePath){
		// Ends any earlier replay and clears the queue before the new reader starts.
		stopReplay();

		readRunnable = new ReadRunnable(fileName, filePath);
		replayThread = new Thread(readRunnable);
		replayThread.start();

		replay = new PC700ECG12RePlay(context, callback);
		replay.Start();
	}
	
	public void startSave(String fileName, String filePath){
		// Waits 500 ms after raising the stop flag. The new WriteRunnable constructor clears the
		// flag, but the old thread's loop also ends once writeRunnable no longer refers to it.
		if(saveThread != null){
			bStopSave = true;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			writeRunnable = null;
			saveThread = null;
		}
		writeRunnable = new WriteRunnable(fileName, filePath);
		saveThread = new Thread(writeRunnable);
		saveThread.start();
	}
	
	/**
	 * 停止回放
	 */
	public void stopReplay(){
		// Static, so this also stops readers started by other instances.
		bStopReplay = true;

		try {
			// Gives the reader time to see the flag between its 1024-byte reads.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(replayThread != null){
			replayThread = null;
			readRunnable = null;
		}
		if(replay != null){
			replay.Stop();
			replay = null;
		}
		
		if(replayQueue != null){
			// Drops leftover samples so a later replay starts with an empty queue; this also frees
			// space for a reader blocked in put().
			replayQueue.clear();
		}

        System.gc();
	}
	
	/**
	 * 停止保存
	 */
	public void stopSave(){
		if(saveThread != null){
			bStopSave = true;
			try {
				// During the wait, the writer's current one-second sleep ends, one more flush
				// runs, and then the loop sees the flag and exits.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			writeRunnable = null;
			saveThread = null;
		}
	}
	
	
	
	/**
	 * 读取文件回调
	 */
	public interface IFileOperateCallBack {
		/**
		 * 回放配置
		 * @param config
		 */
		public void ECG12_ReplayConfig(ECG12Config config);

		/**
		 * 回放数据信息
		 * @param data
		 * @param iDataSize
		 */
		public void ECG12_ReplayData(ECG12Config.ECG12Data[] data, int iDataSize);

		/**
		 * 设置时间
		 * @param curTime
		 * @param allTime
		 */
		public void ECG12_ReplayTime(int curTime, int allTime);

		/**
		 * 回放异常
		 * @param sException
		 */
		public void ECG12_ReplayException(String sException);
		
		/**
		 * 保存异常
		 * @param sException
		 */
		public void ECG12_SaveException(String sException);
		
		/**
		 * 心率
		 * @param iHeartRate
		 */
		public void ECG12_HeartRateReplay(int iHeartRate);
	}
	
	/**
	 * 将数据写入文件
	 */
	public class WriteRunnable implements Runnable{
		public String fileName;
		public String filePath;
		
		public WriteRunnable(String fileName, String filePath){
			this.fileName = fileName;
			this.filePath = filePath;
			// Creating a writer clears the shared flag, which restarts saving.
			bStopSave = false;
		}
		@Override
		public void run() {
			try {
				// The .ECG file is recreated and the .ini file written once, before any samples
				// are flushed.
				createEcgFile(fileName, filePath);
				saveIniFile(fileName, filePath);
			} catch (Exception e) {
				e.printStackTrace();
				callback.ECG12_SaveException(e.getMessage());
				return;
			}
			
			// Sleeps about 1 s, then flushes, so samples are written in roughly one-second
			// batches, until stopped or replaced by a new run.
			while(!bStopSave && writeRunnable == this){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				flushSamples();
			}
		}
		
	}
	
	/**
	 * 读取数据的线程
	 */
	public class ReadRunnable implements Runnable{
		public String filePath;
		public String fileName;
		
		public ReadRunnable(String fileName, String filePath){
			this.filePath = filePath;
			this.fileName = fileName;
			bStopReplay = false;
		}
		
		@Override
		public void run(){
			FileInputStream fis = null;
			try {
				String path = new StringBuilder(String.valueOf(filePath)).append("/").append(fileName).append(".ECG").toString();
				fis = new FileInputStream(path);
				BufferedInputStream bis = new BufferedInputStream(fis);

				int fileLength = 0;
				// available() serves as the file length, and mFileLength exposes it.
				fileLength = fis.available();
				mFileLength = fileLength;
				// Reports the divided time value and the raw byte length before any data is
				// queued.
				callback.ECG12_ReplayTime(fileLength/sampleRate, fileLength);
				
				byte[] buffer = new byte[1024];
			    int count = 0;
			    int length = 0;
			    // The stop flag is checked only between 1024-byte reads. put() may block inside a
			    // read while the queue is full; a replaced or stopped run ends after that put.
			    while((length = bis.read(buffer)) != -1 && !bStopReplay && readRunnable == this){
			    	count = 0;
			    	while (count < length && readRunnable == this){
			    		// Masks each byte because Java bytes are signed; without the mask, byte
			    		// 0xFF would add -1 instead of 255.
			    		int data = buffer[count++] & 0x000000ff;
						data += (buffer[count++] << 8) & 0x0000ff00;
						data += (buffer[count++] << 16) & 0x00ff0000;
						data += (buffer[count++] << 24) & 0xff000000;
			    		try {
							replayQueue.put(data);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			    	}
		        }
			    // Closing the buffered stream also closes fis; the finally block closes fis again
			    // in case an exception was thrown.
			    bis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				callback.ECG12_ReplayException(e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				callback.ECG12_ReplayException(e.getMessage());
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
