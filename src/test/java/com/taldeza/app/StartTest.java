/*
 * Checks that setting up MainActivity registers handlers on both channels, each answering a known
 * method and answering notImplemented for an unknown one.
 */
package com.taldeza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startRegistersBothChannelsAndUnknownMethodsAreNotImplemented() {
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(false, Answer.call("login", "isWeChatInstalled", null).single());
        // With no pay result stored, consumePendingResult answers null.
        assertTrue(Answer.call("wechat_pay", "consumePendingResult", null).answers.contains(null));
        assertEquals("notImplemented", Answer.call("login", "unknown", null).single());
        assertEquals("notImplemented", Answer.call("wechat_pay", "unknown", null).single());
    }
}
