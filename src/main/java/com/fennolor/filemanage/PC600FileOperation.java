/*
 * Records ECG samples to a ".ECG" file with a companion ".ini" file, and replays a ".ECG" file by
 * feeding its samples into a shared bounded queue. Saving runs on a thread built from
 * WriteRunnable: it creates the data file, writes iniSections through IniWriter, then once a
 * second drains PC600ECGThread's ECG vector into buffer and appends it as 4-byte little-endian
 * ints. Replay runs a ReadRunnable thread that decodes the file back into ints and puts them on
 * replayQueue, while a PC600ECGRePlay is started alongside it. Each runnable ends when its static
 * volatile stop flag is set or when this instance's runnable field no longer points to it, and
 * startSave and startReplay stop any earlier run before starting a new one.
 */
package com.fennolor.filemanage;

import android.content.Context;

import com.fennolor.pc600.ECGConfig;
import com.fennolor.pc600.PC600ECGRePlay;
import com.fennolor.pc600.PC600ECGThread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;

/**
ECG录制回放文件和参数格式文件操作类
 */

public class PC600FileOperation {
    
    /**
     * Holds one saveEcgData pass, 4 bytes per sample, so 1024 * 50 bytes hold 12800 samples.
     */
    public byte buffer[] = new byte[1024 * 50];
    /**
     * Count of valid bytes in buffer; saveEcgData resets it to 0 at the start of every pass.
     */
    public int bufferLength = 0;
	
    /**
     * Set by createSaveFile; every saveEcgData pass appends to this path.
     */
    public String saveFilePath;
     
    public Thread saveThread = null;
    public volatile WriteRunnable writeRunnable = null;
    
    public Thread replayThread = null;
    public volatile ReadRunnable readRunnable = null;
    
    /**
     * Static, so shared by every instance; it starts true and only the WriteRunnable constructor
     * clears it.
     */
    public static volatile boolean bStopSave = true;
    
    /**
     * Cleared by the ReadRunnable constructor and set by stopReplay.
     */
    public static volatile boolean bStopReplay = false;
    
    /**
     * Static and replaced by each new instance; with capacity 7000, put blocks the reader until
     * the replay side takes samples.
     */
    public static LinkedBlockingQueue<Integer> replayQueue = null;
    
    public IFileOperateCallBack callback;
    
    public PC600ECGRePlay replayer = null;
    
    //ini文件使用的map保存key、value值
    public Map<String, Map<String, String>> iniSections = null;
    
    /**
     * Turns a file length into seconds with integer division: a 52000-byte file is reported as
     * 52000 / 26000 = 2 seconds.
     */
    public int bytesPerSecond = 26000;
    
    public static int mFileLength;
    //读取ECG波形文件数据到回放队列
    public class ReadRunnable implements Runnable {
    	public String fileName;
    	public String filePath;
    	
    	public ReadRunnable(String fileName , String filePath) {
    		this.filePath = filePath;
    		this.fileName = fileName;
    		bStopReplay = false;
    	}
		@Override
		public void run() {
			FileInputStream inputStream = null;
			try {
				String readFileName = filePath + "/" + fileName + ".ECG";
				inputStream = new FileInputStream(readFileName);
				
				InputStream fis = new BufferedInputStream(inputStream);
				
				// available() on the freshly opened stream serves as the whole file length.
				int fileLength = inputStream.available();
				mFileLength = fileLength;
				callback.ECG_ReplayTime(fileLength / bytesPerSecond, fileLength);
				
				byte []buffer = new byte[1024];
				int length = 0;
				while ((length = fis.read(buffer)) != -1) {
					// A replaced or stopped run ends even after a new run has cleared the flag.
					if (bStopReplay || readRunnable != this) {
						break;
					}
					int ecgData = 0;
					// Each sample takes 4 bytes, lowest first; bytes 0x10, 0x27, 0x00, 0x00 decode
					// to 0x2710 = 10000. The check on readRunnable also ends a replaced run in the
					// middle of a block.
					for (int counter = 0; counter < length && readRunnable == this;) {		
						ecgData = buffer[counter++] & 0xFF;		
						ecgData = ecgData + ((buffer[counter++] << 8) & 0xFF00);
						ecgData = ecgData + ((buffer[counter++] << 16) & 0xFF0000);
						ecgData = ecgData + ((buffer[counter++] << 24) & 0xFF000000);
						
						try {
							// Blocks while the queue holds 7000 samples.
							replayQueue.put(ecgData);
						} catch (InterruptedException e) {
						 	e.printStackTrace();
						}
					}
				}
				fis.close();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				callback.ECG_ReplayException(e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				callback.ECG_ReplayException(e.getMessage());
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}	
    }
    
    
    public class WriteRunnable implements Runnable {
    	public String fileName;
    	public String filePath;
    	
    	/**
    	 * The flag is cleared here, on the caller's thread, before startSave starts the thread.
    	 */
    	public WriteRunnable(String fileName , String filePath) {
    		this.fileName = fileName;
    		this.filePath = filePath;
    		bStopSave = false;
    	}
    	
		@Override
		public void run() {
			try {
				// The data file is made first because createSaveFile sets saveFilePath, which
				// saveEcgData needs.
				createSaveFile(PC600FileOperation.this, fileName,filePath);
				writeIniFile(PC600FileOperation.this, fileName, filePath);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed setup is reported and the run ends without entering the append loop.
				callback.ECG_SaveException(e.getMessage());
				return;
			}

			// Data is appended once a second until bStopSave is set or this run is no longer the
			// current one; a final pass may run after that.
			while(!bStopSave && writeRunnable == this) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				saveEcgData();
			}
		}
    	
    }
    
