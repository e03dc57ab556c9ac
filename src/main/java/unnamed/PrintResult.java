/*
 * Outcome of a print attempt: final status, message and page count. Equality compares all three,
 * the status by enum identity and the message with String.equals. hashCode combines them in the
 * same order, state first, with a multiplier of 31, so equal results hash equally.
 */
package unnamed;

public final class PrintResult {
   public final JobStatus state;
   public final String message;
   public final int pages;

   @Override
   public final boolean equals(Object obj) {
      if (this != obj) {
         if (obj instanceof PrintResult) {
            PrintResult other = (PrintResult) obj;
            if (this.state == other.state && this.message.equals(other.message) && this.pages == other.pages) {
               return true;
            }
         }
         return false;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      return (this.state.hashCode() * 31 + this.message.hashCode()) * 31 + Integer.hashCode(this.pages);
   }

   @Override
   public final String toString() {
      return "PrintResult(state=" + this.state + ", message=" + this.message + ", pages=" + this.pages + ')';
   }

   public PrintResult(JobStatus state, String message, int pages) {
      super();
      this.state = state;
      this.message = message;
      this.pages = pages;
   }
}
