/*
 * Writes temperature history to temporary files and reads them back, checking the exact
 * tab-separated text: a header row, then one row per entry.
 */
package com.valbenia.smartpro.base.utils;

import static org.junit.Assert.assertEquals;

import com.valbenia.smartpro.base.bean.HistoryBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CsvUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Java bytes are signed, so FF and FE compare as -1 and -2. Decoding then skips those two
     * bytes.
     */
    private String read(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals(-1, bytes[0]);   // byte order mark FF FE: UTF-16 little-endian
        assertEquals(-2, bytes[1]);
        return new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16LE);
    }

    @Test
    public void historyIsExportedInTheChosenUnit() throws Exception {
        long time = 1700000000000L;
        // The expected time uses the same pattern in the default zone, so it matches whatever zone
        // the test runs in.
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
        File celsius = folder.newFile("c.csv");
        File fahrenheit = folder.newFile("f.csv");
        // The stored 986 comes out as 98.6 F and as 37.0 C, matching (98.6 - 32) × 5 / 9 = 37.0.
        // The unit symbol ℃ or ℉ is written as the plain letter.
        CsvUtil.writeCsvFile(Arrays.asList(new HistoryBean(1, 986, time)), "℃", celsius.getPath(), true);
        CsvUtil.writeCsvFile(Arrays.asList(new HistoryBean(1, 986, time)), "℉", fahrenheit.getPath(), true);
        assertEquals("Time\tTemperature\tUnit\n" + when + "\t37.0\tC\n", read(celsius));
        assertEquals("Time\tTemperature\tUnit\n" + when + "\t98.6\tF\n", read(fahrenheit));
    }

    @Test
    public void keyedHistoryTurnsKeysIntoDates() throws Exception {
        Map<String, Integer> history = new LinkedHashMap<>();
        history.put("202312312359", 21);
        File file = folder.newFile("k.csv");
        // The key becomes a dashed date with minutes, the value is written unchanged, and an
        // unrecognised unit leaves the unit column empty.
        CsvUtil.writeCsvFile(history, "?", file.getPath());
        assertEquals("Time\tTemperature\tUnit\n2023-12-31 23:59\t21\t\n", read(file));
    }
}
