/*
 * Function reference that forwards each window layout update to the receiver's
 * onWindowLayoutChanged and returns Unit. The receiver must be a WindowContextSession and the
 * value a WindowLayoutInfo, or the casts fail.
 */
package unnamed;

import androidx.window.extensions.layout.WindowLayoutInfo;

import kotlin.Unit;

public final class WindowLayoutConsumer extends FunctionReferenceBase implements Transformer {
   @Override
   public final Object transform(Object value) {
      WindowLayoutInfo info = (WindowLayoutInfo) value;
      ((WindowContextSession)this.receiver).onWindowLayoutChanged(info);
      return Unit.INSTANCE;
   }

   public WindowLayoutConsumer(int arity, Object receiver, Class owner, String name, String signature, int flags, int options) {
      super(arity, receiver, owner, name, signature, flags, options);
   }
}