    // 回调函数接口
	public interface IFileOperateCallBack {
		abstract void ECG_ReplayData(int heartRate, int alarm, int blueToothStatus);
		abstract void ECG_ReplayTime(int times, int fileLength);
        abstract void ECG_ReplayConfig(ECGConfig config);
        abstract void ECG_ReplayException(String Msg);
        abstract void ECG_SaveException(String Msg);
        abstract void ECG_HeartRateReplay(int HeartRate);
	}
	
	/**
	 * Because replayQueue is static, this clears and replaces the queue any earlier instance was
	 * using.
	 */
	public PC600FileOperation(IFileOperateCallBack callBack) {
		callback = callBack;
		if(replayQueue != null){
			replayQueue.clear();
			replayQueue = null;
		}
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
	
	//保存最新的ECG数据
	public final void saveEcgData() {
		bufferLength = 0;
		int len = 0;
		// The size is read once; exactly that many elements are then removed from the front,
		// oldest first.
		if(PC600ECGThread.getEcgVector() != null){
			len = PC600ECGThread.getEcgVector().size();
		}
		if (len <= 0) {
			return;
		}
		for (int i = 0; i < len; i++) {
			int []ecgDataArr = (int[]) PC600ECGThread.getEcgVector().remove(0); 			
			for (int j = 0; j < ecgDataArr.length; j++) {
				
				// Lowest byte first, matching ReadRunnable's decoding, so 10000 is written as
				// 0x10, 0x27, 0x00, 0x00.
				buffer[bufferLength++] = (byte) (ecgDataArr[j] & 0x000000FF);		
				buffer[bufferLength++] = (byte) ((ecgDataArr[j] & 0x0000FF00) >> 8);
				buffer[bufferLength++] = (byte) ((ecgDataArr[j] & 0x00FF0000) >> 16);
				buffer[bufferLength++] = (byte) ((ecgDataArr[j] & 0xFF000000) >> 24);
			}		
		}
	
		FileOutputStream out = null;
		try {
			// Append mode, so each pass extends the file createSaveFile left empty.
			out = new FileOutputStream(saveFilePath,true);
			out.write(buffer,0, bufferLength);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			callback.ECG_SaveException(e.getMessage());
		} finally{
			if(out != null)
			{
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					callback.ECG_SaveException(e.getMessage());
				}
			}
		}
	}

