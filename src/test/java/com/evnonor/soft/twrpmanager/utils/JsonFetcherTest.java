/*
 * Calls JsonFetcher.fetchJson on HTTP endpoints and checks the parsed fields. It also checks that
 * a failed request or a non-JSON answer gives null.
 */
package com.evnonor.soft.twrpmanager.utils;

import com.evnonor.soft.twrpmanager.PhoneTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * JsonFetcher, on Apache HttpClient, reads the download server's (stand-in's) answer about an image.
 */
public class JsonFetcherTest extends PhoneTest {

    @Test
    public void readsTheServersAnswer() throws Exception {
        JSONObject json = JsonFetcher.fetchJson("http://download.appserver.example/json.php?file=alpha/twrp-alpha-3.0.2-0.img&dev=alpha");
        assertEquals(Md5Utils.computeMd5("stubs/server/recoveries/alpha/twrp-alpha-3.0.2-0.img"), json.getString("md5"));
        assertEquals("dd if=#FILE# of=/dev/block/by-name/recovery", json.getString("install"));
    }

    @Test
    public void aFailedRequestOrAnAnswerThatIsNoJsonGivesNoObjectNotTheLastOne() {
        String devices = "http://download.appserver.example/json.php";
        // A good fetch comes before each failing one, so a failing call that handed back the
        // previous object instead of null would show up.
        JsonFetcher.fetchJson(devices);
        // Port 1 is expected to refuse the connection, which makes the request fail.
        assertNull(JsonFetcher.fetchJson("http://download.appserver.example:1/json.php"));
        JsonFetcher.fetchJson(devices);
        assertNull(JsonFetcher.fetchJson("http://download.appserver.example/download.php?file=alpha/none.img"));
        // And a file that is not there has no md5.
        assertEquals("", Md5Utils.computeMd5("/sdcard/TWRP/none.img"));
    }
}
