/*
 * Checks the IPP binary form both ways against bytes built by hand with Wire. The checks cover
 * request encoding, decoding of every value tag a response can carry, status-code names, truncated
 * responses, and the media names MediaSizeParser turns into sizes in thousandths of an inch. Wire
 * writes each attribute as a tag, a two-byte name length, the name, a two-byte value length and
 * the value. Group delimiter tags and the header are written raw.
 */
package com.kt.solutions.ktprintservice.ipp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.Attribute;
import unnamed.IppKt;
import unnamed.IppMessage;
import unnamed.MediaSize;
import unnamed.MediaSizeParser;
import unnamed.Pair;
import unnamed.RangeOfInteger;
import unnamed.Resolution;
import unnamed.Timeouts;

/** The IPP wire form: requests as the printer reads them, responses as printers send them, media names. */
@RunWith(RobolectricTestRunner.class)
public class IppWireTest {

    @Test
    public void requestIsWrittenAsIppEncodesIt() throws Exception {
        // Arguments are operation 2, request id 0x01020304, an operation group and a job group
        // tagged 2. The expected bytes show that attributeGroup puts the charset, language and
        // printer-uri ahead of the given attributes.
        IppMessage request = Timeouts.request(2, 0x01020304,
                Timeouts.attributeGroup("ipp://printer:631/ipp/print",
                        new Attribute(0x44, "requested-attributes", List.of("media", "sides"))),
                new Pair<>(2, List.of(
                        new Attribute(0x21, "copies", List.of(2)),
                        new Attribute(0x22, "page-ranges-supported", List.of(true)),
                        new Attribute(0x32, "printer-resolution", List.of(new Resolution(300, 300, true), new Resolution(118, 118, false))),
                        new Attribute(0x33, "copies-supported", List.of(new RangeOfInteger(1, 99))))));

        // The header is version 2.0, operation 0x0002 and request id bytes 1 2 3 4. The
        // operation-attributes group tag 1 follows.
        Wire expected = new Wire().raw(2, 0, 0, 2, 1, 2, 3, 4, 1)
                .attr(0x47, "attributes-charset", text("utf-8"))
                .attr(0x48, "attributes-natural-language", text("en"))
                .attr(0x45, "printer-uri", text("ipp://printer:631/ipp/print"))
                .attr(0x44, "requested-attributes", text("media"))
                .attr(0x44, "", text("sides"))
                .raw(2)
                .attr(0x21, "copies", bytes(0, 0, 0, 2))
                .attr(0x22, "page-ranges-supported", bytes(1))
                .attr(0x32, "printer-resolution", bytes(0, 0, 1, 0x2c, 0, 0, 1, 0x2c, 3))
                .attr(0x32, "", bytes(0, 0, 0, 118, 0, 0, 0, 118, 4))
                .attr(0x33, "copies-supported", bytes(0, 0, 0, 1, 0, 0, 0, 99))
                .raw(3);
        assertArrayEquals(expected.out.toByteArray(), request.toBytes());
    }

