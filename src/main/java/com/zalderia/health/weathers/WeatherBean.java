package com.zalderia.health.weathers;

import java.util.List;

/**
 * Reply of /api/getWeather: current condition code and temperature, plus a daily forecast.
 * code 0 = ok.
 */
public class WeatherBean {
    public int code;
    public Data data;

    public static class Data {
        public int condCode;
        public String tmp;
        public List<Weather> weather;

        public static class Weather {
            public String date;
            public String tmpMax;
            public String tmpMin;
            public int condCodeD;
        }
    }
}
