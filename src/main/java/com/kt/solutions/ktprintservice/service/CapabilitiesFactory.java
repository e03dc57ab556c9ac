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

/**
 * Builds the capabilities a printer reports to the print framework. ESC_POS printers get fixed
 * roll sizes; all others get sizes, resolutions, color and duplex from their IPP capabilities.
 */
public final class CapabilitiesFactory {
    
    public static final CapabilitiesFactory INSTANCE = new CapabilitiesFactory();
    private static final Map<String, PrintAttributes.MediaSize> known;

    static {
        // These IPP media keywords map to Android's predefined sizes; na_ledger maps to
        // NA_TABLOID. Any other keyword becomes a custom size.
        FloatPoint[] pairs = {new FloatPoint("iso_a3_297x420mm", PrintAttributes.MediaSize.ISO_A3), new FloatPoint("iso_a4_210x297mm", PrintAttributes.MediaSize.ISO_A4), new FloatPoint("iso_a5_148x210mm", PrintAttributes.MediaSize.ISO_A5), new FloatPoint("iso_a6_105x148mm", PrintAttributes.MediaSize.ISO_A6), new FloatPoint("iso_b5_176x250mm", PrintAttributes.MediaSize.ISO_B5), new FloatPoint("na_letter_8.5x11in", PrintAttributes.MediaSize.NA_LETTER), new FloatPoint("na_legal_8.5x14in", PrintAttributes.MediaSize.NA_LEGAL), new FloatPoint("na_ledger_11x17in", PrintAttributes.MediaSize.NA_TABLOID)};
        known = MapUtils.mapOf(pairs);
    }

    private CapabilitiesFactory() { }

    private final PrinterCapabilitiesInfo document(PrinterId printerId, PrinterConfig printerConfig) {
        List sizes;
        IppCapabilities caps = printerConfig.ippCapabilities;
        PrinterCapabilitiesInfo.Builder capabilities = new PrinterCapabilitiesInfo.Builder(printerId);
        if (caps == null) {
            sizes = null;
        } else {
            Iterable mediaSizes = caps.mediaSizes;
            ArrayList arrayList = new ArrayList();
            for (Object obj2 : mediaSizes) {
                Object obj3 = null;
                // Media names that fail to parse are dropped.
                MediaSize parseMediaSize = MediaSizeParser.parseMediaSize((String) obj2);
                if (parseMediaSize != null) {
                    obj3 = INSTANCE.toMediaSize(parseMediaSize);
                }
                if (obj3 != null) {
                    arrayList.add(obj3);
                }
            }
            // insertion order preserved
            sizes = new ArrayList();
            // Duplicate size ids are removed, keeping the first occurrence.
            HashSet seen = new HashSet();
            for (Object obj4 : arrayList) {
                if (seen.add(((PrintAttributes.MediaSize) obj4).getId())) {
                    sizes.add(obj4);
                }
            }
        }
        List dpis = EmptyLayoutInfo.EMPTY;
        if (sizes == null) sizes = dpis;
        // A4 and Letter are the fallback when there are no IPP capabilities or no usable sizes, so
        // the list is never empty.
        if (sizes.isEmpty()) sizes = Lists.listOf(new PrintAttributes.MediaSize[]{PrintAttributes.MediaSize.ISO_A4, PrintAttributes.MediaSize.NA_LETTER});
        MediaSize defaultMedia = null;
        if (caps != null) {
            String str = caps.defaultMedia;
            if (str != null) defaultMedia = MediaSizeParser.parseMediaSize(str);
        } 
        Object matched = null;

        // The default is the first size within tolerance of the printer's default media. With no
        // match, or no default media, the first listed size is used.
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
        if (mediaSize == null || (defaultId = mediaSize.getId()) == null) {
            defaultId = ((PrintAttributes.MediaSize) ListUtils.first(sizes)).getId();
            defaultId.getClass();
        }
        for(PrintAttributes.MediaSize size : (List<PrintAttributes.MediaSize>) sizes) {
            capabilities.addMediaSize(size, ObjectUtils.areEqual(size.getId(), defaultId));
        }
        Object preferred = null;
        List dpiList;
        if (caps == null) {
            dpiList = null;
        } else {
            Iterable filteredDpi = caps.resolutionsDpi;
            ArrayList arrayList2 = new ArrayList();
            for(Object dpi : filteredDpi) {
                Object obj9 = dpi;
                // Only resolutions from 72 to 2400 dpi inclusive are kept.
                if (72 <= ((Number) obj9).intValue() && ((Number) obj9).intValue() < 2401) arrayList2.add(obj9);
            }
            dpiList = ListUtils.distinct(arrayList2);
        }
        if (dpiList != null) dpis = dpiList;
        // 300 dpi is the fallback when no resolution is left.
        if (dpis.isEmpty()) dpis = ChannelUtils.listOf(300);
        for(Object dpi : (List<Object>) dpis) {
            Object obj13 = dpi;
            // 300 dpi is the default when offered; otherwise the first listed resolution is.
            if (((Number) obj13).intValue() == 300) {
                preferred = obj13;
                break;
            }
        }
        Integer filled = (Integer) preferred;
        int intValue = filled != null ? filled.intValue() : ((Number) ListUtils.first(dpis)).intValue();
        for(int intValue2 : (List<Integer>) dpis) {
            PrintAttributes.Resolution resolution = new PrintAttributes.Resolution(Format.concat("dpi", intValue2), intValue2 + " dpi", intValue2, intValue2);
            capabilities.addResolution(resolution, intValue2 == intValue);
        }
        if (caps != null && caps.colorSupported) {
            // 3 is MONOCHROME|COLOR with COLOR (2) as default; 1,1 is monochrome only.
            capabilities.setColorModes(3, 2);
        } else {
            capabilities.setColorModes(1, 1);
        }
        if (caps != null && caps.duplexSupported) {
            // 7 is NONE|LONG_EDGE|SHORT_EDGE with NONE (1) as default. Without duplex support no
            // duplex modes are set.
            capabilities.setDuplexModes(7, 1);
        }
        // Margins are in mils: 150 mils is 0.15 in, about 3.8 mm on each side.
        capabilities.setMinMargins(new PrintAttributes.Margins(150, 150, 150, 150));
        PrinterCapabilitiesInfo printerCapabilities = capabilities.build();
        printerCapabilities.getClass();
        return printerCapabilities;
    }

