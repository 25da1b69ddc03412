// Stand-in for Architectury API 13: custom payload networking between the single client and the server.
// Every payload is encoded to bytes with its codec and decoded again on the receiving side.
package dev.architectury.networking;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.mojang.brigadier.Message;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import standin.HostOutput;

public final class NetworkManager {
    public enum Side { S2C, C2S }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public interface PacketContext {
        class_1657 getPlayer();

        void queue(Runnable runnable);
    }

    private record Registration<T>(class_9139<? super class_9129, T> codec, NetworkReceiver<T> receiver) {}

    private static final Map<Side, Map<class_8710.class_9154<?>, Registration<?>>> TYPES = new EnumMap<>(Side.class);
    private static class_3222 connected;
    private static boolean printPackets;
    private static int delivered;

    static {
        TYPES.put(Side.S2C, new HashMap<>());
        TYPES.put(Side.C2S, new HashMap<>());
    }

    private NetworkManager() {}

    public static <T extends class_8710> void registerReceiver(Side side, class_8710.class_9154<T> type,
                                                               class_9139<? super class_9129, T> codec,
                                                               NetworkReceiver<T> receiver) {
        add(side, type, new Registration<>(codec, receiver));
    }

    public static <T extends class_8710> void registerS2CPayloadType(class_8710.class_9154<T> type,
                                                                    class_9139<? super class_9129, T> codec) {
        add(Side.S2C, type, new Registration<>(codec, null));
    }

    private static void add(Side side, class_8710.class_9154<?> type, Registration<?> registration) {
        if (TYPES.get(side).putIfAbsent(type, registration) != null) {
            throw new IllegalArgumentException("Packet type " + type + " is already registered for " + side);
        }
    }

    /**
     * Architectury writes the payload to the player's connection. This stub encodes and decodes it
     * at once, even when no one is connected, so codec errors show here. If the player is the
     * connected one, it then calls the client receiver on the calling thread before returning. Any
     * other player gets nothing.
     */
    public static <T extends class_8710> void sendToPlayer(class_3222 player, T payload) {
        Registration<T> registration = registration(Side.S2C, payload);
        T received = roundTrip(registration, payload);
        if (connected == null || player != connected) return;
        if (printPackets) HostOutput.print("packet", describe(payload, received));
        delivered++;
        if (registration.receiver() != null) registration.receiver().receive(received, CLIENT_CONTEXT);
    }

    /**
     * The server receiver likewise runs inside this call, not after network delivery. Its context
     * player is always the connected player.
     */
    public static <T extends class_8710> void sendToServer(T payload) {
        Registration<T> registration = registration(Side.C2S, payload);
        if (connected == null) throw new IllegalStateException("Cannot send packets when not in game");
        T received = roundTrip(registration, payload);
        delivered++;
        if (registration.receiver() != null) registration.receiver().receive(received, SERVER_CONTEXT);
    }

    /** The player joins the server (through the single client, if there is one). */
    public static void standinConnect(class_3222 serverPlayer) {
        connected = serverPlayer;
    }

    public static void standinDisconnect() {
        connected = null;
    }

    /** `packets on|off`: print each payload the player receives, with its id and field values. */
    public static void standinPrintPackets(boolean on) {
        printPackets = on;
    }

    /** How many payloads were delivered so far (the launcher drains task queues until this stops changing). */
    public static int standinDelivered() {
        return delivered;
    }

    private static final PacketContext CLIENT_CONTEXT = new PacketContext() {
        public class_1657 getPlayer() { return class_310.method_1551().field_1724; }
        public void queue(Runnable runnable) { class_310.method_1551().execute(runnable); }
    };

    private static final PacketContext SERVER_CONTEXT = new PacketContext() {
        public class_1657 getPlayer() { return connected; }
        public void queue(Runnable runnable) { connected.field_13995.execute(runnable); }
    };

    @SuppressWarnings("unchecked")
    private static <T extends class_8710> Registration<T> registration(Side side, T payload) {
        Registration<T> registration = (Registration<T>) TYPES.get(side).get(payload.method_56479());
        if (registration == null) {
            throw new IllegalArgumentException("Payload " + payload.method_56479() + " is not registered for " + side);
        }
        return registration;
    }

    private static <T> T roundTrip(Registration<T> registration, T payload) {
        class_9129 out = new class_9129(Unpooled.buffer());
        registration.codec().encode(out, payload);
        byte[] bytes = ByteBufUtil.getBytes(out);
        class_9129 in = new class_9129(Unpooled.wrappedBuffer(bytes));
        T decoded = registration.codec().decode(in);
        if (in.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload + " was larger than its codec read ("
                + in.readableBytes() + " of " + bytes.length + " bytes left)");
        }
        return decoded;
    }

    private static String describe(class_8710 sent, Object payload) {
        List<String> fields = new ArrayList<>();
        try {
            if (payload instanceof Record) {
                for (RecordComponent component : payload.getClass().getRecordComponents()) {
                    fields.add(component.getName() + "=" + show(component.getAccessor().invoke(payload)));
                }
            } else {
                for (Class<?> c = payload.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers())) continue;
                        field.setAccessible(true);
                        fields.add(field.getName() + "=" + show(field.get(payload)));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            fields.add("<" + e + ">");
        }
        return sent.method_56479().comp_2242() + " " + String.join(", ", fields);
    }

    private static String show(Object value) {
        return value instanceof Message message ? '"' + message.getString() + '"' : String.valueOf(value);
    }
}
