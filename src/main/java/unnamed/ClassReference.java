/*
 * Wraps a Java Class to give it a short display name, equality and a hash, standing in where full
 * reflection support is unavailable. A static table maps the function interfaces to an arity equal
 * to their list position. getClassName derives the name from the class kind (anonymous, local,
 * array or plain) and passes names through Timeouts.getJavaName first. equals and hashCode both go
 * through Timeouts.getClassKey, so they always agree.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.*;
import kotlin.jvm.functions.Function2;

public final class ClassReference implements ClassSource {
    public static final Map classIds;
    public final Class javaClass;

    // Maps each function interface to its arity.
    static {
        Iterable classes = ArrayUtils.listOf(new Class[]{Function0.class, Transformer.class, Function2.class, Function3.class, Function4.class, Function5.class, Function6.class, Function7.class, Function8.class, Function9.class, Function10.class, Function11.class, Function12.class, Function13.class, Function14.class, Function15.class, Function16.class, Function17.class, Function18.class, Function19.class, Function20.class, Function21.class, Function22.class});
        ArrayList pairs = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(classes));
        int position = 0;
        int index = 0;
        for (Object item : classes) {
            // The index is checked before use, so an overflow throws instead of recording a
            // negative arity. Each class is paired with its position; for example, Function2 at
            // position 2 gets 2.
            int next = index + 1;
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            Class functionClass = (Class) item;
            Integer arity = index;
            pairs.add(new Pair(functionClass, arity));
            index = next;
        }
        int size = pairs.size();
        Map map;
        // The map type follows the pair count: none gives the shared empty map, one gives an
        // immutable singleton map, and more gives a LinkedHashMap that keeps list order.
        if (size != 0) {
            if (size != 1) {
                map = new LinkedHashMap<>(MapUtils.mapCapacity(pairs.size()));
                int count = pairs.size();
                while (position < count) {
                    Object item = pairs.get(position);
                    position++;
                    Pair pair = (Pair) item;
                    map.put(pair.first, pair.second);
                }
            } else {
                Pair pair = (Pair) pairs.get(0);
                map = Collections.singletonMap(pair.first, pair.second);
            }
        } else {
            map = EmptyMaps.INSTANCE;
        }
        classIds = map;
    }

    public final String getClassName() {
        Class jClass = this.javaClass;
        String className = null;
        // Anonymous classes have no name here, so null is returned.
        if (jClass.isAnonymousClass()) {
            return null;
        }
        if (jClass.isLocalClass()) {
            String simpleName = jClass.getSimpleName();
            Method enclosingMethod = jClass.getEnclosingMethod();
            // For a local class, the enclosing method or constructor name plus "$" is stripped, so
            // "run$Helper" inside run gives "Helper". With neither, everything up to the first "$"
            // is dropped, and a name without "$" is kept whole.
            if (enclosingMethod != null) {
                return StringUtilsKt.removePrefix(simpleName, enclosingMethod.getName() + "$");
            }
            Constructor enclosingConstructor = jClass.getEnclosingConstructor();
            if (enclosingConstructor != null) {
                return StringUtilsKt.removePrefix(simpleName, enclosingConstructor.getName() + "$");
            }
            int dollarIndex = simpleName.indexOf('$', 0);
            if (dollarIndex == -1) {
                return simpleName;
            }
            dollarIndex++;
            return simpleName.substring(dollarIndex, simpleName.length());
        }
        if (jClass.isArray()) {
            // A primitive component whose name the lookup maps to N gives N + "Array"; any other
            // array gives plain "Array".
            Class componentType = jClass.getComponentType();
            if (componentType.isPrimitive()) {
                String primitiveName = Timeouts.getJavaName(componentType.getName());
                if (primitiveName != null) {
                    className = primitiveName.concat("Array");
                }
            }
            if (className == null) {
                return "Array";
            }
            return className;
        }
        // Plain classes use the mapped name when the lookup finds one, otherwise the Java simple
        // name.
        String mappedName = Timeouts.getJavaName(jClass.getName());
        if (mappedName == null) {
            return jClass.getSimpleName();
        }
        return mappedName;
    }

    @Override
    public final Class getJavaClass() {
        return this.javaClass;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof ClassReference && Timeouts.getClassKey(this).equals(Timeouts.getClassKey((ClassReference)other));
    }

    @Override
    public final int hashCode() {
        return Timeouts.getClassKey(this).hashCode();
    }

    @Override
    public final String toString() {
        return this.getJavaClass().toString() + " (Kotlin reflection is not available)";
    }

    public ClassReference(Class jClass) {
        super();
        this.javaClass = jClass;
    }
}
