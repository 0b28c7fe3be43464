/*
 * Builds the byte commands the app writes to the device: each method assembles a payload array and
 * hands it to Tools.makeSend, whose result it returns unchanged. Most methods pass an empty
 * payload and differ only in name. The fixed-layout ones start with a two-byte prefix (0x01 0x04,
 * 0x01 0x02, 0x03 0x09 or 0x03 0x0C) followed by their arguments. The two weather methods instead
 * join UTF-8 text with an icon byte. No state is kept between calls.
 */
package com.zalderia.health.instruct;

import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.HexHandler;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.WeatherCodeTools;

import java.io.UnsupportedEncodingException;

public class InstructTools {

    //关闭实时步数
    public static byte [] closeRealTimeStep() {
        // The payload is empty, so the command is whatever Tools.makeSend builds from no bytes;
        // the same holds for every method below that passes new byte[]{}.
        return Tools.makeSend(new byte[]{});
    }

    //主动请求实时步数
    public static byte [] openRealTimeStep() {
        return Tools.makeSend(new byte[]{});
    }

    //设置单位格式
    public static byte [] writeForSettingUnit(byte key1, byte state1,byte key2,byte state2) {
        // The layout is 0x01 0x04, then the two key/state pairs in argument order, then a trailing
        // 0x00, which makes seven bytes before makeSend.
        return Tools.makeSend(new byte[]{(byte) 0x01, (byte) 0x04, key1, state1,key2,state2,(byte)0x00});
    }

    //同步历史运动记录
    public static byte [] writeForSynchronizeHistorySportData() {
        return Tools.makeSend(new byte[]{});
    }

    //同步历史睡眠记录
    public static byte [] writeForSynchronizeHistorySleepData() {
        return Tools.makeSend(new byte[]{});
    }

    //同步心率历史记录命令
    public static byte[] writeForSynchronizeHistoryHRData() {
        return Tools.makeSend(new byte[]{});
    }

    //同步血压历史记录命令
    public static byte[] writeForSynchronizeHistoryBPData() {
        return Tools.makeSend(new byte[]{});
    }

    //同步呼吸率历史记录命令
    public static byte[] writeForSynchronizeRespiratoryRateData() {
        return Tools.makeSend(new byte[]{});
    }

    //删除对应运动历史记录
    public static byte[] writeForDeleteSportHistoryData() {
        return Tools.makeSend(new byte[]{});
    }

    //删除对应睡眠历史记录
    public static byte[] writeForDeleteSleepHistoryData() {
        return Tools.makeSend(new byte[]{});
    }

    //删除对应心率历史记录
    public static byte[] writeForDeleteHeartHistoryData() {
        return Tools.makeSend(new byte[]{});
    }

    //删除对应血压历史记录
    public static byte[] writeForDeleteBloodHistoryData() {
        return Tools.makeSend(new byte[]{});
    }

    //删除对应呼吸历史记录
    public static byte[] writeForDeleteRespiratoryRateData() {
        return Tools.makeSend(new byte[]{});
    }

    //删除对应运动历史记录文件
    public static byte[] writeForDeleteSportHistoryDataFile() {
        return Tools.makeSend(new byte[]{});
    }

    //删除对应睡眠历史记录文件
    public static byte[] writeForDeleteSleepHistoryDataFile() {
        return Tools.makeSend(new byte[]{});
    }

    //删除对应心率历史记录文件
    public static byte[] writeForDeleteHeartHistoryDataFile() {
        return Tools.makeSend(new byte[]{});
    }

    //删除对应血压历史记录文件
    public static byte[] writeForDeleteBloodHistoryDataFile() {
        return Tools.makeSend(new byte[]{});
    }

    //删除对应呼吸率历史记录文件
    public static byte[] writeForDeleteRespiratoryRateDataFile() {
        return Tools.makeSend(new byte[]{});
    }

    //    屏蔽
    public static byte[] writeForBlock() {
        return Tools.makeSend(new byte[]{});
    }

    //    数据上传
    public static byte[] writeForDataUpload(byte pageIndex, byte totalpage, byte step) {
        // pageIndex, totalpage and step follow the 0x03 0x09 prefix unchanged, five bytes in all.
        return com.zalderia.health.tools.Tools.makeSend(new byte[]{(byte) 0x03, (byte) 0x09, pageIndex, totalpage, step});
    }

    public static byte[] writeECG() {
        return Tools.makeSend(new byte[]{});
    }
    public static byte[] writeForCloseSport(int type) {
        // The int type is cast to byte, so only its low 8 bits are sent; the 0x00 sits where
        // setSportType puts its command, so this yields the same bytes as setSportType(type, 0).
        return Tools.makeSend(new byte[]{(byte) 0x03, (byte) 0x0C, (byte) 0x00, (byte) type});
    }


    public static byte[] writeForGetFuncationList(){
        return Tools.makeSend(new byte[]{});
    }

