/*
 * Decodes framed packets from a finger oximeter out of the shared Receive.originalData byte list
 * and passes the decoded values to callback methods. run loops on its own thread and calls analyse
 * whenever the list holds bytes. analyse takes the frame count from the Verifier, logs each frame,
 * then strips it from the front: two leading bytes, type, count, command, the payload, and one
 * final byte. The command and type bytes choose how the payload is read and which callback fires.
 * Record listings build up across frames in records and recordCnt; a size frame resets them and
 * detail frames fill them.
 */
package com.fennolor.FingerOximeter;

import android.util.Log;

import com.fennolor.base.BYTEO;
import com.fennolor.base.BaseDate;
import com.fennolor.base.BaseProtocol;
import com.fennolor.base.BaseThread;
import com.fennolor.base.Ianalyse;
import com.fennolor.base.Receive;

import java.util.ArrayList;
import java.util.List;

/**
 * Every frame is consumed with remove(0) on the static Receive.originalData, so the list must
 * start on a frame boundary whenever analyse runs.
 */
public class AnalyseData extends BaseThread implements Ianalyse {
	public static final String TAG = "AnalyseData";
    public BaseProtocol protocol;
    public IFingerOximeterCallBack callBack;
    /**
     * Stays null unless the callback passed in also implements IPC68BCallBack; every PC-68B
     * callback below is skipped while it is null.
     */
    public IPC68BCallBack callBack68b;
    public List<PC68BRecordDetail> records;
    /**
     * Expected number of stored records, taken from a 0x0A size frame; detail frames are collected
     * until records reaches this size.
     */
    public int recordCnt;



	public AnalyseData(IFingerOximeterCallBack callBack) {
		this.callBack = callBack;
		if (callBack instanceof IPC68BCallBack)
			this.callBack68b = (IPC68BCallBack) callBack;
		// protocol.checkIntactCnt decides how many frames analyse consumes on each pass.
		this.protocol = new Verifier();
	}


	/**
	 * Must run before the frame's bytes are removed, because it reads them by index from the front
	 * of the list.
	 */
	public final void logReceivedData(){
		if (!FOSendCMDThread.bPrint) {
			return;
		}
        String msg = "";
        // Index 3 is the count byte, and the frame spans Count + 4 bytes: two leading bytes, type,
        // count, then Count more. For example, Count 6 prints 10 bytes.
        int ByteCount = Receive.originalData.get(3) & 0xff;
        for (int i = 0; i < ByteCount + 4; i++) {
            msg += (String.format("%02x", Receive.originalData.get(i)) + " ");
        }
        /* check param header*/
        int type = Receive.originalData.get(2) & 0xff;
        int cmd  = Receive.originalData.get(4) & 0xff;
        /* omit print params data */
        if (type==0x0F && cmd==0x01){
        	return;
        }
        /* omit print wave data */
        if (type==0x0F && cmd==0x02){
        	return;
        }
        Log.d(TAG, "receive->"+msg);        
	}
	
