/*
 * Wraps a successful value with its mode and parser, exposing the value as state.
 */
package unnamed;

public final class ParserSuccess extends PrintUtils {
   public final Object value;
   public final int mode;
   public final PrinterChannelHandler parser;

   @Override
   public final Object getState() {
      return this.value;
   }

   @Override
   public final PrintUtils withName(String name, Transformer message) {
      Object value = this.value;
      // A true transform result keeps this; false yields a ParserFailure with the same value,
      // parser and mode.
      return (Boolean)message.transform(value) ? (PrintUtils)this : (PrintUtils)(new ParserFailure(value, name, this.parser, this.mode));
   }

   public ParserSuccess(Object value, int mode, PrinterChannelHandler parser) {
      super();
      this.value = value;
      this.mode = mode;
      this.parser = parser;
   }
}
