package com.zalderia.health.model;

import java.io.Serializable;

/**
 * One alarm of the band. valueArray lists its days as "1,2,3" (1 = Monday .. 7 = Sunday, "0" = none).
 * On the wire the week byte has bit n-1 set for day n and bit 7 set when the alarm is on.
 */
public class ClockInfo implements Serializable {
    public int c_hour;
    public int c_min;
    public String valueArray = "0";
    public boolean t_open;

    public ClockInfo() {
    }

    /** Parses a 5-byte alarm record of the band's reply: [type, hour, min, week, 0]. */
    public ClockInfo(byte[] rec) {
        c_hour = rec[1] & 0xff;
        c_min = rec[2] & 0xff;
        int week = rec[3] & 0xff;
        t_open = (week & 0x80) != 0;
        StringBuilder sb = new StringBuilder();
        for (int day = 1; day <= 7; day++) {
            if ((week & (1 << (day - 1))) != 0) {
                if (sb.length() > 0) sb.append(",");
                sb.append(day);
            }
        }
        valueArray = sb.length() > 0 ? sb.toString() : "0";
    }

    public int getweek() {
        int week = 0;
        if (valueArray != null) {
            for (String item : valueArray.split(",")) {
                try {
                    int day = Integer.parseInt(item.trim());
                    if (day >= 1 && day <= 7) week |= 1 << (day - 1);
                } catch (NumberFormatException e) {
                    // not a day number
                }
            }
        }
        if (t_open) week |= 0x80;
        return week;
    }
}
