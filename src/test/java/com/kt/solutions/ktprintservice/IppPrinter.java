package com.kt.solutions.ktprintservice;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/** Debian's ippeveprinter on a free port, started through tools/ipp-printer.sh; closing stops it. */
public final class IppPrinter implements AutoCloseable {
    public final int port;
    /** Where the printer keeps the documents it gets. */
    public final File spool;
    private final Process process;

    public IppPrinter() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        spool = Files.createTempDirectory("ipp").toFile();
        process = new ProcessBuilder("tools/ipp-printer.sh", String.valueOf(port), spool.getPath(), "KT-" + port)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        close();
        throw new AssertionError("ippeveprinter did not start on port " + port);
    }

    @Override
    public void close() {
        process.destroy();
    }
}