    /**
     * Turns a parsed media name into a display label. The second "_" part has "-" replaced by
     * spaces and its first letter uppercased, and the last part is appended in parentheses. For
     * example, "na_govt-letter_8x10in" becomes "Govt letter (8x10in)".
     */
    private final String friendlyName(MediaSize mediaSize) {
        List listSize = StringUtils.split(mediaSize.name, new char[]{'_'});
        String str = (String) (1 < listSize.size() ? listSize.get(1) : null);
        String replace;
        if (str == null) {
            replace = mediaSize.name;
        } else {
            replace = str.replace('-', ' ');
            replace.getClass();
            if (replace.length() > 0) {
                char charAt = replace.charAt(0);
                String valueOf = String.valueOf(charAt);
                valueOf.getClass();
                Locale locale = Locale.ROOT;
                String uppercase = valueOf.toUpperCase(locale);
                uppercase.getClass();
                String substring = replace.substring(1);
                replace = uppercase + substring;
            }
        }
        String value = !listSize.isEmpty() ? (String) listSize.get(listSize.size() - 1) : null;
        return replace + " (" + (value == null ? "" : value) + ")";
    }

    private final boolean near(int a, int b) {
        // The tolerance is 2% of the larger value (integer division) plus 10 mils. For 8268 vs
        // 8300 it is 8300/50 + 10 = 176, and the difference is 32, so the values match.
        return Math.abs(a - b) <= Math.max(a, b) / 50 + 10;
    }

    /**
     * Thermal rolls are only 2283 mils (about 58 mm) wide up to 58 mm, otherwise 3150 mils (about
     * 80 mm). A 70 mm setting therefore still gets the 80 mm width, although ids and labels show
     * the configured value.
     */
    private final PrinterCapabilitiesInfo thermal(PrinterId printerId, PrinterConfig printerConfig) {
        int i;
        int i2 = printerConfig.paperWidthMm;
        int i3 = printerConfig.dpi;
        if (printerConfig.paperWidthMm <= 58) {
            i = 2283;
        } else {
            i = 3150;
        }
        PrinterCapabilitiesInfo.Builder capabilities = new PrinterCapabilitiesInfo.Builder(printerId);
        // Heights in mils: 11693 is 297 mm, 23622 is 600 mm and 39370 is 1000 mm. The 297 mm
        // length is the default.
        capabilities.addMediaSize(new PrintAttributes.MediaSize("KT_ROLL_" + i2 + "_297", i2 + " mm roll × 297 mm", i, 11693), true);
        capabilities.addMediaSize(new PrintAttributes.MediaSize("KT_ROLL_" + i2 + "_600", i2 + " mm roll × 600 mm", i, 23622), false);
        capabilities.addMediaSize(new PrintAttributes.MediaSize("KT_ROLL_" + i2 + "_1000", i2 + " mm roll × 1000 mm", i, 39370), false);
        // Only the configured dpi is offered, and monochrome without margins.
        capabilities.addResolution(new PrintAttributes.Resolution(Format.concat("dpi", i3), i3 + " dpi", i3, i3), true);
        capabilities.setColorModes(1, 1);
        capabilities.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
        PrinterCapabilitiesInfo printerCapabilities = capabilities.build();
        printerCapabilities.getClass();
        return printerCapabilities;
    }

    private final PrintAttributes.MediaSize toMediaSize(MediaSize mediaSize) {
        // Known keywords return the shared Android constant. Others get a custom size whose id is
        // the IPP name.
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
