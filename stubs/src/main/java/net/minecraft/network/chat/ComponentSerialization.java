// Stand-in for Minecraft's ComponentSerialization: the text component codec (text/translate, colour, flags, extra).
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Only text, translate, fallback, with, color, bold, italic, underlined and extra are handled, so
 * the style's click and hover events are dropped on encode; Minecraft also handles keys such as
 * score, selector, keybind, font and insertion.
 */
public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component c) { return DataResult.success(encode(ops, c)); }

        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            try {
                return DataResult.success(decode(ops, input));
            } catch (IllegalStateException e) {
                return DataResult.error(e::getMessage);
            }
        }
    };

    private static <T> T encode(DynamicOps<T> ops, Component c) {
        Style s = c.getStyle();
        if (c.getContents() instanceof PlainTextContents p && s.isEmpty() && c.getSiblings().isEmpty()) return ops.createString(p.text());
        Map<String, T> map = new LinkedHashMap<>();
        if (c.getContents() instanceof TranslatableContents t) {
            map.put("translate", ops.createString(t.getKey()));
            if (t.getFallback() != null) map.put("fallback", ops.createString(t.getFallback()));
            List<T> args = new ArrayList<>();
            // Non-component arguments become strings here, whereas Minecraft keeps numbers and
            // booleans as such.
            for (Object a : t.getArgs()) args.add(a instanceof Component ac ? encode(ops, ac) : ops.createString(String.valueOf(a)));
            if (!args.isEmpty()) map.put("with", ops.createList(args));
        } else {
            map.put("text", ops.createString(c.getContents().visit(java.util.Optional::of).orElse("")));
        }
        if (s.color() != null) map.put("color", ops.createString(String.format("#%06X", s.color())));
        if (s.bold() != null) map.put("bold", ops.createBoolean(s.bold()));
        if (s.italic() != null) map.put("italic", ops.createBoolean(s.italic()));
        if (s.underlined() != null) map.put("underlined", ops.createBoolean(s.underlined()));
        if (!c.getSiblings().isEmpty()) map.put("extra", ops.createList(c.getSiblings().stream().map(x -> encode(ops, x)).toList()));
        return ops.createMap(map);
    }

    private static <T> Component decode(DynamicOps<T> ops, T input) {
        var string = ops.getStringValue(input).result();
        if (string.isPresent()) return Component.literal(string.get());
        // A list input fails here, while Minecraft also reads an array of components.
        Map<String, T> map = ops.getMap(input).getOrThrow();
        MutableComponent out;
        if (map.containsKey("translate")) {
            List<Object> args = new ArrayList<>();
            if (map.containsKey("with")) for (T a : ops.getList(map.get("with")).getOrThrow()) args.add(decode(ops, a));
            out = Component.translatableWithFallback(str(ops, map.get("translate")),
                    map.containsKey("fallback") ? str(ops, map.get("fallback")) : null, args.toArray());
        } else {
            out = Component.literal(map.containsKey("text") ? str(ops, map.get("text")) : "");
        }
        Style s = Style.EMPTY;
        if (map.containsKey("color")) s = s.withColor(Integer.parseInt(str(ops, map.get("color")).substring(1), 16));
        if (map.containsKey("bold")) s = s.withBold(flag(ops, map.get("bold")));
        if (map.containsKey("italic")) s = s.withItalic(flag(ops, map.get("italic")));
        if (map.containsKey("underlined")) s = s.withUnderlined(flag(ops, map.get("underlined")));
        out.setStyle(s);
        if (map.containsKey("extra")) for (T e : ops.getList(map.get("extra")).getOrThrow()) out.append(decode(ops, e));
        return out;
    }

    private static <T> String str(DynamicOps<T> ops, T value) { return ops.getStringValue(value).getOrThrow(); }

    private static <T> boolean flag(DynamicOps<T> ops, T value) { return ops.getNumberValue(value).getOrThrow().intValue() != 0; }
}
