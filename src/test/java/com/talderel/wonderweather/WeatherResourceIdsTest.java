/*
 * Reads public.xml from the source tree and, for each pinned entry, checks that the field of that
 * type and name in both R classes holds the pinned ID. Requiring more than 300 matches makes sure
 * the pattern really found the entries, so a change in the file's format cannot let the test pass
 * on zero checks.
 */
package com.talderel.wonderweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The weather module's given R and the app's R made by aapt agree for every name pinned in
 * res/values/public.xml.
 */
public class WeatherResourceIdsTest {

    private static int id(String rClass, String type, String name) throws Exception {
        // Reads the static int field from the nested class named by the type, for example
        // R$string.
        return Class.forName(rClass + "$" + type).getField(name).getInt(null);
    }

    @Test
    public void givenRAndAaptRAgree() throws Exception {
        // The path is relative, so the test must run with the module directory as its working
        // directory.
        String publicXml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), StandardCharsets.UTF_8);
        // Only lowercase hex IDs, and attributes in exactly this order, are matched.
        Matcher entry = Pattern.compile("<public type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x([0-9a-f]+)\"").matcher(publicXml);
        int count = 0;
        while (entry.find()) {
            String type = entry.group(1);
            String name = entry.group(2);
            // The hex is parsed as a long and then narrowed, so an ID of 0x80000000 or above still
            // fits into int.
            int pinned = (int) Long.parseLong(entry.group(3), 16);
            String what = type + "/" + name;
            assertEquals(what, pinned, id("com.talderel.wonderweather.R", type, name));
            assertEquals(what, pinned, id("com.galdarix.uhome.airmanager.R", type, name));
            count++;
        }
        assertTrue(count > 300);
    }
}
