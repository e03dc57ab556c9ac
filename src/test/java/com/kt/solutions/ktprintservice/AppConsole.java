/*
 * Starts the app under Robolectric and feeds it console lines, running the main looper until
 * replies come back. run builds MainActivity, attaches a DartUi to the engine's messenger and
 * passes each line to execute. execute handles wait and grant itself, hands a registered first
 * word to its Command, and sends anything else as a channel call. awaitReplies is the shared wait
 * loop: it idles the looper and moves its clock in small real-time steps until DartUi reports no
 * pending calls or the timeout passes.
 */
package com.kt.solutions.ktprintservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.kt.solutions.stubs.dart.DartUi;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric (KtApplication, then MainActivity with its Flutter
 * engine and PrintBridge) and drives it with the stand-in Dart UI. Reads commands, one per line,
 * from the file named by -Dconsole.input (or standard input):
 * <pre>
 *   METHOD [JSON arguments]   a method call on the api channel; its reply or error is printed
 *   METHOD [JSON arguments] & the same, without waiting for the reply (it is printed when it comes)
 *   wait MS                   lets MS milliseconds pass: app time moves with real time, so background work goes on
 *   grant PERMISSION...       grants Android runtime permissions (e.g. android.permission.BLUETOOTH_CONNECT)
 *   # ...                     a comment
 * </pre>
 * Events from the event channel are printed as they arrive. Not a test: run through main.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConsole {
    /**
     * The longest time awaitReplies waits for pending calls, in real milliseconds: 120000 is two
     * minutes.
     */
    static final long REPLY_TIMEOUT_MS = 120_000;

    /** A group of console commands, named by the first word of its lines. */
    interface Command {
        /**
         * arguments is the rest of the line after the first word, unparsed.
         */
        void run(String arguments, PrintStream out) throws Exception;
    }

    /** Command groups beyond method calls; each class registers its first word here. */
    static final Map<String, Command> COMMANDS = new HashMap<>();
    static { COMMANDS.put("transport", new TransportCommands()); }
    static { COMMANDS.put("escpos", new EscPosCommands()); }
    static { COMMANDS.put("device", new DeviceCommands()); }
    static { COMMANDS.put("service", new ServiceCommands()); }

    public static void main(String[] args) {
        // A file path given as the first argument overrides console.input before run reads it.
        if (args.length > 0) System.setProperty("console.input", args[0]);
        // Running through JUnitCore lets RobolectricTestRunner set up the Android environment that
        // run needs.
        Result result = new JUnitCore().run(AppConsole.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit code is 0 only when run finished without a failure, and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // "-", the default, means standard input.
        String input = System.getProperty("console.input", "-");
        PrintStream out = System.out;
        // setup takes the activity through create, start and resume, so the engine exists before
        // the DartUi is attached.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartUi ui = new DartUi(activity.getFlutterEngine().dartExecutor.binaryMessenger, out);
        // Listening starts before the first line is read, so events caused by that line are not
        // missed.
        ui.listen();
        try (BufferedReader reader = new BufferedReader("-".equals(input) ? new InputStreamReader(System.in) : new FileReader(input))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                // Blank lines and # comments are skipped without being echoed.
                if (line.isEmpty() || line.startsWith("#")) continue;
                // Each command is echoed with "> " so its output can be matched to it.
                out.println("> " + line);
                execute(line, ui);
                out.flush();
            }
        }
        // Calls sent with & may still be pending when input ends; this waits for them before run
        // returns.
        awaitReplies(ui);
    }

    /** Runs one command line. */
    static void execute(String line, DartUi ui) throws Exception {
        // Limit 2 splits off only the first word, so JSON arguments with spaces stay whole: print
        // {"a": 1} gives print and {"a": 1}.
        String[] parts = line.split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "wait":
                // As while a reply is awaited, so work on other threads (IO checks) ends and posts back.
                for (long waited = 0, ms = Long.parseLong(rest.trim()); waited < ms; waited += 5) {
                    // Each pass sleeps 5 ms of real time, then moves the looper clock by that
                    // step, or by only what is left on the last pass: wait 12 gives steps of 5, 5
                    // and 2 ms. A word after wait that is not a number throws
                    // NumberFormatException.
                    Thread.sleep(5);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(5, ms - waited)));
                }
                // A final idle runs whatever background work posted to the main thread during the
                // last step.
                idle();
                break;
            case "grant":
                // Permission names are split on whitespace, and the grant applies to later checks
                // at once, with no dialog.
                shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(rest.trim().split("\\s+"));
                break;
            default:
                // A registered first word goes to its Command with the raw rest of the line, and
                // the command's output goes straight to standard output.
                Command command = COMMANDS.get(parts[0]);
                if (command != null) {
                    command.run(rest, System.out);
                    // Idling runs the work the command posted to the main thread before the next
                    // line is read.
                    idle();
                } else if (rest.endsWith("&")) {
                    // A call that waits for the user (a permission dialog): its reply is printed when it comes.
                    ui.call(parts[0], rest.substring(0, rest.length() - 1));
                    // Only the last character was cut off, so spaces before & stay in the
                    // arguments. Only the main looper's queue runs here; the reply is printed
                    // later, during another wait or after input ends.
                    idle();
                } else {
                    ui.call(parts[0], rest);
                    // Blocks the next line until ui.pending() reaches 0 or the timeout passes.
                    awaitReplies(ui);
                }
        }
    }

    /** Runs the main looper, and lets background work finish, until every call has its reply. */
    public static void awaitReplies(DartUi ui) throws InterruptedException {
        // The deadline uses wall-clock time, so looper time moved by idleFor does not count toward
        // it.
        long deadline = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
        // The do-while idles once even when nothing is pending, so replies already posted are
        // delivered.
        do {
            idle();
            if (ui.pending() > 0) {
                // App time moves with real time while a reply is awaited, so delays on the main thread end.
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            }
        } while (ui.pending() > 0 && System.currentTimeMillis() < deadline);
        // After a timeout the console goes on to the next line, and calls still open may print
        // their replies later.
        if (ui.pending() > 0) System.out.println("no reply within " + REPLY_TIMEOUT_MS + " ms");
    }

    static void idle() {
        // idle runs only the tasks due at the current looper time and never moves the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
