// The example host's game client, for the client modes: a stand-in Minecraft client (no window, nothing
// drawn) that the loader's client entry runs in, connected in-process to the host's server as one of its
// players, or to none (local). Its console verbs: connect, disconnect, client commands ("/..." lines the
// client knows), and the screen verbs (screen, screen type LABEL = VALUE, screen cycle LABEL,
// screen press BUTTON, screen mods). The loader's part is the three abstract methods. Not part of the mod.
package example;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.core.RegistryAccess;
import io.netty.buffer.Unpooled;
import net.minecraft.server.level.ServerPlayer;

public abstract class ClientHost {
    /** The game's own texts that the client screens show. */
    private static final Map<String, String> GAME_TEXTS = Map.of("gui.cancel", "Cancel", "gui.done", "Done",
            "options.on", "ON", "options.off", "OFF");
    final Minecraft minecraft = new Minecraft();
    private final Host host;
    /** The server player this client plays as; null while not connected. */
    ServerPlayer connected;
    /** Payloads in flight, both ways: the loader's senders queue their delivery here. */
    final Queue<Runnable> network = new ArrayDeque<>();
    private Screen shown;

    /** A payload as it crosses the wire: encoded with its codec and decoded on the other side. */
    @SuppressWarnings("unchecked")
    static CustomPacketPayload wire(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, CustomPacketPayload p) {
        var typed = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codec;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.DEFAULT);
        typed.encode(buf, p);
        return typed.decode(buf);
    }

    /** Starts the client with the language files of the mod at the root (assets/NAMESPACE/lang/en_us.json). */
    protected ClientHost(Host host, Path modRoot) {
        this.host = host;
        Map<String, String> texts = new HashMap<>(GAME_TEXTS);
        try (Stream<Path> namespaces = Files.list(modRoot.resolve("assets"))) {
            for (Path ns : namespaces.toList()) {
                Path file = ns.resolve("lang/en_us.json");
                if (!Files.exists(file)) continue;
                try (Reader in = Files.newBufferedReader(file)) {
                    texts.putAll(new Gson().<Map<String, String>>fromJson(in, new TypeToken<Map<String, String>>() {}.getType()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Language.inject(new Language(texts));
    }

    // --- the loader's part ---

    /** The payload types the server accepts from this client. */
    protected abstract Collection<CustomPacketPayload.Type<?>> channels();

    /** Runs a client command (without the slash); false when the client has no such command. */
    protected abstract boolean command(String command);

    /** The config screen that the loader's mod list opens for the mod, over the mod list. */
    protected abstract Screen configScreen(Screen modList);

    // --- the console ---

    /** Runs a console line if it is the client's; false otherwise. */
    boolean run(String line, String[] w) {
        if (line.startsWith("/")) return command(line.substring(1));
        switch (w[0]) {
            case "connect" -> {
                connected = host.player;
                minecraft.setConnection(new ClientPacketListener(channels()));
                host.out.add("client: connected as " + connected.getScoreboardName());
            }
            case "disconnect" -> {
                connected = null;
                minecraft.setConnection(null);
                host.out.add("client: not connected");
            }
            case "screen" -> {
                String[] parts = line.trim().split("\\s+", 3);
                screen(parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A client frame: scheduled tasks run, payloads in flight arrive; a change of screen is printed. */
    void frame() {
        minecraft.tick();
        for (Runnable delivery; (delivery = network.poll()) != null; ) delivery.run();
        Screen now = minecraft.gui.screen();
        if (now != shown) host.out.add("client: screen " + (now == null ? "closed" : now.getTitle().getString()));
        shown = now;
    }

    private void screen(String verb, String rest) {
        Screen screen = minecraft.gui.screen();
        if (verb.equals("mods")) {
            minecraft.gui.setScreen(new Screen(Component.literal("Mods")) {});
            minecraft.gui.setScreen(configScreen(minecraft.gui.screen()));
            return;
        }
        if (screen == null) throw new IllegalStateException("no screen is open");
        switch (verb) {
            case "" -> print(screen);
            case "type" -> {
                String[] kv = rest.split("\\s*=\\s*", 2);
                if (!(setting(screen, kv[0]) instanceof EditBox box)) throw new IllegalArgumentException("no field " + kv[0]);
                box.setValue(kv.length > 1 ? kv[1] : "");
            }
            case "cycle" -> {
                if (!(setting(screen, rest) instanceof CycleButton<?> button)) throw new IllegalArgumentException("no switch " + rest);
                button.onPress();
            }
            case "press" -> {
                for (GuiEventListener child : screen.children()) {
                    if (child instanceof Button b && b.getMessage().getString().equalsIgnoreCase(rest)) {
                        b.onPress();
                        return;
                    }
                }
                throw new IllegalArgumentException("no button " + rest);
            }
            default -> throw new IllegalArgumentException("screen verbs: (print), type, cycle, press, mods");
        }
    }

    /** The screen top to bottom: its texts, the rows of its list, the footer buttons. */
    private void print(Screen screen) {
        List<String> texts = new ArrayList<>(), rows = new ArrayList<>();
        String footer = "";
        for (GuiEventListener child : screen.children()) {
            switch (child) {
                case ContainerObjectSelectionList<?> list -> rows(list).forEach((label, widget) -> rows.add("client:   "
                        + (widget == null ? "-- " + label + " --" : label + ": " + value(widget))));
                case Button b -> footer += " [" + b.getMessage().getString() + "]" + (b.active ? "" : " (inactive)");
                case AbstractWidget text when !text.getMessage().getString().isEmpty() -> texts.add("client: " + text.getMessage().getString());
                default -> { }
            }
        }
        host.out.addAll(texts);
        host.out.addAll(rows);
        host.out.add("client:" + footer);
    }

    private static String value(AbstractWidget widget) {
        if (widget instanceof EditBox box) return "\"" + box.getValue() + "\"" + (box.getTextColor() == 0xFFFF5555 ? " (red)" : "");
        return widget.getMessage().getString();
    }

    private AbstractWidget setting(Screen screen, String label) {
        for (GuiEventListener child : screen.children()) {
            if (child instanceof ContainerObjectSelectionList<?> list) {
                for (Map.Entry<String, AbstractWidget> row : rows(list).entrySet())
                    if (row.getValue() != null && row.getKey().equalsIgnoreCase(label)) return row.getValue();
            }
        }
        return null;
    }

    /** The list's rows as drawn: a label with its control, or a heading (no control). */
    private static Map<String, AbstractWidget> rows(ContainerObjectSelectionList<?> list) {
        Map<String, AbstractWidget> rows = new LinkedHashMap<>();
        for (ContainerObjectSelectionList.Entry<?> entry : list.children()) {
            List<String> drawn = new ArrayList<>();
            entry.extractContent(new GuiGraphicsExtractor() {
                @Override public void text(Font font, String text, int x, int y, int color) { drawn.add(text); }
                @Override public void centeredText(Font font, Component text, int x, int y, int color) { drawn.add(text.getString()); }
            }, 0, 0, false, 0);
            List<? extends GuiEventListener> widgets = entry.children();
            rows.put(String.join(" ", drawn), widgets.isEmpty() ? null : (AbstractWidget) widgets.get(0));
        }
        return rows;
    }
}
