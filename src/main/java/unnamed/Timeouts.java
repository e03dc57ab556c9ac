/*
 * Builds IPP requests and parses IPP responses into IppMessage objects, and also holds unrelated
 * helpers for exceptions, identity hashes, keyed contexts, a suspending wait and Kotlin class
 * names. A request is assembled by request from groups such as the one attributeGroup returns.
 * readMessage walks a response tag by tag; it uses add to join additional values to the attribute
 * before them and decode to turn each value's bytes into a Java object. awaitResult is a coroutine
 * state machine that is entered once and re-entered with its own frame to finish.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** IPP message building and reading, and small helpers shared by the Java code. */
public final class Timeouts {
    private Timeouts() { }

    /** An IPP 2.0 request: operation id, request id and its attribute groups. */
    public static IppMessage request(int operation, int requestId, Pair... groups) {
        // A group that is already an AttributeGroup is kept as it is; any other pair becomes an
        // AttributeGroup built from its key and value, so callers may mix both kinds.
        List<AttributeGroup> list = new ArrayList<>();
        for (Pair group : groups) {
            list.add(group instanceof AttributeGroup ? (AttributeGroup) group : new AttributeGroup(group.key, group.value));
        }
        // The major and minor fields get 2 and 0, and the groups keep the order they were given
        // in.
        return new IppMessage(2, 0, operation, requestId, list);
    }

    /** The operation group: charset, language and printer-uri first, as IPP requires, then the given attributes. */
    public static AttributeGroup attributeGroup(String printerUri, Attribute... attributes) {
        List<Attribute> list = new ArrayList<>();
        list.add(new Attribute(0x47, "attributes-charset", List.of("utf-8")));
        list.add(new Attribute(0x48, "attributes-natural-language", List.of("en")));
        list.add(new Attribute(0x45, "printer-uri", List.of(printerUri)));
        list.addAll(Arrays.asList(attributes));
        // The given attributes follow the three fixed ones in their own order, and the group is
        // made with tag 1.
        return new AttributeGroup(1, list);
    }

    /**
     * Reads an IPP response: version, status, request id, then attribute groups until the end tag.
     * Values of a collection are read past and stand as one empty placeholder value.
     */
    public static IppMessage readMessage(InputStream stream) throws IOException {
        // DataInputStream reads numbers big-endian, as IPP encodes them. Its fixed-size reads
        // throw EOFException when the stream ends early.
        DataInputStream in = new DataInputStream(stream);
        int major = in.readUnsignedByte();
        int minor = in.readUnsignedByte();
        // In a response this field holds the status, in the place where a request carries its
        // operation id.
        int status = in.readUnsignedShort();
        int requestId = in.readInt();
        List<AttributeGroup> groups = new ArrayList<>();
        // current is the attribute list of the latest group, lastName is the name that nameless
        // values belong to, and collectionDepth counts the collections now open.
        List<Attribute> current = null;
        String lastName = null;
        int collectionDepth = 0;
        while (true) {
            int tag = in.read();
            if (tag < 0) throw new EOFException("IPP response ended before its end tag");
            // The end tag stops the loop before any name or value is read, so no bytes after it
            // are taken from the stream.
            if (tag == 0x03) break;
            // Tags below 0x10 start a new group, and the attributes that follow go into it until
            // the next group tag. Example: 0x01 then 0x04 gives two AttributeGroups, each made
            // with its own tag.
            if (tag < 0x10) {
                current = new ArrayList<>();
                groups.add(new AttributeGroup(tag, current));
                continue;
            }
            // An extension tag is replaced by the four-byte tag that follows it, before the name
            // and value lengths are read.
            if (tag == 0x7f) tag = in.readInt();
            // The name and the value each come as a two-byte length followed by that many bytes; a
            // zero-length name marks another value of the attribute before it.
            String name = new String(readBytes(in, in.readUnsignedShort()), StandardCharsets.UTF_8);
            byte[] value = readBytes(in, in.readUnsignedShort());
            // This check runs only after the name and value are read, so a value that comes before
            // any group tag is consumed and then rejected.
            if (current == null) throw new IOException("IPP attribute outside a group");
            if (tag == 0x34) {
                // Only the outermost collection start adds a value: an empty list under its own
                // name, or under lastName when it is an additional value. Nested starts only raise
                // the depth, and their members are skipped below.
                if (collectionDepth++ == 0) add(current, name.isEmpty() ? lastName : name, tag, new ArrayList<>());
                if (!name.isEmpty()) lastName = name;
                continue;
            }
            if (tag == 0x37) {
                // Each collection end lowers the depth; closing the outermost one brings it back
                // to 0, so the values after it are decoded again.
                collectionDepth--;
                continue;
            }
            // Values inside a collection, member entries included, are read past without touching
            // lastName.
            if (collectionDepth > 0) continue;
            if (!name.isEmpty()) lastName = name;
            // Tags from 0x10 to 0x1f carry no value to keep, but a name they carry has already
            // updated lastName.
            if (tag >= 0x10 && tag < 0x20) continue;
            // Example: name "x" with one value, then an empty name with a second value, gives one
            // attribute x holding two values.
            add(current, lastName, tag, decode(tag, value));
        }
        return new IppMessage(major, minor, status, requestId, groups);
    }

