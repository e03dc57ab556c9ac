package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** IPP message building and reading, and small helpers shared by the Java code. */
public final class Timeouts {
    private Timeouts() { }

    /** An IPP 2.0 request: operation id, request id and its attribute groups. */
    public static IppMessage request(int operation, int requestId, Pair... groups) {
        List<AttributeGroup> list = new ArrayList<>();
        for (Pair group : groups) {
            list.add(group instanceof AttributeGroup ? (AttributeGroup) group : new AttributeGroup(group.key, group.value));
        }
        return new IppMessage(2, 0, operation, requestId, list);
    }

    /** The operation group: charset, language and printer-uri first, as IPP requires, then the given attributes. */
    public static AttributeGroup attributeGroup(String printerUri, Attribute... attributes) {
        List<Attribute> list = new ArrayList<>();
        list.add(new Attribute(0x47, "attributes-charset", List.of("utf-8")));
        list.add(new Attribute(0x48, "attributes-natural-language", List.of("en")));
        list.add(new Attribute(0x45, "printer-uri", List.of(printerUri)));
        list.addAll(Arrays.asList(attributes));
        return new AttributeGroup(1, list);
    }

    /**
     * Reads an IPP response: version, status, request id, then attribute groups until the end tag.
     * Values of a collection are read past and stand as one empty placeholder value.
     */
    public static IppMessage readMessage(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        int major = in.readUnsignedByte();
        int minor = in.readUnsignedByte();
        int status = in.readUnsignedShort();
        int requestId = in.readInt();
        List<AttributeGroup> groups = new ArrayList<>();
        List<Attribute> current = null;
        String lastName = null;
        int collectionDepth = 0;
        while (true) {
            int tag = in.read();
            if (tag < 0) throw new EOFException("IPP response ended before its end tag");
            if (tag == 0x03) break;
            if (tag < 0x10) {
                current = new ArrayList<>();
                groups.add(new AttributeGroup(tag, current));
                continue;
            }
            if (tag == 0x7f) tag = in.readInt();
            String name = new String(readBytes(in, in.readUnsignedShort()), StandardCharsets.UTF_8);
            byte[] value = readBytes(in, in.readUnsignedShort());
            if (current == null) throw new IOException("IPP attribute outside a group");
            if (tag == 0x34) {
                if (collectionDepth++ == 0) add(current, name.isEmpty() ? lastName : name, tag, new ArrayList<>());
                if (!name.isEmpty()) lastName = name;
                continue;
            }
            if (tag == 0x37) {
                collectionDepth--;
                continue;
            }
            if (collectionDepth > 0) continue;
            if (!name.isEmpty()) lastName = name;
            if (tag >= 0x10 && tag < 0x20) continue;
            add(current, lastName, tag, decode(tag, value));
        }
        return new IppMessage(major, minor, status, requestId, groups);
    }

    private static void add(List<Attribute> attributes, String name, int tag, Object value) {
        Attribute last = attributes.isEmpty() ? null : attributes.get(attributes.size() - 1);
        if (last != null && last.name.equals(name)) {
            List<Object> values = new ArrayList<>(last.values);
            values.add(value);
            attributes.set(attributes.size() - 1, new Attribute(last.tag, name, values));
        } else {
            List<Object> values = new ArrayList<>();
            values.add(value);
            attributes.add(new Attribute(tag, name, values));
        }
    }

    private static Object decode(int tag, byte[] value) {
        switch (tag) {
            case 0x21:
            case 0x23:
                return readInt(value, 0);
            case 0x22:
                return value.length > 0 && value[0] != 0;
            case 0x32:
                return new Resolution(readInt(value, 0), readInt(value, 4), value[8] == 3);
            case 0x33:
                return new RangeOfInteger(readInt(value, 0), readInt(value, 4));
            case 0x30:
            case 0x31:
                return value;
            case 0x35:
            case 0x36:
                // text or name with language: a length-prefixed language, then the length-prefixed text
                int languageLength = ((value[0] & 0xff) << 8) | (value[1] & 0xff);
                int offset = 2 + languageLength;
                int textLength = ((value[offset] & 0xff) << 8) | (value[offset + 1] & 0xff);
                return new String(value, offset + 2, textLength, StandardCharsets.UTF_8);
            default:
                return new String(value, StandardCharsets.UTF_8);
        }
    }

    private static int readInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16) | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }

    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    public static void addSuppressed(Throwable target, Throwable suppressed) {
        if (target != suppressed) target.addSuppressed(suppressed);
    }

    /** The identity hash as hex, as in Object.toString. */
    public static String hexAddress(Object value) {
        return Integer.toHexString(System.identityHashCode(value));
    }
}
