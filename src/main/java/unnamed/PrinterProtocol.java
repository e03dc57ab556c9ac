/*
 * Lists the three printer protocols, each with the code string that identifies it when a printer's
 * settings are saved.
 */
package unnamed;

/**
 * What a printer speaks: ESC/POS raster for receipt printers, PDF documents sent over IPP, or the
 * virtual printer that only reads the PDF. code is the value stored in the printer JSON.
 */
public enum PrinterProtocol {
    ESC_POS("escpos"),
    PDF_DOCUMENT("ipp"),
    PDF_VIRTUAL("virtual");

    public final String code;

    PrinterProtocol(String code) {
        this.code = code;
    }
}
