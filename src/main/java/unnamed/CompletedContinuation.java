/*
 * Immutable holder for a finished continuation: its result, an optional cancel handler and
 * onCancellation callback, an idempotentResume value and the cancel cause. equals and hashCode use
 * all five fields, so two holders with equal fields are interchangeable, and copy$default builds a
 * copy with a changed handler or cause.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class CompletedContinuation {
    public final Object result;
    public final CancelHandler cancelHandler;
    public final Function1 onCancellation;
    public final Object idempotentResume;
    public final Throwable cancelCause;

    /**
     * The bit mask i chooses defaults: bit 2 nulls the cancel handler, bit 4 nulls the callback
     * and bit 16 nulls the cause, while idempotentResume is always null here; for example, i = 6
     * keeps only obj and th.
     */
    public CompletedContinuation(Object obj, CancelHandler cancelHandler, Function1 function1, Throwable th, int i) {
        this(obj, (i & 2) != 0 ? null : cancelHandler, (i & 4) != 0 ? null : function1, null, (i & 16) != 0 ? null : th);
    }

    /**
     * Only the cancel handler and the cause can differ from the source: bit 2 keeps the old
     * handler and bit 16 keeps the old cause, while result, callback and idempotentResume are
     * always copied; for example, i = 2 with a new cause replaces only the cause.
     */
    public static CompletedContinuation copy$default(CompletedContinuation completedContinuation, CancelHandler cancelHandler, Throwable th, int i) {
        Object obj = completedContinuation.result;
        if ((i & 2) != 0) {
            cancelHandler = completedContinuation.cancelHandler;
        }
        Function1 function1 = completedContinuation.onCancellation;
        Object obj2 = completedContinuation.idempotentResume;
        if ((i & 16) != 0) {
            th = completedContinuation.cancelCause;
        }
        return new CompletedContinuation(obj, cancelHandler, function1, obj2, th);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CompletedContinuation)) {
            return false;
        }
        CompletedContinuation completedContinuation = (CompletedContinuation) obj;
        // Fields are compared in declaration order, and the first mismatch returns false.
        if (!Bytes.areEqual(this.result, completedContinuation.result)) {
            return false;
        }
        if (!Bytes.areEqual(this.cancelHandler, completedContinuation.cancelHandler)) {
            return false;
        }
        if (!Bytes.areEqual(this.onCancellation, completedContinuation.onCancellation)) {
            return false;
        }
        if (!Bytes.areEqual(this.idempotentResume, completedContinuation.idempotentResume)) {
            return false;
        }
        return Bytes.areEqual(this.cancelCause, completedContinuation.cancelCause);
    }

    @Override
    public final int hashCode() {
        Object obj = this.result;
        int i = 0;
        // A null field counts as 0, the running sum is multiplied by 31 before each later field is
        // added, and int overflow wraps; for example, with only result set and its hash h, the
        // result is h * 923521, which is h * 31^4.
        int hashCode = (obj == null ? 0 : obj.hashCode()) * 31;
        CancelHandler cancelHandler = this.cancelHandler;
        int hashCode2 = (hashCode + (cancelHandler == null ? 0 : cancelHandler.hashCode())) * 31;
        Function1 function1 = this.onCancellation;
        int hashCode3 = (hashCode2 + (function1 == null ? 0 : function1.hashCode())) * 31;
        Object obj2 = this.idempotentResume;
        int hashCode4 = (hashCode3 + (obj2 == null ? 0 : obj2.hashCode())) * 31;
        Throwable th = this.cancelCause;
        if (th != null) {
            i = th.hashCode();
        }
        return hashCode4 + i;
    }

    @Override
    public final String toString() {
        Object obj = this.result;
        CancelHandler cancelHandler = this.cancelHandler;
        Function1 function1 = this.onCancellation;
        return "CompletedContinuation(result=" + obj + ", cancelHandler=" + cancelHandler + ", onCancellation=" + function1 + ", idempotentResume=" + this.idempotentResume + ", cancelCause=" + this.cancelCause + ")";
    }

    public CompletedContinuation(Object obj, CancelHandler cancelHandler, Function1 function1, Object obj2, Throwable th) {
        this.result = obj;
        this.cancelHandler = cancelHandler;
        this.onCancellation = function1;
        this.idempotentResume = obj2;
        this.cancelCause = th;
    }
}
