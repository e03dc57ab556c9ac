/*
 * Lists the supported barcode formats, each carrying a fixed integer code.
 */
package unnamed;

public enum BarcodeFormat {

  EAN13(67),
  CODE39(69),
  CODE128(73);

  public final int code;

  BarcodeFormat(int code) {
    this.code = code;
  }

}
