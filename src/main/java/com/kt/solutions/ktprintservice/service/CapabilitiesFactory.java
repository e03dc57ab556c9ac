/*
 * Builds the capability sheet the Android print framework shows for a configured printer, choosing
 * one of two paths by protocol. ESC/POS printers get fixed roll sizes at their configured width
 * and resolution with no margins. All others get paper sizes, resolutions, color and duplex from
 * the printer's reported IPP capabilities, with fallbacks when those are missing or empty. Paper
 * names reuse the framework's predefined sizes where they match and otherwise become custom sizes
 * with a readable label.
 */
package com.kt.solutions.ktprintservice.service;

import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ChannelUtils;
import unnamed.EmptyLayoutInfo;
import unnamed.FloatPoint;
import unnamed.Format;
import unnamed.IppCapabilities;
import unnamed.ListUtils;
import unnamed.Lists;
import unnamed.MapUtils;
import unnamed.MediaSize;
import unnamed.MediaSizeParser;
import unnamed.ObjectUtils;
import unnamed.PrinterConfig;
import unnamed.PrinterProtocol;
import unnamed.StringUtils;

public final class CapabilitiesFactory {
    
    public static final CapabilitiesFactory INSTANCE = new CapabilitiesFactory();
    /**
     * Maps IPP media names to the framework's predefined sizes so those keep their standard
     * framework ids.
     */
    private static final Map<String, PrintAttributes.MediaSize> known;

    static {
        FloatPoint[] pairs = {new FloatPoint("iso_a3_297x420mm", PrintAttributes.MediaSize.ISO_A3), new FloatPoint("iso_a4_210x297mm", PrintAttributes.MediaSize.ISO_A4), new FloatPoint("iso_a5_148x210mm", PrintAttributes.MediaSize.ISO_A5), new FloatPoint("iso_a6_105x148mm", PrintAttributes.MediaSize.ISO_A6), new FloatPoint("iso_b5_176x250mm", PrintAttributes.MediaSize.ISO_B5), new FloatPoint("na_letter_8.5x11in", PrintAttributes.MediaSize.NA_LETTER), new FloatPoint("na_legal_8.5x14in", PrintAttributes.MediaSize.NA_LEGAL), new FloatPoint("na_ledger_11x17in", PrintAttributes.MediaSize.NA_TABLOID)};
        known = MapUtils.mapOf(pairs);
    }

    private CapabilitiesFactory() { }

