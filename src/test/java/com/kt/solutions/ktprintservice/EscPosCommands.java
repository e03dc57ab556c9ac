package com.kt.solutions.ktprintservice;

import com.kt.solutions.stubs.printer.EscPosPrinterStub;

import java.io.PrintStream;

/**
 * Console commands for a raw TCP receipt printer (the stand-in) inside the console's process:
 * <pre>
 *   escpos start PORT [STATE]   listens on 127.0.0.1:PORT (STATE: READY, COVER_OPEN, OUT_OF_PAPER, ERROR)
 *   escpos state STATE          changes what it answers to DLE EOT
 *   escpos dump                 what it received: commands, raster sizes, black dots; then forgets it
 * </pre>
 */
public class EscPosCommands implements AppConsole.Command {
    private EscPosPrinterStub printer;

    @Override
    public void run(String arguments, PrintStream out) throws Exception {
        String[] a = arguments.trim().split("\\s+");
        switch (a[0]) {
            case "start":
                if (printer != null) printer.close();
                printer = new EscPosPrinterStub(Integer.parseInt(a[1]));
                if (a.length > 2) printer.setState(EscPosPrinterStub.State.valueOf(a[2].toUpperCase()));
                out.println("escpos printer on 127.0.0.1:" + printer.port());
                break;
            case "state":
                printer.setState(EscPosPrinterStub.State.valueOf(a[1].toUpperCase()));
                break;
            case "dump":
                // it reads on its own threads: wait until nothing more arrives
                for (int size = -1; size != printer.received().length; Thread.sleep(100)) size = printer.received().length;
                out.println("escpos received " + printer.summary() + ", black dots in rasters: " + blackDots(printer.received()));
                printer.clearReceived();
                break;
            default:
                throw new IllegalArgumentException("escpos start PORT [STATE] | state STATE | dump");
        }
    }

    /** The set bits of every GS v 0 raster image in [data]. */
    public static int blackDots(byte[] data) {
        int dots = 0;
        for (int i = 0; i + 8 <= data.length; i++) {
            if (data[i] != 0x1D || data[i + 1] != 0x76 || data[i + 2] != 0x30) continue;
            int size = ((data[i + 4] & 0xFF) | (data[i + 5] & 0xFF) << 8) * ((data[i + 6] & 0xFF) | (data[i + 7] & 0xFF) << 8);
            for (int k = i + 8; k < Math.min(i + 8 + size, data.length); k++) dots += Integer.bitCount(data[k] & 0xFF);
            i += 7 + size;
        }
        return dots;
    }
}