    private static void add(List<Attribute> attributes, String name, int tag, Object value) {
        // Only the last attribute is compared, so a repeated name merges only when no other
        // attribute came between. The merged attribute keeps the tag of its first value. Its
        // values are copied into a new list before the Attribute is replaced, so the previous list
        // is never changed.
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
        // The tag picks the form: integer tags become Integer, the boolean tag a Boolean, and
        // resolution and range tags their own objects. 0x30 and 0x31 stay raw bytes, and every
        // other tag is read as UTF-8 text.
        switch (tag) {
            case 0x21:
            case 0x23:
                // Four big-endian bytes; a value shorter than four bytes throws
                // ArrayIndexOutOfBoundsException.
                return readInt(value, 0);
            case 0x22:
                // An empty value counts as false, and so does a zero first byte; any other first
                // byte gives true.
                return value.length > 0 && value[0] != 0;
            case 0x32:
                // Two four-byte integers, then one byte; the third argument is true only when that
                // byte equals 3.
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
                // Example: bytes 0,2,'e','n',0,3,'a','b','c' give languageLength 2, offset 4,
                // textLength 3 and the text "abc"; the language is dropped.
                int offset = 2 + languageLength;
                int textLength = ((value[offset] & 0xff) << 8) | (value[offset + 1] & 0xff);
                return new String(value, offset + 2, textLength, StandardCharsets.UTF_8);
            default:
                return new String(value, StandardCharsets.UTF_8);
        }
    }

