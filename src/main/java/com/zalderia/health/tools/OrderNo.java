/*
 * Answers per-feature yes/no questions from the name of the device held in BleHandler's myDevice,
 * lowercased and matched by substring. Each check tests p3, then p6, then p1, and the first match
 * wins, so a name containing both p3 and p6 counts as p3. ishadHeardD, ishadFandiu and ishadPdwz
 * return false for p6 names and for p1 names. The other six return false only for p6 names. With
 * no device, every check returns true, and the single instance is created lazily by getInstance.
 */
package com.zalderia.health.tools;

import android.content.Context;

public class OrderNo {

    /**
     * The class keeps no other state, so every check reads the device fresh from BleHandler.
     */
    private static OrderNo uniqueInstance;
    private OrderNo() {
    }
    public static OrderNo getInstance() {
        // The first call creates the instance, and every later call returns that same object.
        if (uniqueInstance == null) {
            uniqueInstance = new OrderNo();
        }
        return uniqueInstance;
    }
    /**
     * Starts at true, so a null device counts as supported. For example, P3-X lowercases to p3-x
     * and gives true, while P6 gives false. A name matching none of the three stays true, so only
     * a name with p6 and no p3 gives false.
     */
    public boolean ishadBoold(Context context) {
        boolean b = true;
        if(BleHandler.getInstance(context).myDevice!=null){
            // Lowercasing first makes the match case-insensitive, so P6 and p6 behave alike.
            // BleHandler.getInstance is called twice, once for the null check and once here.
            String s = BleHandler.getInstance(context).myDevice.getName().toLowerCase();
            if(s.contains("p3")){
                b=true;
            } else if (s.contains("p6")) {
                b=false;
            }else if(s.contains("p1")){
                b=true;
            }
        }
        return b;
    }
    /**
     * Differs from ishadBoold only in its last branch. For example, p1-band gives false here but
     * true in ishadBoold, while p3p1 gives true because p3 is tested first.
     */
    public boolean ishadHeardD(Context context) {
        boolean b = true;
        if(BleHandler.getInstance(context).myDevice!=null){
            String s = BleHandler.getInstance(context).myDevice.getName().toLowerCase();
            if(s.contains("p3")){
                b=true;
            } else if (s.contains("p6")) {
                b=false;
            }else {
                // Reached only when neither p3 nor p6 matched. A name without p1 gives true, and a
                // name with p1 gives false.
                b=!s.contains("p1");
            }
        }
        return b;
    }
    /**
     * Same rule as ishadHeardD: false for p6 or p1 names, and true for other names or with no
     * device.
     */
    public boolean ishadFandiu(Context context) {
        boolean b = true;
        if(BleHandler.getInstance(context).myDevice!=null){
            String s = BleHandler.getInstance(context).myDevice.getName().toLowerCase();
            if(s.contains("p3")){
                b=true;
            } else if (s.contains("p6")) {
                b=false;
            }else {
                b=!s.contains("p1");
            }
        }
        return b;
    }
    /**
     * Same rule as ishadBoold: false only when the name contains p6 and not p3.
     */
    public boolean ishadDanHeard(Context context) {
        boolean b = true;
        if(BleHandler.getInstance(context).myDevice!=null){
            String s = BleHandler.getInstance(context).myDevice.getName().toLowerCase();
            if(s.contains("p3")){
                b=true;
            } else if (s.contains("p6")) {
                b=false;
            }else if(s.contains("p1")){
                b=true;
            }
        }
        return b;
    }
    /**
     * Same rule as ishadHeardD. For example, p6-lite gives false, p1 gives false and p3 gives
     * true.
     */
    public boolean ishadPdwz(Context context) {
        boolean b = true;
        if(BleHandler.getInstance(context).myDevice!=null){
            String s = BleHandler.getInstance(context).myDevice.getName().toLowerCase();
            if(s.contains("p3")){
                b=true;
            } else if (s.contains("p6")) {
                b=false;
            }else {
                b=!s.contains("p1");
            }
        }
        return b;
    }
    /**
     * Same rule as ishadBoold. The p1 branch keeps the initial true.
     */
    public boolean ishadFs(Context context) {
        boolean b = true;
        if(BleHandler.getInstance(context).myDevice!=null){
            String s = BleHandler.getInstance(context).myDevice.getName().toLowerCase();
            if(s.contains("p3")){
                b=true;
            }else if (s.contains("p6")) {
                b=false;
            }else if(s.contains("p1")){
                b=true;
            }
        }
        return b;
    }
    /**
     * Same rule as ishadBoold, so p1 and unknown names both give true.
     */
    public boolean ishadLp(Context context) {
        boolean b = true;
        if(BleHandler.getInstance(context).myDevice!=null){
            String s = BleHandler.getInstance(context).myDevice.getName().toLowerCase();
            if(s.contains("p3")){
                b=true;
            } else if (s.contains("p6")) {
                b=false;
            }else if(s.contains("p1")){
                b=true;
            }
        }
        return b;
    }
    /**
     * Same rule as ishadBoold: only p6 without p3 gives false.
     */
    public boolean ishadTianqi(Context context) {
        boolean b = true;
        if(BleHandler.getInstance(context).myDevice!=null){
            String s = BleHandler.getInstance(context).myDevice.getName().toLowerCase();
            if(s.contains("p3")){
                b=true;
            }else if (s.contains("p6")) {
                b=false;
            }else if(s.contains("p1")){
                b=true;
            }
        }
        return b;
    }
    /**
     * Same rule as ishadBoold. For example, p6s gives false, and p3p6 gives true because p3 is
     * tested first.
     */
    public boolean ishadSport(Context context) {
        boolean b = true;
        if(BleHandler.getInstance(context).myDevice!=null){
            String s = BleHandler.getInstance(context).myDevice.getName().toLowerCase();
            if(s.contains("p3")){
                b=true;
            } else if (s.contains("p6")) {
                b=false;
            }else if(s.contains("p1")){
                b=true;
            }
        }
        return b;
    }

}