	@Override
	public void analyse() {
		// Each pass handles at most cnt frames; any bytes after them stay in the list for a later
		// call.
		int cnt = this.protocol.checkIntactCnt(Receive.originalData);
		int Type, Cmd;
		int Count;
		for (int n = 0; n < cnt; n++) {
			try {
				logReceivedData();
				// The two leading bytes carry nothing used here.
				Receive.originalData.remove(0);
				Receive.originalData.remove(0);
				Type = Receive.originalData.remove(0) & 0xff;
				Count = Receive.originalData.remove(0) & 0xff;
				Cmd = Receive.originalData.remove(0) & 0xff;
				// Each case removes its own payload, Count - 2 bytes for a well-formed frame, so
				// the removal after the switch meets the frame's final byte.
				switch (Cmd) {
				case 0x00: {
					Receive.originalData.remove(0);
				}
					break;
				case 0x01: {
					if (Type == 0x0F) {
						int spo2 = Receive.originalData.remove(0) & 0xff;
						int pr = Receive.originalData.remove(0) & 0xff;
						// Pulse rate is little-endian: the low byte comes first. For example,
						// bytes 0x48 and 0x00 give 72.
						pr += (Receive.originalData.remove(0) & 0xff) << 8;
						int pi = Receive.originalData.remove(0) & 0xff;
						int status_flag2 = Receive.originalData.remove(0) & 0xff;
						int status_flag3 = Receive.originalData.remove(0) & 0xff;

                        // For example, status_flag2 = 0xC2 gives bStatus 1, reported as false, and
                        // worktype 3.
                        int bStatus = (status_flag2 & 0x02) >>> 1;
                        int worktype = (status_flag2 & 0xc0) >>> 6;

                        // Bits 0 to 4 hold fingerType and bits 6 and 7 hold fingerNumber.
                        // fingerType and pi are reported divided by 10, so pi 25 arrives as 2.5.
                        int fingerType = (status_flag3 & 0x1f);
                        int fingerNumber = (status_flag3 >> 6) & 0x03;
                        callBack.OnGetSpO2Param(spo2, pr, pi / 10F, (bStatus==0)?true:false, worktype, fingerType / 10F, fingerNumber);
                    } else if (Type == 0xF0) {
                        BaseDate.isReadVer = true;
                        byte swVer = Receive.originalData.remove(0).byteValue();
                        int swV1 = BYTEO.getH4(swVer);
                        int swV2 = BYTEO.getL4(swVer);
                        String software = swV1 + "." + swV2 + ".";

                        byte hwVer = Receive.originalData.remove(0).byteValue();
                        int hwV1 = BYTEO.getH4(hwVer);
                        int hwV2 = BYTEO.getL4(hwVer);
                        software += hwV1 + "." + hwV2;

                        byte boot = Receive.originalData.remove(0).byteValue();
                        int boot1 = BYTEO.getH4(boot);
                        int boot2 = BYTEO.getL4(boot);
                        String bootVer = boot1 + "." + boot2;
                        // Three version bytes are already read, so the serial text takes the
                        // remaining Count - 5 of the Count - 2 payload bytes.
                        byte[] bSnVer = new byte[Count - 5];
                        for (int i = 0; i < Count - 5; i++) {
                            bSnVer[i] = Receive.originalData.remove(0).byteValue();
                        }

                        callBack.OnGetDeviceVer(bootVer, software, new String(bSnVer));
                    }
                }
					break;
				case 0x02: {
					if (Type == 0x0F) {
						StatusMsg.isEnableWAVE = true;
						ArrayList<BaseDate.Wave> wave = new ArrayList<BaseDate.Wave>();
						// Each payload byte is one sample: its low 7 bits are the value and its
						// top bit sets flag. For example, 0x85 gives data 5 and flag 1.
						for (int i = 0; i < Count - 2; i++) {
							BaseDate.Wave bean = new BaseDate.Wave();
							int data = Receive.originalData.remove(0) & 0xff;
							bean.data = data & 0x7F;
							if (data > 0x7f)
								bean.flag = 1;
							wave.add(bean);
						}
						callBack.OnGetSpO2Wave(wave);
					}else if (Type == 0xf0) { 
						if (Count > 0) {
							// The whole Count - 2 byte payload is read as the serial-number text.
							byte[] bsn = new byte[Count - 2];
				 			for (int i = 0; i < Count - 2; i++) {
				 				bsn[i] = Receive.originalData.remove(0).byteValue();
				 			}
				            if (this.callBack68b != null){
				            	this.callBack68b.onGetDeviceSN_68b(new String(bsn) ); 
				            }
				        }
					}
			}
					break;
				case 0x03: {
					if (Type == 0x0F) {
                        BaseDate.isReadVer = true;
                        // The buffer's size once this frame's Count - 2 payload bytes and its final
                        // byte are gone.
                        int rest = Receive.originalData.size() - (Count - 1);

                        byte swVer = Receive.originalData.remove(0).byteValue();
                        int swV1 = BYTEO.getH4(swVer);
                        int swV2 = BYTEO.getL4(swVer);

                        byte hwVer = Receive.originalData.remove(0).byteValue();
                        int hwV1 = BYTEO.getH4(hwVer);
                        int hwV2 = BYTEO.getL4(hwVer);

                        // Two version bytes plus Count - 4 serial bytes make up the Count - 2 byte
                        // payload. Note that hardware comes first in this call, unlike case 0x01.
                        byte[] bSnVer = new byte[Count - 4];
                        for (int i = 0; i < Count - 4; i++) {
                            bSnVer[i] = Receive.originalData.remove(0).byteValue();
                        }
                        callBack.OnGetDeviceVer(hwV1 + "." + hwV2, swV1 + "." + swV2, new String(bSnVer));
                        StatusMsg.rDeviceName = "";
                        // Only bytes of this frame before its final byte are appended to rDeviceName,
                        // as decimal numbers; the reads above take the whole payload, so any further
                        // frames stay in the buffer.
                        while (Receive.originalData.size() > rest + 1) {
                            StatusMsg.rDeviceName += Receive.originalData.remove(0);
                        }
					}else if (Type == 0xf0) { //PC-68B
						Receive.originalData.remove(0);
					}
				}
					break;
				case 0x04: {
					// Commands 0x00, 0x04, 0x05 and type 0xF0 of 0x03 all carry a one-byte
					// payload, which is dropped here.
					Receive.originalData.remove(0);
						break;
				}
                    case 0x05:{
                        Receive.originalData.remove(0);
                        StatusMsg.isEnableWAVE=true;
                        break;
                    }
                case 0x06:
                    if (Type == 0x0F){
                        // The year is big-endian in two bytes, such as 0x07 and 0x01 giving 7 *
                        // 256 + 1 = 1793.
                        int year = (Receive.originalData.remove(0) & 0xff)*256+(Receive.originalData.remove(0) & 0xff);
                        int month = (Receive.originalData.remove(0) & 0xff);
                        int day = (Receive.originalData.remove(0) & 0xff);
                        int hour = (Receive.originalData.remove(0) & 0xff);
                        int minute = (Receive.originalData.remove(0) & 0xff);
                        int sec = (Receive.originalData.remove(0) & 0xff);
                        // The fields are not zero-padded, so a minute of 4 appears as "4".
                        String datetime=year + "-"+month+"-"+day+" "+
                                hour+":"+minute+":"+sec;
                        if (this.callBack68b != null){
                            this.callBack68b.onGetTime_68b(datetime ) ;
                        }
                    }
                    break;
                case 0x07:
                    //设置
                    if (Type == 0x0F){
                        int intCnt = Receive.originalData.remove(0)&0xff;
                        if (this.callBack68b != null){
                            this.callBack68b.onSettingTime_68b(intCnt ) ;
                        }
                    }
                    break;

                case 0x0A:
                    if (Type == 0x0F){
                        // A Count 6 frame carries four payload bytes; only the last two,
                        // big-endian, give the record total.
                        if (Count == 6){
                            Receive.originalData.remove(0) ;
                            Receive.originalData.remove(0) ;
                            recordCnt= (Receive.originalData.remove(0) & 0xff)*256+(Receive.originalData.remove(0) & 0xff);
                            if (this.callBack68b != null){
                                this.callBack68b.onGetAllRecordSize_68b(recordCnt ) ;
                            }
                            // Resetting here means a new listing starts empty even if an earlier
                            // one is incomplete.
                            if (this.records == null){
                                this.records = new ArrayList<PC68BRecordDetail>();
                            }else{
                                this.records.clear();
                            }
                        }else if (Count == 0x0F){
                            int iNum= (Receive.originalData.remove(0) & 0xff)*256+(Receive.originalData.remove(0) & 0xff);
                            int year = (Receive.originalData.remove(0) & 0xff)*256+(Receive.originalData.remove(0) & 0xff);
                            int month = (Receive.originalData.remove(0) & 0xff);
                            int day = (Receive.originalData.remove(0) & 0xff);
                            int hour = (Receive.originalData.remove(0) & 0xff);
                            int minute = (Receive.originalData.remove(0) & 0xff);
                            int sec = (Receive.originalData.remove(0) & 0xff);
                            // The 4-byte length is big-endian. A top byte of 0x80 or more makes
                            // the int negative.
                            int storageSize =
                                    ((Receive.originalData.remove(0) & 0xff) << 24)+
                                            ((Receive.originalData.remove(0) & 0xff) << 16) +
                                            ((Receive.originalData.remove(0) & 0xff) << 8)+
                                            (Receive.originalData.remove(0) & 0xff);

                            PC68BRecordDetail rd = new PC68BRecordDetail();
                            rd.num = iNum;
                            rd.time = year + "-"+month+"-"+day+" "+ hour+":"+minute+":"+sec;
                            rd.length = storageSize;
                            // records must already exist from a Count 6 frame; otherwise the
                            // exception ends this pass.
                            this.records.add(rd);

                            // The full list is delivered only when its size exactly equals
                            // recordCnt.
                            if (this.records.size() == this.recordCnt){
                                if (this.callBack68b != null){
                                    this.callBack68b.onGetAllRecord_pc68b(this.records);
                                }
                            }

                        }
                    }
                    break;
                case 0x0B:
                    if (Type == 0x0F){
                        List<PC68BRecordUnit> rds = new ArrayList<PC68BRecordUnit>();
                        // A detail frame always holds five SpO2 and pulse-rate pairs, 10 bytes in
                        // all.
                        for(int idx=0; idx<5; idx++) {
                            int spo2 = Receive.originalData.remove(0) & 0xff;
                            int pr = Receive.originalData.remove(0) & 0xff;
                            rds.add(new PC68BRecordUnit(spo2, pr));
                        }
                        if (this.callBack68b != null){
                            this.callBack68b.onGetOneRecordDetail_pc68b(rds);

                        }

                    }
                    break;
                case 0x0C:
                    if (Type == 0x0F){
                        int bStartAlert =Receive.originalData.remove(0) & 0xff;
                        int bMuteAlert =Receive.originalData.remove(0) & 0xff;
                        int bExceptionAlert =Receive.originalData.remove(0) & 0xff;

                        int spo2LowerFlag =Receive.originalData.remove(0) & 0xff;
                        int spo2LowerPoint =Receive.originalData.remove(0) & 0xff;
                        int spo2Upper =Receive.originalData.remove(0) & 0xff;
                        if (this.callBack68b != null){
                            this.callBack68b.onGetAlertParam_68b(bStartAlert, bMuteAlert, bExceptionAlert,
                                    spo2LowerFlag,
                                    spo2LowerPoint,
                                    spo2Upper );
                        }
                    }
                    break;
				default:
					break;
				}
				// Removes the frame's final byte, which no case reads.
				Receive.originalData.remove(0);
			} catch (Exception e) {
				e.printStackTrace();
				// After a failed frame, the remaining frames of this pass are left in the list for
				// the next call.
				break;
			}
		}
	}

