/*
 * Builds the byte frames sent to the Bluetooth device. `syncTime` packs the current local date and
 * time into one 10-byte frame wrapped by `Tools.makeSend`. `makepushmsg` turns a notification
 * string into a sequence of frames: a 0xc8 header carrying the first field, one indexed 0xc9 frame
 * per 15-byte chunk of the second field, and a final 2-byte 0xc9 frame. Each of these frames gets
 * a CRC from `Tools.makeCRC16`, and they must be sent in list order.
 */
package com.zalderia.health.tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BLEsendMsg {
    /**
     * The year goes little-endian into bytes 2–3; for 2024, 2024 % 256 = 232 and 2024 / 256 = 7.
     * The month is shifted from Calendar's 0-based value to 1–12.
     */
    public static byte[] syncTime() {
        Calendar calendar=Calendar.getInstance();
        int year=calendar.get(Calendar.YEAR);
        int month=calendar.get(Calendar.MONTH)+1;
        int day=calendar.get(Calendar.DAY_OF_MONTH);
        int week=calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 through Saturday as 7; this maps Monday 2→0 through Saturday
        // 7→5 and Sunday 1→6, so the device gets Monday = 0 … Sunday = 6.
        if(week==1){
            week=week+5;
        }else{
            week=week-2;
        }
        int hour=calendar.get(Calendar.HOUR_OF_DAY);
        int minute=calendar.get(Calendar.MINUTE);
        int second=calendar.get(Calendar.SECOND);
        byte[] data=new byte[10];
        data[0]=(byte)0x01;
        data[1]=(byte)0x00;
        data[2]=(byte)(year%256);
        data[3]=(byte)(year/256);
        data[4]=(byte)month;
        data[5]=(byte)day;
        data[6]=(byte)hour;
        data[7]=(byte)minute;
        data[8]=(byte)second;
        data[9]=(byte)week;
        return Tools.makeSend(data);
    }

    /*推送*/
    public static List<byte[]> makepushmsg(String data){
        List<byte[]> retList=new ArrayList<>();
        String[] strs=data.split("a@&8",-1);
        byte[] phone=strs[0].getBytes();
        int length=phone.length;
        // The first field is cut to 16 bytes. For a 20-byte field, length becomes 16, `b1` is 18
        // bytes, and byte 1 holds 18, the length before the CRC is appended.
        if(length>16) length=16;
        byte[] b1=new byte[2+length];
        b1[0]=(byte)0xc8;
        b1[1]=(byte)((b1.length)&0xff);
        System.arraycopy(phone,0,b1,2,length);
        b1=Tools.makeCRC16(b1);
        retList.add(b1);

        // The second field is cut into 15-byte chunks, and each chunk is framed with its position;
        // an empty field produces no chunk frames, only the header and the final frame.
        List<byte[]> smss= makeSendMsg(strs[1].getBytes(),15);
        for(int i=0;i<smss.size();i++){
            b1=perdata1(smss.get(i),i);
            retList.add(b1);
        }

        b1=finishmsg();
        retList.add(b1);
        return retList;
    }

    /**
     * The number of chunks is rounded up, and only the last chunk can be shorter. For 40 bytes
     * with `chaidu` 15, that is 40 / 15 = 2 plus a remainder of 10, giving chunks of 15, 15 and
     * 10. Empty input returns an empty list, and `chaidu` 0 divides by zero.
     */
    public static List<byte[]> makeSendMsg(byte[] data,int chaidu){
        List<byte[]> retData=new ArrayList<>();
        int sendTimes=data.length/chaidu;
        if(data.length%chaidu>0)
            sendTimes++;
        for(int i=0;i<sendTimes;i++){
            int tlen=chaidu;
            if(i*chaidu+chaidu>data.length){
                tlen=data.length-i*chaidu;
            }
            byte[] db=new byte[tlen];
            System.arraycopy(data,i*chaidu,db,0,tlen);
            retData.add(db);
        }
        return retData;
    }

    /**
     * Prepends a 3-byte header to the chunk, then appends the CRC. For a 15-byte chunk, byte 1 is
     * 18, the length before the CRC. The index is masked to 8 bits, so index 256 would be sent as
     * 0.
     */
    public static byte[] perdata1(byte[] data,int index){
        byte[] left18=new byte[3];
        byte[] lastdata=new byte[data.length+left18.length];
        left18[0]=(byte)0xc9;
        left18[1]=(byte)((left18.length+data.length)&0xff);
        left18[2]=(byte)((index)&0xff);

        System.arraycopy(left18,0,lastdata,0,left18.length);
        System.arraycopy(data,0,lastdata,left18.length,data.length);

        lastdata=Tools.makeCRC16(lastdata);
        return lastdata;
    }

    /**
     * The closing frame is the two header bytes 0xc9 and 2 with no payload, followed by the CRC.
     */
    public static byte[] finishmsg(){
        byte[] lastdata=new byte[2];
        lastdata[0]=(byte)0xc9;
        lastdata[1]=(byte)((2)&0xff);
        lastdata=Tools.makeCRC16(lastdata);
        return lastdata;
    }
}