    /**
     * Works in three stages, media sizes, then resolutions, then color, duplex and margins, each
     * taking what caps reports and filling in defaults when caps is null or yields nothing usable.
     */
    private final PrinterCapabilitiesInfo document(PrinterId printerId, PrinterConfig printerConfig) {
        List sizes;
        IppCapabilities caps = printerConfig.ippCapabilities;
        PrinterCapabilitiesInfo.Builder capabilities = new PrinterCapabilitiesInfo.Builder(printerId);
        if (caps == null) {
            sizes = null;
        } else {
            Iterable mediaSizes = caps.mediaSizes;
            ArrayList parsedSizes = new ArrayList();
            // Names the parser cannot read are dropped instead of failing the build.
            for (Object mediaName : mediaSizes) {
                Object converted = null;
                MediaSize parseMediaSize = MediaSizeParser.parseMediaSize((String) mediaName);
                if (parseMediaSize != null) {
                    converted = INSTANCE.toMediaSize(parseMediaSize);
                }
                if (converted != null) {
                    parsedSizes.add(converted);
                }
            }
            // insertion order preserved
            sizes = new ArrayList();
            HashSet seen = new HashSet();
            // Repeated entries collapse to one per framework id, keeping the first one seen.
            for (Object size : parsedSizes) {
                if (seen.add(((PrintAttributes.MediaSize) size).getId())) {
                    sizes.add(size);
                }
            }
        }
        List dpis = EmptyLayoutInfo.EMPTY;
        if (sizes == null) sizes = dpis;
        // A printer with no usable sizes still gets A4 and Letter, so the list is never empty from
        // here on.
        if (sizes.isEmpty()) sizes = Lists.listOf(new PrintAttributes.MediaSize[]{PrintAttributes.MediaSize.ISO_A4, PrintAttributes.MediaSize.NA_LETTER});
        MediaSize defaultMedia = null;
        if (caps != null) {
            String str = caps.defaultMedia;
            if (str != null) defaultMedia = MediaSizeParser.parseMediaSize(str);
        } 
        Object matched = null;

        // The default is the first size whose width and height are both near the printer's
        // reported default, e.g. a reported 8268 mil width still matches ISO A4's 8270.
        for(Object obj : sizes) {
            if (defaultMedia != null) {
                CapabilitiesFactory factory = INSTANCE;
                PrintAttributes.MediaSize size = (PrintAttributes.MediaSize) obj;
                if (factory.near(size.getWidthMils(), defaultMedia.widthMils) && factory.near(size.getHeightMils(), defaultMedia.heightMils)) {
                    matched = obj;
                    break;
                }
            }
        }
        PrintAttributes.MediaSize mediaSize = (PrintAttributes.MediaSize) matched;
        String defaultId;
        // Without a match, or without a reported default, the first size in the list becomes the
        // default.
        if (mediaSize == null || (defaultId = mediaSize.getId()) == null) {
            defaultId = ((PrintAttributes.MediaSize) ListUtils.first(sizes)).getId();
            defaultId.getClass();
        }
        for(PrintAttributes.MediaSize size : (List<PrintAttributes.MediaSize>) sizes) {
            // Ids are unique at this point, so exactly one size is flagged as default.
            capabilities.addMediaSize(size, ObjectUtils.areEqual(size.getId(), defaultId));
        }
        Object preferred = null;
        List dpiList;
        if (caps == null) {
            dpiList = null;
        } else {
            Iterable offeredDpis = caps.resolutionsDpi;
            ArrayList keptDpis = new ArrayList();
            for(Object dpi : offeredDpis) {
                // Keeps 72 to 2400 dpi inclusive, then removes repeats; e.g. offered 0, 300, 300,
                // 600, 4800 become 300, 600.
                if (72 <= ((Number) dpi).intValue() && ((Number) dpi).intValue() < 2401) keptDpis.add(dpi);
            }
            dpiList = ListUtils.distinct(keptDpis);
        }
        if (dpiList != null) dpis = dpiList;
        // Falls back to a single 300 dpi entry when nothing remains.
        if (dpis.isEmpty()) dpis = ChannelUtils.listOf(300);
        for(Object dpi : (List<Object>) dpis) {
            if (((Number) dpi).intValue() == 300) {
                preferred = dpi;
                break;
            }
        }
        Integer preferredDpi = (Integer) preferred;
        // 300 dpi is the default when it is offered, otherwise the first kept value.
        int defaultDpi = preferredDpi != null ? preferredDpi.intValue() : ((Number) ListUtils.first(dpis)).intValue();
        for(int dpi : (List<Integer>) dpis) {
            PrintAttributes.Resolution resolution = new PrintAttributes.Resolution(Format.concat("dpi", dpi), dpi + " dpi", dpi, dpi);
            capabilities.addResolution(resolution, dpi == defaultDpi);
        }
        // Color printers offer both modes with color as default; others, and a missing caps, get
        // monochrome only.
        if (caps != null && caps.colorSupported) {
            capabilities.setColorModes(PrintAttributes.COLOR_MODE_MONOCHROME | PrintAttributes.COLOR_MODE_COLOR, PrintAttributes.COLOR_MODE_COLOR);
        } else {
            capabilities.setColorModes(PrintAttributes.COLOR_MODE_MONOCHROME, PrintAttributes.COLOR_MODE_MONOCHROME);
        }
        // Duplex modes stay unset unless the printer reports duplex support, and then one-sided is
        // the default.
        if (caps != null && caps.duplexSupported) {
            capabilities.setDuplexModes(PrintAttributes.DUPLEX_MODE_NONE | PrintAttributes.DUPLEX_MODE_LONG_EDGE | PrintAttributes.DUPLEX_MODE_SHORT_EDGE, PrintAttributes.DUPLEX_MODE_NONE);
        }
        // Minimum margins are 150 mils, which is 0.15 inch, on each side.
        capabilities.setMinMargins(new PrintAttributes.Margins(150, 150, 150, 150));
        PrinterCapabilitiesInfo printerCapabilities = capabilities.build();
        printerCapabilities.getClass();
        return printerCapabilities;
    }

