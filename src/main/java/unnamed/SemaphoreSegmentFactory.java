/*
 * Function reference that builds semaphore segments. It is exposed as the shared CREATE_SEGMENT
 * instance, whose owner and signature describe the referenced createSegment function.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class SemaphoreSegmentFactory extends FunctionReferenceBase implements Function2 {
   public static final SemaphoreSegmentFactory CREATE_SEGMENT = new SemaphoreSegmentFactory(SemaphoreSegments.class, "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;");

   @Override
   public final Object invoke(Object id, Object previous) {
      // The id arrives boxed and is unboxed through Number. The new segment links to the previous
      // one and gets 0 as its third argument.
      long longValue = ((Number) id).longValue();
      SemaphoreSegment prev = (SemaphoreSegment) previous;
      int segmentSize = SemaphoreSegments.SEGMENT_SIZE;
      return new SemaphoreSegment(longValue, prev, 0);
   }

   public SemaphoreSegmentFactory(Class owner, String signature) {
      super(owner, signature);
   }
}