	@Override
	public void run() {
		super.run();
		try {
			while (!stopped) {
				// The lock on this is held during analyse and during the 50 ms sleep, so other
				// code synchronizing on this thread waits that long.
				synchronized (this) {
					if (paused) {
						try {
							// A paused loop blocks here until another thread notifies this
							// object's monitor.
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (Receive.originalData.size() > 0) {
						analyse();
					}else{
	                    Thread.sleep(50);
					}

				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
        // Collected records are dropped once the loop ends.
        if (this.records != null){
            this.records.clear();
            this.records = null;
        }

    }
	
    /**
     * One entry of a stored-record listing: its number, its time as text, and the length read from
     * the 4-byte field.
     */
    public static class PC68BRecordDetail {
    	public int num;
    	public String time;
    	public int length;
        public PC68BRecordDetail(){
        }
        @Override
        public String toString() {
            return "PC68BRecordDetail [num=" + num + ", time=" + time
                    + ", length=" + length + "]";
        }
        
    }

    /**
     * One SpO2 and pulse-rate pair; a 0x0B frame yields five of them.
     */
    public static class PC68BRecordUnit {
    	public int spo2, pr;
    	
		public PC68BRecordUnit(int spo2, int pr) {
			this.spo2 = spo2;
			this.pr = pr;
		}

 

		@Override
		public String toString() {
			return "PC68BRecordUnit [spo2=" + this.spo2 + ", pr=" + this.pr + "]";
		}

    	
    }

}
