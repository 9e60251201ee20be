/*
 * Tests the map sorting, month arithmetic and country list helpers with fixed inputs. time()
 * builds a fixed instant in the default zone, so the month results do not depend on the current
 * date.
 */
package com.valbenia.smartpro.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valbenia.smartpro.login.utils.BeanCountry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void historyAndSchemaMapsAreSorted() {
        // The keys are fixed-width digit strings, so text order equals time order and the 2023 key
        // sorts before both 2024 keys.
        Map<String, Object> history = new HashMap<>();
        history.put("202401011015", 21.5);
        history.put("202401010945", 20.0);
        history.put("202312312359", 19.0);
        assertEquals(Arrays.asList("202312312359", "202401010945", "202401011015"),
                new ArrayList<>(CommonUtils.sortTempMapByKey(history).keySet()));
        // Both empty and null input give null rather than an empty map.
        assertNull(CommonUtils.sortTempMapByKey(new HashMap<String, Object>()));
        assertNull(CommonUtils.sortTempMapByKey(null));

        Map<String, String> schema = new HashMap<>();
        for (String id : new String[]{"101", "10", "2", "1"}) {
            schema.put(id, "dp" + id);
        }
        // Text order would give 1, 10, 101, 2, so the expected 1, 2, 10, 101 shows that schema ids
        // are compared as numbers.
        assertEquals(Arrays.asList("1", "2", "10", "101"),
                new ArrayList<>(CommonUtils.sortMapByKey(schema).keySet()));
    }

    @Test
    public void monthLengthAndCalendarRows() {
        assertEquals(29, CommonUtils.getMonthLastDay(time(2024, Calendar.FEBRUARY, 10)));
        assertEquals(30, CommonUtils.getMonthLastDay(time(2023, Calendar.NOVEMBER, 30)));
        // February 2015 starts on a Sunday: four full rows; March 2025 starts on a Saturday: six
        assertEquals(4, CommonUtils.getMonthLastWeek(time(2015, Calendar.FEBRUARY, 20)));
        assertEquals(6, CommonUtils.getMonthLastWeek(time(2025, Calendar.MARCH, 31)));
        // The April month starts on a Monday. In a Sunday-first layout its first row holds six
        // days, and the other 24 days need four more rows, five in all.
        assertEquals(5, CommonUtils.getMonthLastWeek(time(2024, Calendar.APRIL, 1)));
    }

    @Test
    public void countryListIsGroupedByFirstLetter() {
        List<BeanCountry> countries = CommonUtils.getDefaultCountryData();
        Set<String> closed = new HashSet<>();
        // Walks neighbouring entries; whenever the first letter changes, the old letter is closed,
        // and meeting a closed letter again fails. So each letter forms one run, though the runs
        // need not be in alphabetical order.
        for (int i = 1; i < countries.size(); i++) {
            String previous = countries.get(i - 1).getEnglish().substring(0, 1);
            String letter = countries.get(i).getEnglish().substring(0, 1);
            if (!letter.equals(previous)) {
                closed.add(previous);
                assertFalse("letter " + letter + " appears in two runs", closed.contains(letter));
            }
        }
        boolean found = false;
        for (BeanCountry country : countries) {
            // Looks up one entry by its abbreviation and checks its calling code, and the flag
            // makes sure the entry exists at all.
            if (country.getAbbr().equals("DE")) {
                assertEquals("49", country.getCode());
                found = true;
            }
        }
        assertTrue(found);
    }

    private long time(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time's seconds and milliseconds. The month argument is
        // zero-based, as the Calendar constants are.
        calendar.clear();
        calendar.set(year, month, day, 12, 0);
        return calendar.getTimeInMillis();
    }
}