    /**
     * Encodes today's weather as three UTF-8 text pieces followed by one icon byte; min_len,
     * max_len and desc_len are computed but the payload is built only from the byte arrays.
     */
    public static byte[] sendToDeviceUpdate(int code,String weatherMin,String weatherMax,String weatherDesc){
        int min_len =weatherMin.length();
        byte[] min_len_arr =new byte[]{};
        byte[] min_arr = null;
        byte[] max_len_arr = new byte[]{};
        byte[] max_arr = null;
        byte[] temp = new byte[]{};
        int max_len = weatherMax.length();
        int desc_len = weatherDesc.length();
        byte[] desc_len_arr = new byte[]{};
        byte[] desc_arr = null;

        try {

            // Only the text before the first '.' is kept, so "23.5" becomes "23" and ".5" gives an
            // empty part. split drops trailing empty strings, so the else branch runs only for a
            // string of dots alone such as "...", and then the dots themselves are encoded. An
            // empty string splits to one empty element and encodes to zero bytes.
            String[] minarray = weatherMin.split("\\.");
            if (minarray.length != 0) {
                min_arr = minarray[0].getBytes("utf-8");
            } else {
                min_arr = weatherMin.getBytes("utf-8");
            }

            String[] maxarray = weatherMax.split("\\.");
            if (maxarray.length != 0) {
                max_arr = maxarray[0].getBytes("utf-8");
            } else {
                max_arr = weatherMax.getBytes("utf-8");
            }


            String[] descarray = weatherDesc.split("\\.");
            if (descarray.length != 0) {
                desc_arr = descarray[0].getBytes("utf-8");
            } else {
                desc_arr = weatherDesc.getBytes("utf-8");
            }


            byte[] weather_icon_code = new byte[1];
            // The int from getWeatherCode is cast to byte, keeping its low 8 bits.
            weather_icon_code[0] = (byte) WeatherCodeTools.getWeatherCode(code);

            // The pieces are merged in the order min, max, description, then the icon byte, so the
            // icon comes last. Each *_len_arr starts empty, so it ends up holding only its text
            // bytes and no separate length value.
            temp = MyBleService.byteMerger(temp, weather_icon_code);
            min_len_arr = MyBleService.byteMerger(min_len_arr, min_arr);
            max_len_arr = MyBleService.byteMerger(max_len_arr, max_arr);
            desc_len_arr = MyBleService.byteMerger(desc_len_arr, desc_arr);
            byte temps[] = MyBleService.byteMerger(min_len_arr, max_len_arr);
            byte te[] = MyBleService.byteMerger(temps, desc_len_arr);

            return Tools.makeSend(MyBleService.byteMerger(te, temp));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On an encoding failure the caller receives null instead of a command and must check
            // for it.
            return null;
        }
    }
    /**
     * Runs the same steps with the same byte layout as sendToDeviceUpdate; for equal arguments
     * both return equal payloads.
     */
    public static byte[] sendToDeviceUpdateTomorrow(int code,String weatherMin,String weatherMax,String weatherDesc){

        int min_len =weatherMin.length();
        byte[] min_len_arr =new byte[]{};
        byte[] min_arr = null;
        byte[] max_len_arr = new byte[]{};
        byte[] max_arr = null;
        byte[] temp = new byte[]{};
        int max_len = weatherMax.length();
        int desc_len = weatherDesc.length();
        byte[] desc_len_arr = new byte[]{};
        byte[] desc_arr = null;

        try {

            String[] minarray = weatherMin.split("\\.");
            if (minarray.length != 0) {
                min_arr = minarray[0].getBytes("utf-8");
            } else {
                min_arr = weatherMin.getBytes("utf-8");
            }

            String[] maxarray = weatherMax.split("\\.");
            if (maxarray.length != 0) {
                max_arr = maxarray[0].getBytes("utf-8");
            } else {
                max_arr = weatherMax.getBytes("utf-8");
            }


            String[] descarray = weatherDesc.split("\\.");
            if (descarray.length != 0) {
                desc_arr = descarray[0].getBytes("utf-8");
            } else {
                desc_arr = weatherDesc.getBytes("utf-8");
            }


            byte[] weather_icon_code = new byte[1];
            weather_icon_code[0] = (byte) WeatherCodeTools.getWeatherCode(code);

            temp = MyBleService.byteMerger(temp, weather_icon_code);
            min_len_arr = MyBleService.byteMerger(min_len_arr, min_arr);
            max_len_arr = MyBleService.byteMerger(max_len_arr, max_arr);
            desc_len_arr = MyBleService.byteMerger(desc_len_arr, desc_arr);
            byte temps[] = MyBleService.byteMerger(min_len_arr, max_len_arr);
            byte te[] = MyBleService.byteMerger(temps, desc_len_arr);

            return Tools.makeSend(MyBleService.byteMerger(te, temp));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte [] getHistoryData(){
        return Tools.makeSend(new byte[]{});
    }

    /**
     * 设置计步目标（步数）
     */
    public static byte[] setSportTarget(int target) {
        // Pads the hex form of target to eight digits: 10000 gives "2710" and then "00002710". A
        // negative target already yields eight digits in two's complement, so -1 gives "ffffffff"
        // and no padding is added.
        String target_4_byte_hex_string = Integer.toHexString(target);
        int length = 8 - target_4_byte_hex_string.length();
        for (int i = 0; i < length; i++) {
            target_4_byte_hex_string = "0" + target_4_byte_hex_string;
        }
        byte[] target_4_byte = HexHandler.toBytes(target_4_byte_hex_string);
        // The four bytes from toBytes are placed from index 3 down to 0 after 0x01 0x02 0x00,
        // which reverses their order; two 0x00 bytes close the nine-byte payload.
        return Tools.makeSend(new byte[]{(byte) 0x01, (byte) 0x02, (byte) 0x00, target_4_byte[3], target_4_byte[2], target_4_byte[1], target_4_byte[0], (byte) 0x00, (byte) 0x00});
    }


    public static byte [] getElectricity(){
        return Tools.makeSend(new byte[]{});
    }

    public static byte[] setSportType(int type, int command) {
        // command and type are each cast to byte; setCloseSportType builds the identical four
        // bytes from the same arguments.
        return Tools.makeSend(new byte[]{(byte) 0x03, (byte) 0x0C, (byte) command, (byte) type});
    }public static byte[] setCloseSportType(int type, int command) {
        return Tools.makeSend(new byte[]{(byte) 0x03, (byte) 0x0C, (byte) command, (byte) type});
    }


    public static byte[] getDeviceScreenSize(){
        return Tools.makeSend(new byte[]{ });
    }



}
