package com.zalderia.health.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.weathers.WeatherUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubband.StandInBand;
import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final SportRig rig = new SportRig();

    @After
    public void tearDown() {
        rig.close();
    }

    /** The location listener WeatherUtils registers with its location client. */
    private static void locate(AMapLocation fix) throws Exception {
        Field f = WeatherUtils.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((AMapLocationListener) f.get(null)).onLocationChanged(fix);
    }

    private static String header(MainActivity main) {
        return SportRig.text(main, R.id.tv_address) + "|" + SportRig.text(main, R.id.tv_temp) + "|"
                + SportRig.text(main, R.id.tv_temp_between);
    }

    @Test
    public void sportTabShowsTheServersReportCachesItForAnHourAndSendsItToTheBand() throws Exception {
        File data = tmp.newFolder();
        new File(data, "weather").mkdirs();
        String report = "{\"condCode\":101,\"tmp\":\"23\",\"weather\":["
                + "{\"date\":\"" + WeatherUtils.getStringDate() + "\",\"tmpMax\":\"27\",\"tmpMin\":\"18\",\"condCodeD\":101},"
                + "{\"date\":\"" + WeatherUtils.getTomorrowStringDate() + "\",\"tmpMax\":\"25\",\"tmpMin\":\"17\",\"condCodeD\":305}]}";
        Files.write(new File(data, "weather/Shenzhen.json").toPath(), report.getBytes(StandardCharsets.UTF_8));
        HttpUtils.setBaseUrl("http://127.0.0.1:" + VendorServer.start(data));
        final StandInBand band = rig.connect();
        // the place was found earlier this hour, but its report has not come yet
        SPUtils.put(rig.app, "city", "Shenzhen");
        SPUtils.put(rig.app, "weather_cache_time", System.currentTimeMillis() / 1000 - 600);

        final MainActivity main = rig.sportTab();
        assertEquals("-|-|-/-", header(main));
        // the location source hands over a fix without a place name: the known place's report is asked for
        AMapLocation bare = SportRig.fix(22.54, 113.93);
        bare.setCity(null);
        locate(bare);
        SportRig.await(() -> !"-".equals(SportRig.text(main, R.id.tv_temp)));

        assertEquals("Shenzhen|23|1827", header(main));
        assertNotNull(((android.widget.TextView) main.findViewById(R.id.tv_address)).getCompoundDrawables()[2]);
        assertEquals("23", SPUtils.get(rig.app, "tmp", ""));
        assertEquals("18", SPUtils.get(rig.app, "tmp_min", ""));
        assertEquals("27", SPUtils.get(rig.app, "tmp_max", ""));
        assertEquals(101, SPUtils.get(rig.app, "cond_code", 0));
        assertEquals("17", SPUtils.get(rig.app, "tomorrow_tmp_min", ""));
        long cached = (Long) SPUtils.get(rig.app, "weather_cache_time", 0L);
        assertEquals(System.currentTimeMillis() / 1000, cached, 5);
        // min, max and now as text, then the band's icon (101 = cloudy = 2)
        final byte[] frame = Tools.makeSend(new byte[]{'1', '8', '2', '7', '2', '3', 2});
        SportRig.await(() -> SportRig.wrote(band, frame));

        // within the hour the tab shows the cached report, with the server gone, and sends it again
        VendorServer.stop();
        band.clearWritten();
        MainActivity again = rig.sportTab();
        assertEquals("Shenzhen|23|1827", header(again));
        SportRig.await(() -> SportRig.wrote(band, frame));

        // an hour later the cache is not used: the tab waits for a new fix
        SPUtils.put(rig.app, "weather_cache_time", cached - 3600);
        assertEquals("-|-|-/-", header(rig.sportTab()));
    }

    @Test
    public void fahrenheitShowsAReportWithTenthsOfADegree() {
        Tools.saveUnit(4, 1, rig.app);
        SPUtils.put(rig.app, "city", "Shenzhen");
        SPUtils.put(rig.app, "tmp", "23.5");
        SPUtils.put(rig.app, "tmp_min", "18.2");
        SPUtils.put(rig.app, "tmp_max", "27");
        SPUtils.put(rig.app, "weather_cache_time", System.currentTimeMillis() / 1000);
        MainActivity main = rig.sportTab();
        assertEquals("Shenzhen|74|6480", header(main));

        // Celsius, then Fahrenheit again: the tab redraws the stored report in each
        Tools.saveUnit(4, 0, rig.app);
        rig.resume(main);
        assertEquals("Shenzhen|23.5℃|18.2℃/27℃", header(main));
        Tools.saveUnit(4, 1, rig.app);
        rig.resume(main);
        assertEquals("Shenzhen|74°F|64°F/80°F", header(main));
    }
}
