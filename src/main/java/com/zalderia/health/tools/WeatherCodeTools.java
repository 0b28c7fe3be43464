package com.zalderia.health.tools;

/**
 * Maps a weather condition code (the weather server's condCode: 100 sunny, 101-104 cloudy,
 * 200-213 wind, 300-399 rain, 400-499 snow, 500-515 fog/haze/dust) to the band's icon:
 * 0 unknown, 1 sunny, 2 cloudy, 3 wind, 4 rain, 5 snow, 6 fog/haze.
 */
public class WeatherCodeTools {

    public static int getWeatherCode(int condCode) {
        if (condCode == 100 || condCode == 150) {
            return 1;
        } else if ((condCode >= 101 && condCode <= 104) || (condCode >= 151 && condCode <= 154)) {
            return 2;
        } else if (condCode >= 200 && condCode <= 213) {
            return 3;
        } else if (condCode >= 300 && condCode <= 399) {
            return 4;
        } else if (condCode >= 400 && condCode <= 499) {
            return 5;
        } else if (condCode >= 500 && condCode <= 515) {
            return 6;
        }
        return 0;
    }
}