    @Test
    public void responseValuesAreReadByTheirTags() throws Exception {
        // The header carries status 0x0406, request id 9 and the operation group. The status reads
        // back as client-error-not-found below.
        byte[] response = new Wire().raw(2, 0, 0x04, 0x06, 0, 0, 0, 9, 1)
                .attr(0x47, "attributes-charset", text("utf-8"))
                .attr(0x41, "status-message", text("no such printer"))
                .raw(4)
                .attr(0x21, "queued-job-count", bytes(0, 0, 0, 3))
                .attr(0x22, "color-supported", bytes(1))
                .attr(0x23, "printer-state", bytes(0, 0, 0, 4))
                .attr(0x44, "sides-supported", text("one-sided"))
                .attr(0x44, "", text("two-sided-long-edge"))
                .attr(0x32, "printer-resolution-supported", bytes(0, 0, 2, 0x58, 0, 0, 1, 0x2c, 3))
                .attr(0x32, "", bytes(0, 0, 0, 118, 0, 0, 0, 118, 4))
                .attr(0x33, "copies-supported", bytes(0, 0, 0, 1, 0, 0, 3, 0xe7))
                .attr(0x34, "media-col-default", new byte[0])
                .attr(0x4a, "", text("media-type"))
                .attr(0x44, "", text("stationery"))
                .attr(0x37, "", new byte[0])
                .attr(0x44, "media-default", text("iso_a4_210x297mm"))
                .attr(0x13, "printer-info", new byte[0])
                .attr(0x35, "printer-make-and-model", bytes(0, 2, 'e', 'n', 0, 6, 'A', 'c', 'm', 'e', ' ', 'X'))
                .raw(3).out.toByteArray();

        IppMessage message = Timeouts.readMessage(new ByteArrayInputStream(response));

        assertEquals(9, message.requestId);
        assertEquals("client-error-not-found", message.statusMessage());
        // findAttribute searches within the group tag given, so status-message is found in group 1
        // and not in the printer group 4.
        assertEquals(List.of("no such printer"), message.findAttribute("status-message", 1).values);
        assertNull(message.findAttribute("status-message", 4));
        assertEquals(List.of(3), message.findAttribute("queued-job-count", 4).values);
        assertEquals(List.of(true), message.findAttribute("color-supported", 4).values);
        assertEquals(List.of(4), message.findAttribute("printer-state", 4).values);
        assertEquals(List.of("one-sided", "two-sided-long-edge"), IppKt.getStringArray(message, "sides-supported"));
        List<Object> resolutions = message.findAttribute("printer-resolution-supported", 4).values;
        Resolution dpi = (Resolution) resolutions.get(0);
        Resolution dpcm = (Resolution) resolutions.get(1);
        assertEquals(Arrays.asList(600, 300, true), Arrays.asList(dpi.xResolution, dpi.yResolution, dpi.isDpi()));
        assertEquals(Arrays.asList(118, false), Arrays.asList(dpcm.xResolution, dpcm.isDpi()));
        RangeOfInteger copies = (RangeOfInteger) message.findAttribute("copies-supported", 4).values.get(0);
        assertEquals(Arrays.asList(1, 999), Arrays.asList(copies.lower, copies.upper));
        assertEquals(1, message.findAttribute("media-col-default", 4).values.size());
        assertEquals(List.of("iso_a4_210x297mm"), IppKt.getStringArray(message, "media-default"));
        assertTrue(IppKt.getStringArray(message, "printer-info").isEmpty());
        assertEquals(List.of("Acme X"), IppKt.getStringArray(message, "printer-make-and-model"));
    }

    @Test
    public void statusCodesReadAsTheirNamesAndCutResponsesFail() {
        // Known codes read as their names. An unknown code reads as "ipp-status-0x" plus four hex
        // digits.
        assertEquals("successful-ok", new IppMessage(2, 0, 0, 1, List.of()).statusMessage());
        assertEquals("server-error-busy", new IppMessage(2, 0, 0x0507, 1, List.of()).statusMessage());
        assertEquals("ipp-status-0x0503", new IppMessage(2, 0, 0x0503, 1, List.of()).statusMessage());

        // No end tag follows the last attribute, so reading runs off the end and throws
        // EOFException.
        byte[] cut = new Wire().raw(2, 0, 0, 0, 0, 0, 0, 1, 4).attr(0x44, "sides-supported", text("one-sided")).out.toByteArray();
        assertThrows(EOFException.class, () -> Timeouts.readMessage(new ByteArrayInputStream(cut)));
    }

    @Test
    public void mediaNamesGiveTheirSizeInThousandthsOfAnInch() {
        // A millimetre size is converted and truncated. For example, 210/25.4·1000 = 8267.7 gives
        // 8267, and 150 mm = 5905.5 gives 5905. Inch sizes multiply exactly, so 8.5 in gives 8500.
        assertSize(8267, 11692, "iso_a4_210x297mm");
        assertSize(8500, 11000, "na_letter_8.5x11in");
        assertSize(4000, 6000, "na_index-4x6_4x6in");
        assertSize(3937, 5905, "om_small-photo_100x150mm");
        // A name without a dimension part, or with zero dimensions, gives null.
        assertNull(MediaSizeParser.parseMediaSize("roll_current"));
        assertNull(MediaSizeParser.parseMediaSize("iso_a4"));
        assertNull(MediaSizeParser.parseMediaSize("custom_min_0x0in"));
    }

    private static void assertSize(int widthMils, int heightMils, String name) {
        MediaSize size = MediaSizeParser.parseMediaSize(name);
        assertEquals(name, size.name);
        assertEquals(name, Arrays.asList(widthMils, heightMils), Arrays.asList(size.widthMils, size.heightMils));
    }

    private static byte[] text(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    /** IPP bytes written by hand: tag, two-byte name length, name, two-byte value length, value. */
    static final class Wire {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Wire raw(int... values) {
            out.writeBytes(bytes(values));
            return this;
        }

        Wire attr(int tag, String name, byte[] value) {
            byte[] nameBytes = text(name);
            // The name length is written big-endian in two bytes, so "copies" gives 0 then 6.
            raw(tag, nameBytes.length >> 8, nameBytes.length & 0xff);
            out.writeBytes(nameBytes);
            raw(value.length >> 8, value.length & 0xff);
            out.writeBytes(value);
            return this;
        }
    }
}
