// Stand-in for a raw TCP ESC/POS network receipt printer (the kind listening on port 9100).
package com.kt.solutions.stubs.printer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class EscPosPrinterStub implements AutoCloseable {

    public enum State { READY, COVER_OPEN, OUT_OF_PAPER, ERROR }

    private static final int DLE = 0x10, EOT = 0x04, ESC = 0x1B, GS = 0x1D;

    private final ServerSocket server;
    private final Thread acceptThread;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final AtomicInteger connections = new AtomicInteger();
    private volatile State state = State.READY;
    private volatile boolean answersStatus = true;
    private volatile boolean closed;
    private volatile Consumer<byte[]> chunkListener; // used by main() only

    /** Starts listening on 127.0.0.1:port (0 = any free port). */
    public EscPosPrinterStub(int port) throws IOException {
        // Bound to the loopback address only, so unlike a network printer it cannot be reached
        // from another host.
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(this::acceptLoop, "escpos-stub-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int port() { return server.getLocalPort(); }

    public State state() { return state; }

    public void setState(State s) { state = s; }

    public void setAnswersStatus(boolean answers) { answersStatus = answers; }

    public int connections() { return connections.get(); }

    public byte[] received() {
        synchronized (received) { return received.toByteArray(); }
    }

    public void clearReceived() {
        synchronized (received) { received.reset(); }
    }

    @Override
    public void close() {
        closed = true;
        try { server.close(); } catch (IOException ignored) { }
        for (Socket s : clients) {
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    private void acceptLoop() {
        while (!closed) {
            Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                return; // server closed
            }
            connections.incrementAndGet();
            clients.add(s);
            Thread t = new Thread(() -> serve(s), "escpos-stub-conn-" + connections.get());
            t.setDaemon(true);
            t.start();
        }
    }

    private void serve(Socket s) {
        int matched = 0; // how much of DLE EOT has been seen so far (may span reads)
        try (s; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                byte[] chunk = Arrays.copyOf(buf, n);
                // Data is accepted and stored in every state, including COVER_OPEN and
                // OUT_OF_PAPER. A real printer in those states goes offline and holds the job
                // instead.
                synchronized (received) { received.write(chunk, 0, n); }
                Consumer<byte[]> l = chunkListener;
                if (l != null) l.accept(chunk);
                for (int i = 0; i < n; i++) {
                    int b = buf[i] & 0xFF;
                    // Only DLE EOT n is answered. Other status requests, such as GS r or Automatic
                    // Status Back enabled by GS a, get no reply here, unlike a real ESC/POS
                    // printer.
                    if (matched == 2 && b >= 1 && b <= 4) {
                        matched = 0;
                        if (answersStatus) { out.write(statusByte(b)); out.flush(); }
                    } else if (b == DLE) {
                        matched = 1;
                    } else {
                        matched = (matched == 1 && b == EOT) ? 2 : 0;
                    }
                }
            }
        } catch (IOException ignored) {
            // connection dropped or stub closed
        } finally {
            clients.remove(s);
        }
    }

    /** Real-time status byte for DLE EOT n (Epson layout: bits 1 and 4 fixed to 1). */
    int statusByte(int n) {
        State st = state;
        int v = 0x12;
        switch (n) {
            // For n = 1 only the offline bit is ever set. The drawer kick-out connector bit that a
            // real printer reports is always 0 here.
            case 1: if (st != State.READY) v |= 0x08; break;               // offline
            case 2:
                if (st == State.COVER_OPEN) v |= 0x04;                      // cover open
                if (st == State.OUT_OF_PAPER) v |= 0x20;                    // stopped by paper end
                if (st == State.ERROR) v |= 0x40;                           // error occurred
                break;
            // ERROR shows only as an auto-recoverable error. The cutter error and unrecoverable
            // error bits of a real printer are never set.
            case 3: if (st == State.ERROR) v |= 0x40; break;                // auto-recoverable error
            case 4: if (st == State.OUT_OF_PAPER) v |= 0x60; break;         // paper end sensor
            default: break;
        }
        return v;
    }

    /** Walks the received byte stream and counts recognised ESC/POS commands. */
    public String summary() {
        return summary(received());
    }

    /** Counts the recognised ESC/POS commands in [d]. */
    public static String summary(byte[] d) {
        int init = 0, cut = 0, feed = 0, status = 0, other = 0;
        List<String> images = new ArrayList<>();
        int i = 0;
        while (i < d.length) {
            int b = d[i] & 0xFF;
            int left = d.length - i;
            int b1 = left > 1 ? d[i + 1] & 0xFF : -1;
            int b2 = left > 2 ? d[i + 2] & 0xFF : -1;
            if (b == ESC && b1 == 0x40) {                                   // ESC @
                init++; i += 2;
            } else if (b == ESC && b1 == 0x64 && left >= 3) {               // ESC d n
                feed++; i += 3;
            } else if (b == DLE && b1 == EOT && b2 >= 1 && b2 <= 4) {       // DLE EOT n
                status++; i += 3;
            } else if (b == GS && b1 == 0x56 && (b2 == 0 || b2 == 1 || b2 == 48 || b2 == 49)) {
                cut++; i += 3;                                              // GS V m
            } else if (b == GS && b1 == 0x56 && (b2 == 65 || b2 == 66) && left >= 4) {
                cut++; i += 4;                                              // GS V m n
            } else if (b == GS && b1 == 0x76 && b2 == 0x30 && left >= 8) { // GS v 0 m xL xH yL yH
                int x = (d[i + 4] & 0xFF) | (d[i + 5] & 0xFF) << 8;
                int y = (d[i + 6] & 0xFF) | (d[i + 7] & 0xFF) << 8;
                long total = 8L + (long) x * y;
                if (total <= left) {
                    images.add(x + "x" + y);
                    i += (int) total;
                } else {
                    other++; i++;                                           // truncated image
                }
            } else {
                other++; i++;
            }
        }
        return "total " + d.length + " bytes, ESC @ init: " + init
                + ", GS v 0 raster: " + images.size() + (images.isEmpty() ? "" : " " + images)
                + ", GS V cut: " + cut + ", ESC d feed: " + feed
                + ", DLE EOT: " + status + ", other bytes: " + other;
    }

    /** Usage: EscPosPrinterStub [port] [state] [outFile]; stdin: state X | dump | quit. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        EscPosPrinterStub stub = new EscPosPrinterStub(port);
        if (args.length > 1) stub.setState(State.valueOf(args[1].toUpperCase()));
        FileOutputStream file = args.length > 2 ? new FileOutputStream(args[2], true) : null;
        stub.chunkListener = chunk -> {
            if (file != null) {
                synchronized (file) {
                    try { file.write(chunk); file.flush(); } catch (IOException e) { System.err.println(e); }
                }
            } else {
                StringBuilder hex = new StringBuilder();
                for (int k = 0; k < Math.min(chunk.length, 32); k++) hex.append(String.format("%02x ", chunk[k]));
                System.out.println("chunk " + chunk.length + " bytes: " + hex.toString().trim()
                        + (chunk.length > 32 ? " ..." : ""));
            }
        };
        System.out.println("listening on 127.0.0.1:" + stub.port());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] p = line.trim().split("\\s+");
            if (p[0].equals("quit")) {
                stub.close();
                if (file != null) file.close();
                return;
            } else if (p[0].equals("dump")) {
                System.out.println(stub.summary());
            } else if (p[0].equals("state") && p.length == 2) {
                try {
                    stub.setState(State.valueOf(p[1].toUpperCase()));
                    System.out.println("state " + stub.state());
                } catch (IllegalArgumentException e) {
                    System.out.println("unknown state " + p[1]);
                }
            } else if (!p[0].isEmpty()) {
                System.out.println("commands: state READY|COVER_OPEN|OUT_OF_PAPER|ERROR, dump, quit");
            }
        }
        stub.acceptThread.join(); // stdin closed: keep serving until killed
    }
}