	public void startSave(String fileName , String filePath) {
		if(saveThread != null){
			bStopSave = true;
			try {
				// The old thread is not joined; once writeRunnable is replaced its loop ends even
				// though the new run clears the flag.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			writeRunnable = null;
			saveThread = null;
		}
		// The constructor clears bStopSave before the thread starts, so the new loop is not ended
		// by the flag set above.
		writeRunnable = new WriteRunnable(fileName, filePath);
		saveThread = new Thread(writeRunnable);
		saveThread.start();
	}
	
	public void stopSave() {
		if(saveThread != null){
			bStopSave = true;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			writeRunnable = null;
			saveThread = null;
		}
	}

	
	/**
	 * stopReplay runs first so the old reader, the old replayer and any queued samples are gone
	 * before the new reader fills the queue.
	 */
	public void startReplay(Context context,String fileName , String filePath) {
		stopReplay();		
		readRunnable = new ReadRunnable(fileName, filePath);
		replayThread = new Thread(readRunnable);
		replayThread.start();		
		replayer = new PC600ECGRePlay(context, callback);
		replayer.Start();
	}
	
	public void stopReplay() {
		// The old reader may be blocked in put; the flag and the cleared readRunnable end it once
		// it next checks them.
		bStopReplay = true;
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		//释放回放线程
		if(replayThread != null){
			replayThread = null;
			readRunnable = null;
		}		
		
		// 停止回放
		if (replayer != null) {
			replayer.Stop();
			replayer = null;
		}
		
		if(replayQueue != null){
			// Emptying the queue frees space, so a reader blocked in put can return and then see
			// that it is no longer current.
			replayQueue.clear();
		}
		System.gc();
	}	

	//关闭保存和回放线程
    public void close() {    	
        // Sets the save flag and drops the save references, then stops replay through stopReplay.
        if(saveThread != null) {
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
     * Returns without a file when a name or directory is null or the directory is empty, leaving
     * saveFilePath unchanged.
     */
    public static void createSaveFile(PC600FileOperation operation, String FileName,String FileAddr) throws IOException {
    	Objects.requireNonNull(operation);

    	if(FileName == null || FileAddr == null) {
    		return;
    	}
    	
    	if("".equals(FileAddr)) {
    		return;
    	}
    	
    	File destDir = new File(FileAddr);
		if(destDir.exists()) {
			if(destDir.isFile()) {
				throw new IOException("Addr is not a directory");
			}
		} else {
			// mkdir creates only the last directory level, so the parent must already exist.
			destDir.mkdir();
		}
		
		FileName = FileName+".ECG";
		
		String absFileName = destDir.getPath() + "/" + FileName;
		
		//保存文件路径
		operation.saveFilePath = absFileName;
		
		File absFile = new File(operation.saveFilePath);
		
		//如果文件已经存在就删除该文件
		if(absFile.exists()) {
			// An existing file is deleted and recreated so that appends start from an empty file.
			if(absFile.delete()) {
				absFile.createNewFile();
			}else {
				return;
			}
		}else{
			absFile.createNewFile();
		}
    }  
    //创建ini文件
    public static void writeIniFile(PC600FileOperation operation, String FileName,String FileAddr) throws IOException {
    	Objects.requireNonNull(operation);

    	if(FileName == null || FileAddr == null) {
    		return;
    	}
    	
    	if("".equals(FileAddr)) {
    		return;
    	}
 
		// No ini file is written while no section has been set.
		if(operation.iniSections == null){
			return;
		}else{
			if (operation.iniSections.size()<1){
				return;
			}
		}
	  
		String saveIniFileName = FileAddr+"/"+FileName+".ini";

		//保存ini文件
		new IniWriter(saveIniFileName,operation.iniSections);
		
    }  
    //设置ini文件数据
    public void setIniFileSection(String sectionName,LinkedHashMap<String, String> iniValues){
    		// The map is stored as given, so entries added to it later still reach the ini file
    		// written when saving starts.
    		iniSections.put(sectionName, iniValues);
    }
    //设置ini文件data值
    public void setIniFileInfo(final LinkedHashMap<String, String> Section,String valueName,String valueResult,String valueName1,String valueResult1) {    		
    		// Both pairs go into the same map; a name that is already there has its value
    		// replaced.
    		Section.put(valueName, valueResult);
    		Section.put(valueName1, valueResult1);
    } 
	
	/**
	 * 读取ini文件中指定节点的数据
	 * @param FileName 文件名
	 * @param FileAddr 文件所在目录
	 * @param section 节点
	 * @return 节点的数据,没有时为null
	 */
	public Map<String, String> readIniFile(String FileName,String FileAddr,String section) {
    	
    	if(FileName == null || FileAddr == null) { 
    		return null;
    	}
    	
    	if("".equals(FileAddr)) {
    		return null;
    	}	
    	Map<String, String> ResultHeader = null;
    	
        String filePath = FileAddr+"/"+FileName+".ini";
        IniReader iniClient = null;
         try {
       	     // IniReader reads nothing when the path is not an existing file, so sectionKeys is
       	     // then empty and null is returned.
       	     iniClient = new IniReader(filePath);
           } catch (IOException e) {
        	e.printStackTrace();
           }         
         if (iniClient == null) {
        	 return null;
         }
         for (String secHeader : iniClient.sectionKeys()) {   
        	 // Section names are map keys, so at most one matches.
        	 if(secHeader.equals(section)){
        		 ResultHeader = iniClient.getValues(secHeader);	        		 
        	 }
	     }       
	     return ResultHeader;
	}
	
}
