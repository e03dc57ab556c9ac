/*
 * Builds PrinterCapabilitiesInfo from printer JSON through CapabilitiesFactory and checks what
 * Android is offered: media sizes, resolutions, colour and duplex modes, and their defaults.
 * Document printers get IPP lists with duplicates, unknown names and out-of-range values, plus a
 * bare IPP config for the fallbacks. Receipt printers get roll sizes derived from their paper
 * width.
 */
package com.kt.solutions.ktprintservice.service;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.JsonKt;

/** The capabilities the discovery session publishes for a printer. */
@RunWith(RobolectricTestRunner.class)
public class CapabilitiesFactoryTest {
    /**
     * The config text uses unquoted keys and single quotes, which org.json's parser accepts. The
     * local id 'p' matches the PrinterId built here.
     */
    private static PrinterCapabilitiesInfo build(String printer) throws Exception {
        PrinterId id = new PrinterId(new ComponentName("com.kt.solutions.ktprintservice", "KTPrintService"), "p");
        return CapabilitiesFactory.INSTANCE.build(id, JsonKt.printerConfigFromJson(new JSONObject("{id:'p'," + printer + "}")));
    }

    private static List<String> media(PrinterCapabilitiesInfo caps) {
        List<String> ids = new ArrayList<>();
        for (PrintAttributes.MediaSize size : caps.getMediaSizes()) ids.add(size.getId());
        return ids;
    }

    private static List<Integer> dpis(PrinterCapabilitiesInfo caps) {
        List<Integer> dpis = new ArrayList<>();
        for (PrintAttributes.Resolution resolution : caps.getResolutions()) dpis.add(resolution.getHorizontalDpi());
        return dpis;
    }

    @Test
    public void documentPrintersGetTheirIppMediaResolutionsAndModes() throws Exception {
        PrinterCapabilitiesInfo caps = build("protocol:'ipp',ippCapabilities:{mediaSizes:['na_letter_8.5x11in','iso_a4_210x297mm',"
                + "'iso_a4_210x297mm','custom_max_8.3x11.7in','tray-1'],defaultMedia:'om_a4ish_209x296mm',"
                + "resolutionsDpi:[50,600,300,2400,2401,600],colorSupported:true,duplexSupported:true}");
        // Known names become Android's sizes, others custom ones; duplicates and unparsable names are dropped.
        assertEquals(List.of("NA_LETTER", "ISO_A4", "custom_max_8.3x11.7in"), media(caps));
        // The default is the first size near the printer's default media, not the first listed.
        assertEquals("ISO_A4", caps.getDefaults().getMediaSize().getId());
        assertEquals("Max (8.3x11.7in)", caps.getMediaSizes().get(2).getLabel(null));
        // 50 and 2401 are dropped, and so is the second 600. The rest keep their listed order, yet
        // the default below is 300, not the first entry.
        assertEquals(List.of(600, 300, 2400), dpis(caps));
        assertEquals(300, caps.getDefaults().getResolution().getHorizontalDpi());
        assertEquals(PrintAttributes.COLOR_MODE_MONOCHROME | PrintAttributes.COLOR_MODE_COLOR, caps.getColorModes());
        assertEquals(PrintAttributes.COLOR_MODE_COLOR, caps.getDefaults().getColorMode());
        // 7 is Android's three duplex flags together (none, long edge, short edge), offered
        // because duplexSupported is true. The default stays none.
        assertEquals(7, caps.getDuplexModes());
        assertEquals(PrintAttributes.DUPLEX_MODE_NONE, caps.getDefaults().getDuplexMode());

        // The default media A3 is not in the list, so the default becomes the first listed size.
        // With no 300 dpi available, the default resolution is 600. Without colorSupported, only
        // monochrome is offered.
        caps = build("protocol:'ipp',ippCapabilities:{mediaSizes:['na_legal_8.5x14in','iso_a5_148x210mm'],defaultMedia:'iso_a3_297x420mm',resolutionsDpi:[600,1200]}");
        assertEquals("NA_LEGAL", caps.getDefaults().getMediaSize().getId());
        assertEquals(600, caps.getDefaults().getResolution().getHorizontalDpi());
        assertEquals(PrintAttributes.COLOR_MODE_MONOCHROME, caps.getColorModes());

        // With no IPP capabilities at all, the fallbacks are A4, Letter and a single 300 dpi.
        caps = build("protocol:'ipp'");
        assertEquals(List.of("ISO_A4", "NA_LETTER"), media(caps));
        assertEquals(List.of(300), dpis(caps));
    }

    @Test
    public void receiptPrintersGetRollsOfTheirWidth() throws Exception {
        PrinterCapabilitiesInfo caps = build("protocol:'escpos',paperWidthMm:58,dpi:180");
        assertEquals(List.of("KT_ROLL_58_297", "KT_ROLL_58_600", "KT_ROLL_58_1000"), media(caps));
        // 58 mm is 58 / 25.4 x 1000 = 2283.46 mils, kept as 2283. The three ids differ only by
        // roll length.
        assertEquals(2283, caps.getMediaSizes().get(0).getWidthMils());
        assertEquals(List.of(180), dpis(caps));
        caps = build("protocol:'escpos',paperWidthMm:70");
        assertEquals("KT_ROLL_70_297", caps.getDefaults().getMediaSize().getId());
        assertEquals(3150, caps.getMediaSizes().get(0).getWidthMils());
        assertEquals(PrintAttributes.COLOR_MODE_MONOCHROME, caps.getColorModes());
    }
}
