/*
 * Plain JUnit tests, run without Robolectric, of the plugin's value types. BrowserOptions and
 * WebViewOptions must be equal and hash alike exactly when their fields match, and must print
 * their fields in toString. NoActivityException must carry a fixed code and message.
 */
package com.taldeza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import app.plugin.BrowserOptions;
import app.plugin.NoActivityException;
import app.plugin.WebViewOptions;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PluginValuesTest {

    @Test
    public void optionsAreEqualExactlyWhenTheirFieldsAre() {
        assertEquals(new BrowserOptions(true), new BrowserOptions(true));
        assertEquals(new BrowserOptions(true).hashCode(), new BrowserOptions(true).hashCode());
        assertNotEquals(new BrowserOptions(true), new BrowserOptions(false));
        assertNotEquals(new BrowserOptions(true), null);
        assertEquals("BrowserOptions(showTitle=false)", new BrowserOptions(false).toString());

        WebViewOptions options = new WebViewOptions(true, false, Map.of("a", "b"));
        // Headers compare by content, so an immutable map and a HashMap with the same entries are
        // equal.
        WebViewOptions same = new WebViewOptions(true, false, new HashMap<>(Map.of("a", "b")));
        assertEquals(options, same);
        assertEquals(options.hashCode(), same.hashCode());
        assertEquals(new WebViewOptions(true, false, null), new WebViewOptions(true, false, null));
        assertNotEquals(options, new WebViewOptions(false, false, Map.of("a", "b")));
        assertNotEquals(options, new WebViewOptions(true, true, Map.of("a", "b")));
        // Null headers equal null headers but not a map.
        assertNotEquals(options, new WebViewOptions(true, false, null));
        // This pair must hash differently, so the hash cannot rest on the headers alone.
        assertNotEquals(options.hashCode(), new WebViewOptions(false, true, Map.of("a", "b")).hashCode());
        assertEquals("WebViewOptions(enableJavaScript=true, enableDomStorage=false, headers={a=b})", options.toString());

        NoActivityException noActivity = new NoActivityException();
        assertEquals("NO_ACTIVITY", noActivity.code);
        assertEquals("Launching a URL requires a foreground activity.", noActivity.getMessage());
    }
}
