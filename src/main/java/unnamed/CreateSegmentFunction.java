/*
 * Two-argument function that builds a new ChannelSegment from a numeric id and a previous segment,
 * passing on the previous segment's cells; INSTANCE is a shared singleton for use where a
 * Function2 is expected.
 */
package unnamed;

import java.util.Objects;

import kotlin.jvm.functions.Function2;

public final class CreateSegmentFunction extends FunctionReferenceBase implements Function2 {
    public static final CreateSegmentFunction INSTANCE = new CreateSegmentFunction(ChannelSymbols.class,
            "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/coroutines/channels/ChannelSegment;");

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument may be any Number and is narrowed to long; anything else fails with
        // ClassCastException.
        long longValue = ((Number) obj).longValue();
        ChannelSegment channelSegment = (ChannelSegment) obj2;
        ChannelSegment channelSegment2 = ChannelSymbols.emptySegment;
        // requireNonNull throws NullPointerException when the previous segment's cells is null,
        // and the final argument is always 0.
        return new ChannelSegment(longValue, channelSegment, Objects.requireNonNull(channelSegment.cells), 0);
    }

    public CreateSegmentFunction(Class c, String s) {
        super(c, s);
    }
}
