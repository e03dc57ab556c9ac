/*
 * Immutable print job settings: file, target printer, copy count, color, duplex, media size in
 * mils, resolution and job name. The mask constructor lets callers take defaults for any setting
 * except file and printer. withFile swaps only the file. equals and hashCode cover all nine fields
 * in declaration order.
 */
package unnamed;

import java.io.File;

/** Everything needed to print one document. */
public final class PrintRequest {

  public final File file;

  public final PrinterConfig printer;

  public final int copies;

  public final boolean color;

  public final DuplexMode duplex;

  public final int mediaWidthMils;

  public final int mediaHeightMils;

  public final int resolutionDpi;

  public final String jobName;

  // Fills the parameters whose bit is set in the mask with their defaults.
  public PrintRequest(
      File file,
      PrinterConfig printer,
      int copies,
      boolean color,
      DuplexMode duplex,
      int mediaWidthMils,
      int mediaHeightMils,
      int resolutionDpi,
      String jobName,
      int mask) {
    // Bits 4 through 256 each default one argument, in parameter order. Bits 1 and 2 have no
    // effect, so file and printer are always taken as passed. For example, mask 260 (4 | 256) sets
    // copies to 1 and the default job name, while the other arguments stay as given.
    this(
        file,
        printer,
        (mask & 4) != 0 ? 1 : copies,
        (mask & 8) != 0 ? false : color,
        (mask & 16) != 0 ? DuplexMode.NONE : duplex,
        (mask & 32) != 0 ? 0 : mediaWidthMils,
        (mask & 64) != 0 ? 0 : mediaHeightMils,
        (mask & 128) != 0 ? 0 : resolutionDpi,
        (mask & 256) != 0 ? "KT Print Service" : jobName);
  }

  public static PrintRequest withFile(PrintRequest request, File file) {
    // Every setting except the file is copied, so the result equals the request whenever the two
    // files are equal.
    PrinterConfig printer = request.printer;
    int copies = request.copies;
    boolean color = request.color;
    DuplexMode duplex = request.duplex;
    int mediaWidthMils = request.mediaWidthMils;
    int mediaHeightMils = request.mediaHeightMils;
    int resolutionDpi = request.resolutionDpi;
    String jobName = request.jobName;
    return new PrintRequest(
        file, printer, copies, color, duplex, mediaWidthMils, mediaHeightMils, resolutionDpi, jobName);
  }

  @Override
  public final boolean equals(Object obj) {
    final PrintRequest other;
    if (this != obj) {
      if (!(obj instanceof PrintRequest)) {
        return false;
      }

      other = (PrintRequest) obj;
      // File, printer and job name are compared null-safely through Intrinsics.areEqual, duplex by
      // enum identity and the rest as primitives. Any mismatch returns false at once.
      if (!Intrinsics.areEqual(this.file, other.file)) {
        return false;
      }

      if (!Intrinsics.areEqual(this.printer, other.printer)) {
        return false;
      }

      if (this.copies != other.copies) {
        return false;
      }

      if (this.color != other.color) {
        return false;
      }

      if (this.duplex != other.duplex) {
        return false;
      }

      if (this.mediaWidthMils != other.mediaWidthMils) {
        return false;
      }

      if (this.mediaHeightMils != other.mediaHeightMils) {
        return false;
      }

      if (this.resolutionDpi != other.resolutionDpi) {
        return false;
      }

      if (!Intrinsics.areEqual(this.jobName, other.jobName)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public final int hashCode() {
    // Fields are folded in equals order with a multiplier of 31, keeping hashes consistent with
    // equality.
    int hash = this.file.hashCode() * 31;
    hash = (this.printer.hashCode() + hash) * 31;
    hash = HashCodes.addInt(this.copies, hash, 31);
    hash = (Boolean.hashCode(this.color) + hash) * 31;
    hash = (this.duplex.hashCode() + hash) * 31;
    hash = HashCodes.addInt(this.mediaWidthMils, hash, 31);
    hash = HashCodes.addInt(this.mediaHeightMils, hash, 31);
    hash = HashCodes.addInt(this.resolutionDpi, hash, 31);
    return this.jobName.hashCode() + hash;
  }

  @Override
  public final String toString() {
    return "PrintRequest(file="
        + this.file
        + ", printer="
        + this.printer
        + ", copies="
        + this.copies
        + ", color="
        + this.color
        + ", duplex="
        + this.duplex
        + ", mediaWidthMils="
        + this.mediaWidthMils
        + ", mediaHeightMils="
        + this.mediaHeightMils
        + ", resolutionDpi="
        + this.resolutionDpi
        + ", jobName="
        + this.jobName
        + ")";
  }

  public PrintRequest(
      File file,
      PrinterConfig printer,
      int copies,
      boolean color,
      DuplexMode duplex,
      int mediaWidthMils,
      int mediaHeightMils,
      int resolutionDpi,
      String jobName) {
    // Stores every argument as given; the mask constructor delegates here after substituting its
    // defaults.
    super();
    this.file = file;
    this.printer = printer;
    this.copies = copies;
    this.color = color;
    this.duplex = duplex;
    this.mediaWidthMils = mediaWidthMils;
    this.mediaHeightMils = mediaHeightMils;
    this.resolutionDpi = resolutionDpi;
    this.jobName = jobName;
  }
}
