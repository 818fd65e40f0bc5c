package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A time: UTCTime (23) or GeneralizedTime (24), written back as read. Reading accepts both types,
 * with or without seconds (and fractions in GeneralizedTime), in UTC or with an offset; a
 * GeneralizedTime without zone is local time.
 */
public class ASN1Date implements ASN1Object {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private Date value;
    private int tag;
    private byte[] contents;

    public ASN1Date(InputStream is) throws IOException {
        input(is);
    }

    private static GregorianCalendar calendar(TimeZone zone) {
        GregorianCalendar cal = new GregorianCalendar(zone);
        // Gregorian rules for all dates, with no Julian switch.
        cal.setGregorianChange(new Date(Long.MIN_VALUE));
        // Non-lenient: month 13 or 30 February throws IllegalArgumentException when the time is
        // computed, caught below.
        cal.setLenient(false);
        // Clears every field so none is left from the current time.
        cal.clear();
        return cal;
    }

    public Date getValue() {
        // A copy, so callers cannot change the stored value.
        return new Date(value.getTime());
    }

    /**
     * Reads one UTCTime or GeneralizedTime and returns its value.
     */
    public static Date inputValue(InputStream is) throws IOException {
        return new ASN1Date(is).value;
    }

    public void input(InputStream is) throws IOException {
        ASN1Header h = new ASN1Header(is);
        if (h.getTagOctet() != 23 && h.getTagOctet() != 24)
            throw new IOException("Expected a time, got tag 0x" + Integer.toHexString(h.getTagOctet()));
        byte[] c = h.inputContents(is);
        value = parse(new String(c, StandardCharsets.ISO_8859_1), h.getTagOctet() == 23);
        tag = h.getTagOctet();
        contents = c;
    }

    private static Date parse(String s, boolean utcTime) throws IOException {
        int[] pos = new int[1];
        int year = digits(s, pos, utcTime ? 2 : 4);
        // Two-digit years: 00..49 are 2000..2049, 50..99 are 1950..1999.
        if (utcTime)
            year += year < 50 ? 2000 : 1900;
        int month = digits(s, pos, 2);
        int day = digits(s, pos, 2);
        int hour = digits(s, pos, 2);
        int minute = 0, second = 0, millis = 0;
        // UTCTime needs minutes; GeneralizedTime may stop after the hour.
        if (utcTime || isDigit(s, pos[0]))
            minute = digits(s, pos, 2);
        if (isDigit(s, pos[0]))
            second = digits(s, pos, 2);
        if (!utcTime && pos[0] < s.length() && (s.charAt(pos[0]) == '.' || s.charAt(pos[0]) == ',')) {
            pos[0]++;
            int start = pos[0];
            while (isDigit(s, pos[0]))
                pos[0]++;
            if (pos[0] == start)
                throw new IOException("Invalid time: " + s);
            // First three fraction digits, padded right with zeros: ".5" gives 500 ms, ".12345"
            // gives 123.
            millis = Integer.parseInt((s.substring(start, Math.min(pos[0], start + 3)) + "00").substring(0, 3));
        }
        TimeZone zone = UTC;
        int offset = 0;
        if (pos[0] == s.length()) {
            if (utcTime)
                throw new IOException("Invalid time, no zone: " + s);
            // GeneralizedTime without zone is read in the JVM default zone.
            zone = TimeZone.getDefault();
        } else if (s.charAt(pos[0]) == 'Z') {
            pos[0]++;
        } else if (s.charAt(pos[0]) == '+' || s.charAt(pos[0]) == '-') {
            int sign = s.charAt(pos[0]++) == '+' ? 1 : -1;
            int oh = digits(s, pos, 2);
            int om = digits(s, pos, 2);
            if (oh > 23 || om > 59)
                throw new IOException("Invalid time zone: " + s);
            // Zone stays UTC and the offset is subtracted: 12:00+0130 is 10:30Z, 5,400,000 ms.
            offset = sign * (oh * 60 + om) * 60000;
        }
        // Anything after the zone, or a zone other than Z, + or -, is rejected here.
        if (pos[0] != s.length())
            throw new IOException("Invalid time: " + s);
        GregorianCalendar cal = calendar(zone);
        cal.set(year, month - 1, day, hour, minute, second);
        cal.set(GregorianCalendar.MILLISECOND, millis);
        try {
            return new Date(cal.getTimeInMillis() - offset);
        } catch (IllegalArgumentException ex) {
            throw new IOException("Invalid time: " + s);
        }
    }

    private static boolean isDigit(String s, int i) {
        return i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9';
    }

    private static int digits(String s, int[] pos, int n) throws IOException {
        int v = 0;
        for (int i = 0; i < n; i++, pos[0]++) {
            if (!isDigit(s, pos[0]))
                throw new IOException("Invalid time: " + s);
            v = v * 10 + s.charAt(pos[0]) - '0';
        }
        return v;
    }

    public void output(OutputStream os) throws IOException {
        // Tag and contents as read, so output keeps the original time type and form.
        ASN1Header.output(os, tag, contents);
    }

    public int length() {
        return ASN1Header.length(contents.length);
    }
}
