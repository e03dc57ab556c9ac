/*
 * The untyped fields are cast differently by each method. buildSpannable treats text, url and
 * language as Strings and spans as a List of SpanEntry. getLibraryFile casts language to
 * UsbDeviceHelper, and log casts spans to Logger. An instance therefore works only with the
 * methods that match what its fields actually hold.
 */
package unnamed;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.LocaleSpan;
import android.text.style.TtsSpan;
import android.text.style.URLSpan;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/** Label text with optional styling spans, link and locale. */
public final class SpannedLabel {
    public Serializable text;

    public Object spans;
    public Object url;

    public Object language;

    /**
     * Returns null for null text. Otherwise it applies each span entry over its own range, then
     * the url and language spans over the whole text.
     */
    public SpannableString buildSpannable() {
        String str = (String) this.text;
        if (str == null) {
            return null;
        }
        SpannableString spannableString = new SpannableString(str);
        Object obj = this.spans;
        if (obj != null) {
            Iterator iterator = ((List) obj).iterator();
            while (iterator.hasNext()) {
                SpanEntry spanEntry = (SpanEntry) iterator.next();
                // Only kinds 0 and 1 produce a span; any other kind is skipped.
                switch (Format.spanKind(spanEntry.type)) {
                    case 0:
                        // Kind 0 marks the range to be read verbatim by text-to-speech.
                        spannableString.setSpan(new TtsSpan.Builder<>("android.type.verbatim").build(), spanEntry.start, spanEntry.end, 0);
                        break;
                    case 1:
                        // Kind 1 entries must be LocaleSpanEntry instances, or the cast throws
                        // ClassCastException.
                        Locale forLanguageTag = Locale.forLanguageTag(((LocaleSpanEntry) spanEntry).language);
                        spannableString.setSpan(new LocaleSpan(forLanguageTag), spanEntry.start, spanEntry.end, 0);
                        break;
                }
            }
        }
        String str2 = (String) this.url;
        // An empty url is treated like null and adds no link.
        if (str2 != null && !str2.isEmpty()) {
            spannableString.setSpan(new URLSpan((String) this.url), 0, ((String) this.text).length(), 0);
        }
        String str3 = (String) this.language;
        if (str3 != null && !str3.isEmpty()) {
            Locale forLanguageTag2 = Locale.forLanguageTag((String) this.language);
            // The whole-text locale is added after the per-range spans, so it can overlap a kind 1
            // range.
            spannableString.setSpan(new LocaleSpan(forLanguageTag2), 0, ((String) this.text).length(), 0);
        }
        return spannableString;
    }

    /**
     * Resolves the platform library file name for "flutter", such as libflutter.so on Android,
     * inside the app-private "lib" directory, which getDir creates if missing. A null language
     * throws NullPointerException at getClass.
     */
    public File getLibraryFile(Context context) {
        UsbDeviceHelper usbDeviceHelper = (UsbDeviceHelper) this.language;
        usbDeviceHelper.getClass();
        String mapLibraryName = System.mapLibraryName("flutter");
        return new File(context.getDir("lib", 0), mapLibraryName);
    }

    public void log(String str, Object... objArr) {
        // Formats with Locale.US so that numbers do not depend on the device locale.
        String s = String.format(Locale.US, str, objArr);
        Logger logger = (Logger) this.spans;
        if (logger != null) {
            FlutterJNI.loadLibrary(s);
        }
    }
}
