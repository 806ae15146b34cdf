/*
 * Checks how DateInfo turns birthday text into the app's display pattern, which setUp fixes to
 * yyyy-MM-dd through the SdfApp preference before each DateInfo is made. After parseDate, the same
 * object answers getDaysLeft, getYears, getStatus and the zodiac and eastern signs, so each test
 * parses first and then queries.
 */
package com.galnotec.vid_lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DateInfoTest {
    private Context context;
    private DateInfo info;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the DateInfo built on the next line already sees the
        // pattern.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("SdfApp", "yyyy-MM-dd").commit();
        info = new DateInfo(context);
    }

    /**
     * Like ContactManagerTest.inDays but with a chosen pattern, so one day can be written in
     * several formats.
     */
    private static String inDays(int days, int yearsBack, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.add(Calendar.YEAR, -yearsBack);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    @Test
    public void datesWithAYearGiveTextDaysLeftAndTheAgeAtTheNextBirthday() {
        String iso = inDays(10, 30, "yyyy-MM-dd");
        assertEquals(iso, info.parseDate(iso));
        // The date is ten days ahead and thirty years back, so ten days remain and the coming
        // birthday is the thirtieth.
        assertEquals("10", info.getDaysLeft());
        assertEquals(30, info.getYears());
        // The same day written as MM/dd/yyyy must give the identical output.
        assertEquals(iso, info.parseDate(inDays(10, 30, "MM/dd/yyyy")));
        assertEquals(iso, info.getStatus());
    }

    @Test
    public void datesWithoutAYearKeepOnlyMonthAndDay() {
        // Yesterday's month and day with the leading "--" used for yearless dates. With no year
        // there is no age, so getYears gives -1 and the sign array holds four empty strings.
        String monthDay = inDays(-1, 0, "MM-dd");
        assertEquals(monthDay, info.parseDate("--" + monthDay));
        assertEquals(monthDay, info.getStatus());
        assertEquals(-1, info.getYears());
        assertArrayEquals(new String[]{"", "", "", ""}, info.getNextBirthdaySign());
    }

    @Test
    public void unixSecondsAreRead() {
        // 1990-03-25 12:00 UTC
        assertEquals("1990-03-25", info.parseDate("638366400"));
    }

    @Test
    public void textThatIsNoDateSaysSo() {
        // Text that cannot be parsed yields the literal "No date" rather than an exception.
        assertEquals("No date", info.parseDate("soon"));
    }

    @Test
    public void signsFollowTheDate() {
        // getZodiacInfo returns the drawable id as text in slot 0 and the sign name in slot 1;
        // getNextBirthdaySign holds the animal in slot 1 and the element in slot 2.
        info.parseDate("1990-03-25");
        String[] zodiac = info.getZodiacInfo();
        assertEquals(context.getString(R.string.zod_oven), zodiac[1]);
        assertEquals(String.valueOf(R.drawable.ovn), zodiac[0]);
        String[] east = info.getNextBirthdaySign();
        assertEquals(context.getString(R.string.horse), east[1]);
        assertEquals(context.getString(R.string.metal), east[2]);
    }
}
