/*
 * Builds an IPP-style message from a version, a status code, a request id and an ordered list of
 * attribute groups, where each attribute can hold one or more values. toBytes writes all of it
 * big-endian into one byte array. It uses writeShort for two-byte fields and writeInt to fill the
 * four-byte parts of value buffers. attributesInGroups gathers the attributes of every group with
 * a given tag, and findAttribute searches that list by name. statusMessage turns the status code
 * into a readable name.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class IppMessage {
    public final int statusCode;
    /**
     * Holds AttributeGroup elements. The constructor keeps the caller's list itself, so later
     * changes to that list show up in toBytes and in the lookups.
     */
    public final List groups;
    public final int requestId;
    public final int versionMajor;
    public final int versionMinor;

    public IppMessage(int versionMajor, int versionMinor, int statusCode,
                      int requestId, List groups) {
        this.versionMajor = versionMajor;
        this.versionMinor = versionMinor;
        this.statusCode = statusCode;
        this.requestId = requestId;
        this.groups = groups;
    }

    /**
     * Writes only the low 16 bits, high byte first, so 0x1234 gives 12 then 34 and any higher bits
     * are dropped.
     */
    public static void writeShort(ByteArrayOutputStream bos, int value) {
        bos.write((value >> 8) & 0xff);
        bos.write(value & 0xff);
    }

    /**
     * Stores the value big-endian in four bytes starting at off, so off+3 must lie inside arr.
     */
    public static void writeInt(byte[] arr, int off, int value) {
        arr[off] = (byte) (value >>> 24);
        arr[off+1] = (byte) (value >>> 16);
        arr[off+2] = (byte) (value >>> 8);
        arr[off+3] = (byte) (value);
    }

    /**
     * Returns the first attribute with exactly this name across all groups with groupTag, in group
     * order, or null if there is none. A duplicate name in a later group is never returned.
     */
    public final Attribute findAttribute(String name, int groupTag) {
        ArrayList attributes = attributesInGroups(groupTag);
        int size = attributes.size();
        int index = 0;
        while (index < size) {
            Attribute attribute = (Attribute) attributes.get(index);
            index++;
            if (attribute.name.equals(name)) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * The layout is one byte each for the major and minor version, two bytes for the status code
     * and four for the request id. Each group follows as its tag byte plus its attributes, and a
     * single final byte closes the message.
     */
    public final byte[] toBytes() throws IOException {
        Charset usAscii = CharsetConstants.US_ASCII;
        Charset utf8 = CharsetConstants.UTF_8;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write keeps only the low 8 bits of the int it is given.
        bos.write(versionMajor);
        bos.write(versionMinor);
        writeShort(bos, statusCode);
        // Splits the request id into two 16-bit halves so its four bytes come out big-endian, for
        // example 0x00010002 gives 00 01 00 02.
        writeShort(bos, requestId >>> 16);
        writeShort(bos, requestId & 0xffff);
        Iterator iter = groups.iterator();

        while (iter.hasNext()) {
            AttributeGroup group = (AttributeGroup) iter.next();
            int tag = ((Number) group.tag).intValue();
            List attrs = (List) group.attributes;
            bos.write(tag);
            Iterator iter1 = attrs.iterator();

            while (iter1.hasNext()) {
                Attribute attr = (Attribute) iter1.next();
                Iterator valIter = attr.values.iterator();
                int tag1 = attr.tag;
                // i counts values within this attribute only, so it restarts at 0 for each
                // attribute.
                int i = 0;

                while (valIter.hasNext()) {
                    Object value = valIter.next();
                    int next = i + 1;
                    // Guards against i wrapping past Integer.MAX_VALUE. next is stored back into i
                    // only after the value has been written.
                    if (i < 0) {
                        throw new ArithmeticException("Index overflow has happened.");
                    }
                    bos.write(tag1);
                    // only the first value of an attribute carries its name
                    byte[] name;
                    if (i == 0) {
                        String attrName = attr.name;
                        name = attrName.getBytes(usAscii);
                    } else {
                        name = new byte[0];
                    }

                    // Writes the name length, then the name, so values after the first get a
                    // length of 0 and no name bytes.
                    writeShort(bos, name.length);
                    bos.write(name);
                    byte[] valBytes;
                    // The attribute's tag picks the value encoding. Each case casts value to the
                    // one type it expects, so a value of another type throws ClassCastException.
                    switch (tag1) {
                        case 33:
                        case 35:
                            // Tags 33 and 35 take a four-byte big-endian int, so 5 becomes 00 00
                            // 00 05. value.getClass() makes a null value fail here with a
                            // NullPointerException before the cast.
                            valBytes = new byte[4];
                            value.getClass();
                            writeInt(valBytes, 0, (Integer) value);
                            break;
                        case 34:
                            // Uses one byte, 1 for true and 0 for false.
                            valBytes = new byte[]{(byte) (((Boolean) value).booleanValue() ? 1 : 0)};
                            break;
                        case 48:
                            // Writes the byte array exactly as given.
                            valBytes = (byte[]) value;
                            break;
                        case 50:
                            Resolution res = (Resolution) value;
                            byte[] buf = new byte[9];
                            writeInt(buf, 0, res.xResolution);
                            writeInt(buf, 4, res.yResolution);
                            // Nine bytes: x, y, then a unit byte (3 per inch, 4 per centimetre). For
                            // example, 300 by 300 with centimeters false gives 00 00 01 2C 00 00 01 2C 03.
                            int unit = res.centimeters ? 4 : 3;
                            buf[8] = (byte) unit;
                            valBytes = buf;
                            break;
                        case 51:
                            RangeOfInteger range = (RangeOfInteger) value;
                            // Uses eight bytes, lower first and then upper, with four big-endian
                            // bytes each.
                            valBytes = new byte[8];
                            writeInt(valBytes, 0, range.lower);
                            writeInt(valBytes, 4, range.upper);
                            break;
                        default:
                            // Any other tag is treated as text and encoded as UTF-8, so its length
                            // prefix counts bytes, not characters, while the name above is encoded
                            // as US-ASCII.
                            value.getClass();
                            String text = (String) value;
                            valBytes = text.getBytes(utf8);
                            break;
                    }
                    // The length prefix is two bytes, and writeShort keeps only its low 16 bits.
                    writeShort(bos, valBytes.length);
                    bos.write(valBytes);
                    i = next;
                }
            }
        }

        // The byte 3 follows the last group and ends the attribute section.
        bos.write(3);
        byte[] bytes = bos.toByteArray();
        return bytes;
    }

    /**
     * Works in two passes, first collecting the groups whose tag matches and then joining their
     * attributes in group order. It returns an empty list when no group matches.
     */
    public final ArrayList<Attribute> attributesInGroups(int groupTag) {
        ArrayList matching = new ArrayList<>();
        Iterator iterator = this.groups.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (((Number) ((AttributeGroup) element).tag).intValue() == groupTag) {
                matching.add(element);
            }
        }

        ArrayList result = new ArrayList<>();
        int size = matching.size();
        int index = 0;
        while (index < size) {
            Object group = matching.get(index);
            index++;
            CollectionHelpers.addAll(result, (Iterable) ((AttributeGroup) group).attributes);
        }

        return result;
    }

    public final String statusMessage() {
        switch(this.statusCode) {
            case 0:
                return "successful-ok";
            case 1:
                return "successful-ok-ignored-or-substituted-attributes";
            case 2:
                return "successful-ok-conflicting-attributes";
            case 1024:
                return "client-error-bad-request";
            case 1025:
                return "client-error-forbidden";
            case 1026:
                return "client-error-not-authenticated";
            case 1027:
                return "client-error-not-authorized";
            case 1028:
                return "client-error-not-possible";
            case 1029:
                return "client-error-timeout";
            case 1030:
                return "client-error-not-found";
            case 1034:
                return "client-error-document-format-not-supported";
            case 1035:
                return "client-error-attributes-or-values-not-supported";
            case 1280:
                return "server-error-internal-error";
            case 1281:
                return "server-error-operation-not-supported";
            case 1282:
                return "server-error-service-unavailable";
            case 1284:
                return "server-error-device-error";
            case 1285:
                return "server-error-temporary-error";
            case 1286:
                return "server-error-not-accepting-jobs";
            case 1287:
                return "server-error-busy";
            case 1288:
                return "server-error-job-canceled";
            default:
                // Codes without a name fall back to four hex digits, for example 1283 becomes
                // ipp-status-0x0503.
                Object[] result = new Object[]{Integer.valueOf(this.statusCode)};
                return String.format("ipp-status-0x%04x", Arrays.copyOf(result, 1));
        }
    }
}