    private static int readInt(byte[] bytes, int offset) {
        // Each byte is masked with 0xff so a negative byte is not sign-extended into the higher
        // bits: bytes 0,0,1,0x2c give 300.
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16) | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }

    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        // A zero length gives an empty array; readFully blocks until all bytes arrive and throws
        // EOFException if the stream ends first.
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    public static void addSuppressed(Throwable target, Throwable suppressed) {
        // Throwable.addSuppressed throws IllegalArgumentException when a throwable would suppress
        // itself, so that case is skipped.
        if (target != suppressed) target.addSuppressed(suppressed);
    }

    /** The identity hash as hex, as in Object.toString. */
    public static String hexAddress(Object value) {
        // The identity hash ignores any hashCode override, and two live objects can share it, so
        // it does not always tell objects apart.
        return Integer.toHexString(System.identityHashCode(value));
    }

    /** context + other: other's elements are added to context, each replacing any element with the same key. */
    public static KeyedContext plusElement(KeyedContext context, KeyedContext other) {
        // An empty other adds nothing, so the very same context object comes back.
        if (other == EmptyKeyedContext.INSTANCE) return context;
        // fold starts from context and visits each element of other. For each one, the element's
        // key is removed from the accumulator, and the element is then appended, or kept alone
        // when nothing is left. Example: context A,B plus other B2 gives rest A when minusKey
        // drops B, then CombinedElements(A, B2).
        return (KeyedContext) other.fold(context, (acc, element) -> {
            KeyedElement added = (KeyedElement) element;
            KeyedContext rest = ((KeyedContext) acc).minusKey(added.getKey());
            return rest == EmptyKeyedContext.INSTANCE ? added : new CombinedElements(rest, added);
        });
    }

    /**
     * Suspends until handler's answer arrives: sends request (when given), then waits. A
     * ResumeContinuation keeps the handler across the suspension; when it resumes, the arguments are
     * not used and label 1 returns the answer.
     */
    public static Object awaitResult(PermissionResultHandler handler, Runnable request, kotlin.coroutines.Continuation continuation) {
        ResumeContinuation frame;
        // A frame whose label has the top bit set is this method's own frame being resumed.
        // Subtracting Integer.MIN_VALUE clears that bit, so 0x80000001 becomes step 1. Any other
        // continuation gets a fresh frame that wraps it as the caller.
        if (continuation instanceof ResumeContinuation && (((ResumeContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (ResumeContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new ResumeContinuation(continuation);
        }
        // result holds what the frame was resumed with. On the first entry it is checked only so
        // that a failure passed in is thrown.
        Object result = frame.result;
        switch (frame.label) {
            case 0:
                kotlin.ResultKt.throwOnFailure(result);
                // The handler is stored on the frame and the label is set to 1 before waiting, so
                // the re-entry after the answer goes to case 1.
                frame.handler = handler;
                frame.label = 1;
                // A null request skips sending and only waits for an answer that was asked for
                // elsewhere.
                if (request != null) request.run();
                // COROUTINE_SUSPENDED while waiting, else the answer that was already there
                return handler.result.await(frame);
            case 1:
                // On resume the arguments are ignored: throwOnFailure rethrows a failed result,
                // and otherwise the answer is returned as it is.
                kotlin.ResultKt.throwOnFailure(result);
                return result;
            default:
                // Any other label is one this method never sets.
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }

    /** Kotlin simple names of the Java classes Kotlin maps to its own types, by Java class name. */
    private static final Map<String, String> KOTLIN_NAMES = new HashMap<>();

    static {
        // A primitive and its wrapper map to the same Kotlin name, so int and java.lang.Integer
        // both give Int. Nested classes are keyed by their binary name with $, as Class.getName
        // gives it.
        String[][] names = {
                {"boolean", "Boolean"}, {"char", "Char"}, {"byte", "Byte"}, {"short", "Short"},
                {"int", "Int"}, {"float", "Float"}, {"long", "Long"}, {"double", "Double"},
                {"java.lang.Boolean", "Boolean"}, {"java.lang.Character", "Char"}, {"java.lang.Byte", "Byte"},
                {"java.lang.Short", "Short"}, {"java.lang.Integer", "Int"}, {"java.lang.Float", "Float"},
                {"java.lang.Long", "Long"}, {"java.lang.Double", "Double"},
                {"java.lang.Object", "Any"}, {"java.lang.String", "String"}, {"java.lang.CharSequence", "CharSequence"},
                {"java.lang.Throwable", "Throwable"}, {"java.lang.Cloneable", "Cloneable"}, {"java.lang.Number", "Number"},
                {"java.lang.Comparable", "Comparable"}, {"java.lang.Enum", "Enum"},
                {"java.lang.annotation.Annotation", "Annotation"}, {"java.lang.Iterable", "Iterable"},
                {"java.util.Iterator", "Iterator"}, {"java.util.Collection", "Collection"}, {"java.util.List", "List"},
                {"java.util.Set", "Set"}, {"java.util.ListIterator", "ListIterator"}, {"java.util.Map", "Map"},
                {"java.util.Map$Entry", "Entry"},
        };
        for (String[] pair : names) {
            KOTLIN_NAMES.put(pair[0], pair[1]);
        }
    }

    /** The Kotlin simple name of the Java class with this name, or null when Kotlin keeps the Java name. */
    public static String getJavaName(String javaClassName) {
        // Example: "java.util.Map$Entry" gives "Entry", while a name missing from the table, such
        // as "java.io.File", gives null.
        return KOTLIN_NAMES.get(javaClassName);
    }

    /** What class references compare by: the class, with a primitive replaced by its wrapper class. */
    public static Class getClassKey(ClassReference reference) {
        Class type = reference.getJavaClass();
        if (!type.isPrimitive()) {
            return type;
        }
        // Primitives are told apart by name. void is the only primitive left for default, so it
        // maps to Void.class. Example: int.class and Integer.class both give Integer.class, so the
        // two compare equal.
        switch (type.getName()) {
            case "boolean": return Boolean.class;
            case "char": return Character.class;
            case "byte": return Byte.class;
            case "short": return Short.class;
            case "int": return Integer.class;
            case "float": return Float.class;
            case "long": return Long.class;
            case "double": return Double.class;
            default: return Void.class;
        }
    }
}
