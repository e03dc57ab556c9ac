/*
 * A lazily computed value whose kind picks the computation: kind 0 checks by reflection that the
 * window extensions provider offers a usable getWindowExtensions, and any other kind packs an
 * AppVersion into one comparable BigInteger. Failures such as a missing class or method propagate
 * unwrapped through sneakyThrow, so callers must catch them.
 */
package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;

import kotlin.jvm.functions.Function0;

public final class SafeSupplier extends ArityLambda implements Function0 {
    public final int kind;
    public final Object target;

    public SafeSupplier(int kind, Object target) {
        super(0);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    WindowLayoutBridge windowLayoutBridge = (WindowLayoutBridge) this.target;
                    // The provider must expose a public getWindowExtensions() returning WindowExtensions
                    Class<?> providerClass = windowLayoutBridge.loader.loadClass("androidx.window.extensions.WindowExtensionsProvider");
                    // A null parameter list selects the no-argument method.
                    Method declaredMethod = providerClass.getDeclaredMethod("getWindowExtensions", null);
                    Class<?> extensionsClass = windowLayoutBridge.loader.loadClass("androidx.window.extensions.WindowExtensions");
                    return declaredMethod.getReturnType().equals(extensionsClass)
                            && Modifier.isPublic(declaredMethod.getModifiers());
                }
                default: {
                    AppVersion appVersion = (AppVersion) this.target;
                    // Computes ((major << 32) | minor) << 32 | patch, so 1.2.3 becomes 2^64 +
                    // 2·2^32 + 3, and numeric order matches version order while minor and patch
                    // are non-negative and below 2^32.
                    return BigInteger.valueOf(appVersion.major).shiftLeft(32)
                            .or(BigInteger.valueOf(appVersion.minor)).shiftLeft(32)
                            .or(BigInteger.valueOf(appVersion.patch));
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
