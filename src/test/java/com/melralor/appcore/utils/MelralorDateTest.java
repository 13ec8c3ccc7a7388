/*
 * Checks MelralorDate parsing: a server date keeps the offset it carries, and a pattern ending in
 * a literal 'Z' is read as UTC.
 */
package com.melralor.appcore.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;

public class MelralorDateTest {

    @Test
    public void serverDatesKeepTheirOwnOffset() throws Exception {
        Date sydney = MelralorDate.getDateFormatted("2026/03/02 10:00:00 +1100");
        Date utc = MelralorDate.getDateFormatted("2026/03/01 23:00:00 +0000");
        // 10:00 at +1100 is 23:00 UTC the previous day, so both strings give the same instant.
        assertEquals(utc, sydney);
    }

    @Test
    public void officeDatesAreReadAsUtc() throws Exception {
        Date office = MelralorDate.getDateFormatted("2026-03-01T23:00:00Z", "yyyy-MM-dd'T'HH:mm:ss'Z'");
        assertEquals(MelralorDate.getDateFormatted("2026/03/01 23:00:00 +0000"), office);
    }
}
