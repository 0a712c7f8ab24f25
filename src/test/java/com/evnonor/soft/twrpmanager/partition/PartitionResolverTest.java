package com.evnonor.soft.twrpmanager.partition;

import com.evnonor.soft.twrpmanager.PhoneTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * By-name links as the phone stand-in lays them out (ls -al in the long-iso layout).
 */
public class PartitionResolverTest extends PhoneTest {

    @Test
    public void aPresentPartitionGivesItsLinkAndAnAbsentOneFalse() {
        assertEquals("/dev/block/mmcblk0p2", PartitionResolver.findDeviceLink("recovery"));
        // An absent partition gives the text "false", not null.
        assertEquals("false", PartitionResolver.findDeviceLink("userdata"));
    }
}
