package com.zalderia.health.ble;

import static org.junit.Assert.assertArrayEquals;

import com.zalderia.health.tools.Tools;

import org.junit.Test;

public class FrameTest {

    @Test
    public void makeSendFramesGroupCommandLengthPayloadAndCrc() {
        // base-info request 02 00 'G' 'C': 4 header bytes + 2 payload + 2 CRC = 8 (08 00, low byte first);
        // CRC-16/CCITT-FALSE of 02 00 08 00 47 43 is 0xEC6F, sent low byte first
        byte[] frame = Tools.makeSend(new byte[]{0x02, 0x00, 'G', 'C'});
        assertArrayEquals(new byte[]{0x02, 0x00, 0x08, 0x00, 0x47, 0x43, 0x6F, (byte) 0xEC}, frame);
    }

    @Test
    public void makeCrc16GivesTheStandardCheckValue() {
        // the check value of CRC-16/CCITT-FALSE over "123456789" is 0x29B1
        byte[] out = Tools.makeCRC16("123456789".getBytes());
        assertArrayEquals(new byte[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', (byte) 0xB1, 0x29}, out);
    }
}
