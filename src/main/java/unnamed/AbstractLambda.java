/*
 * Base for two-argument lambdas that run as continuations on top of Continuation2, with a fixed
 * arity of 2 and a readable text form.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class AbstractLambda extends Continuation2 implements ArityFunction {
   private final int arity = 2;

   public AbstractLambda(Continuation completion) {
      super(completion);
   }

   @Override
   public int getArity() {
      return this.arity;
   }

   @Override
   public String toString() {
      // When a completion is attached, the inherited text is used. Otherwise the first generic
      // interface is printed, with the 21-character "kotlin.jvm.functions." prefix removed.
      if (this.getCompletion() != null) {
         return super.toString();
      } else {
         Reflection.factory.getClass();
         String rendered = this.getClass().getGenericInterfaces()[0].toString();
         rendered = rendered.startsWith("kotlin.jvm.functions.") ? rendered.substring(21) : rendered;
         return rendered;
      }
   }
}
