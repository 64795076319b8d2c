/*
 * Pins the rules and formatting helpers in Util: mobile numbers and nicknames, half-up rounding of
 * numeric strings, time labels relative to today, and JSON list parsing that gives an empty list
 * on bad input.
 */
package com.selrozo.quanliren.util;

import com.selrozo.quanliren.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void mobileAndNicknameRules() {
        assertTrue(Util.isMobileNO("13800000000"));
        // 12800000000 fails on its second digit and 1380000000 on its length of ten digits. null
        // must give false rather than throw.
        assertFalse(Util.isMobileNO("12800000000") || Util.isMobileNO("1380000000") || Util.isMobileNO(null));
        assertFalse(Util.hasSpecialByte("小王_01"));
        // A space and ASCII punctuation count as special, while Chinese characters, ASCII letters,
        // digits and the underscore do not.
        assertTrue(Util.hasSpecialByte("小 王") && Util.hasSpecialByte("wang!"));
    }

    @Test
    public void roundsHalfUp() {
        // 1.005 must become 1.01, so rounding has to work on the decimal string. Rounding the
        // double 1.005, which is slightly below 1.005, would give 1.00.
        assertEquals("1.01", Util.RoundOf("1.005"));
        // With zero places the result still keeps one decimal (3.0), and an unparsable string
        // gives 0.0 instead of an exception.
        assertEquals("3.0", Util.RoundOf("3.14159", 0));
        assertEquals("0.0", Util.RoundOf("x"));
    }

    @Test
    public void timeByDay() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // 86400000 ms is one day. A time from today shows only HH:mm, which is characters 11 to 16
        // of yyyy-MM-dd HH:mm:ss. Yesterday gets the 昨天 prefix, older dates show only the date,
        // and a string that is not a date comes back unchanged.
        String today = f.format(new Date(now)), yesterday = f.format(new Date(now - 86400000L));
        assertEquals(today.substring(11, 16), Util.getTimeDateStr(today));
        assertEquals("昨天 " + yesterday.substring(11, 16), Util.getTimeDateStr(yesterday));
        assertEquals("2001-02-03", Util.getTimeDateStr("2001-02-03 04:05:06"));
        assertEquals("刚刚", Util.getTimeDateStr("刚刚"));
    }

    @Test
    public void jsonToListEmptyOnBadInput() {
        // Empty and malformed JSON both give an empty list, not null or an exception.
        assertTrue(Util.jsonToList("", User.class).isEmpty());
        assertTrue(Util.jsonToList("{oops", User.class).isEmpty());
        assertEquals("7", Util.jsonToList("[{\"id\":\"7\"}]", User.class).get(0).getId());
    }
}
