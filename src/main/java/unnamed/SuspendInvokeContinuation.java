/*
 * Continuation that re-enters PrintBridge.probeIpp when resumed, passing itself as the
 * continuation argument.
 */
package unnamed;

import org.json.JSONException;

public final class SuspendInvokeContinuation extends Continuation2 {
   public Object result;
   public int label;
   public final PrintBridge owner;

   public SuspendInvokeContinuation(PrintBridge owner, Continuation2 completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) throws JSONException {
      this.result = result;
      // The resumed value is stored and the sign bit of label is set before re-entry. Whatever
      // probeIpp returns is passed back unchanged.
      this.label |= Integer.MIN_VALUE;
      return this.owner.probeIpp(null, this);
   }
}