    /**
     * Builds a label from an underscore-separated name: the second segment with hyphens as spaces
     * and its first letter capitalized, then the last segment in parentheses, e.g.
     * na_index-4x6_4x6in gives Index 4x6 (4x6in). With a single segment the whole name serves as
     * both label and suffix.
     */
    private final String friendlyName(MediaSize mediaSize) {
        List parts = StringUtils.split(mediaSize.name, new char[]{'_'});
        String secondPart = (String) (1 < parts.size() ? parts.get(1) : null);
        String label;
        if (secondPart == null) {
            label = mediaSize.name;
        } else {
            label = secondPart.replace('-', ' ');
            label.getClass();
            if (label.length() > 0) {
                char charAt = label.charAt(0);
                String valueOf = String.valueOf(charAt);
                valueOf.getClass();
                Locale locale = Locale.ROOT;
                String uppercase = valueOf.toUpperCase(locale);
                uppercase.getClass();
                String substring = label.substring(1);
                label = uppercase + substring;
            }
        }
        String lastPart = !parts.isEmpty() ? (String) parts.get(parts.size() - 1) : null;
        return label + " (" + (lastPart == null ? "" : lastPart) + ")";
    }

    /**
     * Tolerance is 2 percent of the larger value plus 10 mils, using integer division; e.g. 8270
     * against 8268 allows 175 and matches, while 8270 against 8500 allows 180 against a gap of 230
     * and fails.
     */
    private final boolean near(int a, int b) {
        return Math.abs(a - b) <= Math.max(a, b) / 50 + 10;
    }

    /**
     * Roll width snaps to one of two widths: up to 58 mm uses 2283 mils, about 58 mm, and anything
     * wider uses 3150 mils, about 80 mm, while ids and labels carry the configured millimetres.
     */
    private final PrinterCapabilitiesInfo thermal(PrinterId printerId, PrinterConfig printerConfig) {
        int rollWidthMils;
        int widthMm = printerConfig.paperWidthMm;
        int dpi = printerConfig.dpi;
        if (printerConfig.paperWidthMm <= 58) {
            rollWidthMils = 2283;
        } else {
            rollWidthMils = 3150;
        }
        PrinterCapabilitiesInfo.Builder capabilities = new PrinterCapabilitiesInfo.Builder(printerId);
        // Lengths of 11693, 23622 and 39370 mils are 297, 600 and 1000 mm; the shortest is the
        // default.
        capabilities.addMediaSize(new PrintAttributes.MediaSize("KT_ROLL_" + widthMm + "_297", widthMm + " mm roll × 297 mm", rollWidthMils, 11693), true);
        capabilities.addMediaSize(new PrintAttributes.MediaSize("KT_ROLL_" + widthMm + "_600", widthMm + " mm roll × 600 mm", rollWidthMils, 23622), false);
        capabilities.addMediaSize(new PrintAttributes.MediaSize("KT_ROLL_" + widthMm + "_1000", widthMm + " mm roll × 1000 mm", rollWidthMils, 39370), false);
        capabilities.addResolution(new PrintAttributes.Resolution(Format.concat("dpi", dpi), dpi + " dpi", dpi, dpi), true);
        capabilities.setColorModes(PrintAttributes.COLOR_MODE_MONOCHROME, PrintAttributes.COLOR_MODE_MONOCHROME);
        capabilities.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
        PrinterCapabilitiesInfo printerCapabilities = capabilities.build();
        printerCapabilities.getClass();
        return printerCapabilities;
    }

    /**
     * A predefined framework size is used before a new one is built, so standard sizes keep their
     * framework ids.
     */
    private final PrintAttributes.MediaSize toMediaSize(MediaSize mediaSize) {
        PrintAttributes.MediaSize predefined = CapabilitiesFactory.known.get(mediaSize.name);
        if (predefined != null) return predefined;
        return new PrintAttributes.MediaSize(mediaSize.name, this.friendlyName(mediaSize), mediaSize.widthMils, mediaSize.heightMils);
    }

    public final PrinterCapabilitiesInfo build(PrinterId printerId, PrinterConfig printerConfig) {
        printerId.getClass();
        printerConfig.getClass();
        if (printerConfig.protocol == PrinterProtocol.ESC_POS) {
            return CapabilitiesFactory.INSTANCE.thermal(printerId, printerConfig);
        }
        return CapabilitiesFactory.INSTANCE.document(printerId, printerConfig);
    }
}
