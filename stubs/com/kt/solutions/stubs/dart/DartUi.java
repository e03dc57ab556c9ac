// Stand-in for the app's Dart UI (Flutter, not part of this project): it sends method calls on
// com.kt.solutions.ktprintservice/api through the engine's messenger with the standard codec, prints
// each reply or error, and listens on the event channel and prints every event.
package com.kt.solutions.stubs.dart;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.StatusException;

public final class DartUi {
    public static final String API = "com.kt.solutions.ktprintservice/api";
    public static final String EVENTS = "com.kt.solutions.ktprintservice/events";

    private final DartMessenger messenger;
    private final PrintStream out;
    private final StandardMethodCodec codec = StandardMethodCodec.INSTANCE;
    private final List<Object> events = new ArrayList<>();
    private int pending;
    private Object lastReply;
    private StatusException lastError;

    public DartUi(DartMessenger messenger, PrintStream out) {
        this.messenger = messenger;
        this.out = out;
    }

    /** Starts listening on the event channel; every event is printed as it arrives. */
    public void listen() {
        messenger.setDartMessageHandler(EVENTS, (message, reply) -> {
            // A null message, which closes the stream in Flutter's EventChannel, is simply skipped
            // here, and listening goes on.
            if (message == null) return;
            Object event;
            try {
                event = codec.decodeEnvelope(message);
            } catch (StatusException e) {
                // An error envelope is kept as a plain string in the event list, whereas Flutter's
                // EventChannel delivers it to the stream as a PlatformException.
                event = "error " + e.code + ": " + e.getMessage();
            }
            events.add(event);
            out.println("event " + toJson(event));
            reply.reply(null);
        });
        messenger.sendFromDart(EVENTS, codec.encodeMethodCall(new MethodCall("listen", null)), null);
    }

    /** Sends a call whose arguments are JSON text (blank for none); the reply is printed when it comes. */
    public void call(String method, String jsonArguments) throws JSONException {
        Object arguments = jsonArguments == null || jsonArguments.isBlank() ? null : fromJson(new JSONTokener(jsonArguments).nextValue());
        pending++;
        messenger.sendFromDart(API, codec.encodeMethodCall(new MethodCall(method, arguments)), reply -> {
            pending--;
            lastReply = null;
            lastError = null;
            // A null reply is only printed and leaves lastError null, whereas Flutter's
            // MethodChannel.invokeMethod throws MissingPluginException on it.
            if (reply == null) {
                out.println("reply " + method + " not implemented");
                return;
            }
            try {
                lastReply = codec.decodeEnvelope(reply);
                out.println("reply " + method + " " + toJson(lastReply));
            } catch (StatusException e) {
                lastError = e;
                out.println("error " + method + " " + e.code + ": " + e.getMessage());
            }
        });
    }

    /** Number of calls still waiting for their reply. */
    public int pending() {
        return pending;
    }

    public Object lastReply() {
        return lastReply;
    }

    public StatusException lastError() {
        return lastError;
    }

    public List<Object> events() {
        return events;
    }

    /** JSON values as the codec carries them: objects become maps, arrays lists, null null. */
    public static Object fromJson(Object json) throws JSONException {
        if (json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(fromJson(array.get(i)));
            return list;
        }
        return json;
    }

    public static String toJson(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return wrapped == null ? "null" : wrapped instanceof String ? JSONObject.quote((String) wrapped) : wrapped.toString();
    }
}
