/*
 * Estimates how wide chat text will be on screen so two columns can be lined up with spaces. load
 * reads a table of per-character widths, ended by two extra bytes for the object sprite width and
 * the bold extra width, and then name tables for two languages. of walks a component tree, adding
 * up the widths of plain text, translated patterns with their arguments, and sprites. columns uses
 * these widths together with gap to pad each row. Until load succeeds, every character counts as 6
 * pixels, a sprite as 9, and bold adds 1.
 */
package net.zennonor.villagersremember.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.ObjectContents;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.zennonor.villagersremember.VillagersRemember;

/**
 * Estimates the pixel width of text components from a bundled table of
 * font widths, so that columns can be lined up with spaces.
 */
public final class TextWidth {

    /**
     * One width entry per UTF-16 char value; code points from 65536 up always get the default
     * width.
     */
    private static final int CHARS = 65536;
    private static byte[] widths = new byte[0];
    private static float sprite = 9;
    private static float bold = 1;
    /**
     * Language code to translation key to name, filled by load and read by name.
     */
    private static final Map<String, Map<String, String>> NAMES = new HashMap<>();

    /** Smallest gap between the two columns, in pixels. */
    public static final int MIN_GAP = 12;

    public static void load() {
        try (InputStream in = TextWidth.class.getClassLoader()
                .getResourceAsStream("assets/villagersremember/font_widths.bin")) {
            if (in != null) {
                byte[] all = in.readAllBytes();
                // Only a file of exactly 65538 bytes, the table plus the two trailing bytes, is
                // used; any other length leaves the defaults in place.
                if (all.length == CHARS + 2) {
                    widths = all;
                    sprite = half(all[CHARS]);
                    bold = half(all[CHARS + 1]);
                }
            }
        } catch (Exception e) {
            VillagersRemember.LOG.warn("Could not read font widths: {}", e.toString());
        }
        // Each language file is optional: a missing one is skipped, and one that fails to parse is
        // logged and left out of NAMES.
        for (String lang : List.of("en_us", "bg_bg")) {
            try (InputStream in = TextWidth.class.getClassLoader()
                    .getResourceAsStream("assets/villagersremember/vanilla_names/" + lang + ".json")) {
                if (in == null) continue;
                JsonObject json = JsonParser.parseReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                Map<String, String> map = new HashMap<>();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    map.put(e.getKey(), e.getValue().getAsString());
                }
                NAMES.put(lang, map);
            } catch (Exception e) {
                VillagersRemember.LOG.warn("Could not read vanilla names for {}: {}", lang, e.toString());
            }
        }
    }

    /**
     * Reads the byte unsigned, subtracts one and halves, giving half-pixel steps: byte 13 gives
     * 6.0 and byte 1 gives 0.
     */
    private static float half(byte b) {
        return ((b & 0xFF) - 1) / 2f;
    }

    /** Pixel width of a component with its children, in {@code lang}. */
    public static float of(Component component, String lang) {
        return walk(component, Style.EMPTY, lang);
    }

    private static float walk(Component component, Style parent, String lang) {
        // Merging with the parent's style is what makes bold inherited by children and siblings.
        Style style = component.getStyle().applyTo(parent);
        float w = switch (component.getContents()) {
            case PlainTextContents text -> text(text.text(), style);
            case TranslatableContents tr -> translated(tr, style, lang);
            case ObjectContents ignored -> sprite;
            // Any other contents count as the first text piece their visit yields, or as zero
            // width when they yield none.
            default -> text(component.getContents().visit(s -> Optional.of(s)).orElse(""), style);
        };
        for (Component sibling : component.getSiblings()) {
            w += walk(sibling, style, lang);
        }
        return w;
    }

    private static float text(String s, Style style) {
        float w = 0;
        int i = 0;
        while (i < s.length()) {
            int cp = s.codePointAt(i);
            i += Character.charCount(cp);
            // A zero entry, or no table, means unknown, so 6 pixels is used; with bold on, each
            // code point also adds the bold extra.
            w += (cp < CHARS && widths.length > cp && widths[cp] != 0) ? half(widths[cp]) : 6f;
            if (style.isBold()) w += bold;
        }
        return w;
    }

    private static float translated(TranslatableContents tr, Style style, String lang) {
        // Looks up the name in the given language, then English, then the game's language, and
        // finally falls back to the component's fallback or its raw key.
        String pattern = name(lang, tr.getKey());
        if (pattern == null) pattern = tr.getFallback() != null ? tr.getFallback() : tr.getKey();
        Object[] args = tr.getArgs();
        float w = 0;
        int next = 0;
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // A '%' that is the last character is treated as plain text.
            if (c == '%' && i + 1 < pattern.length()) {
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                int index = next;
                // Digits count as a position only when a '$' follows, so "%2$s" selects argument
                // index 1.
                boolean numbered = j > i + 1 && j < pattern.length() && pattern.charAt(j) == '$';
                if (numbered) {
                    index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                    j++;
                } else {
                    // Not a numbered argument: the conversion follows the percent sign directly
                    j = i + 1;
                }
                // For any other character, as in "%x", only the '%' is kept as text and the loop
                // moves on, so the next character is read normally.
                char kind = j < pattern.length() ? pattern.charAt(j) : ' ';
                if (kind == '%') {
                    plain.append('%');
                } else if (kind == 's' || kind == 'd') {
                    // Literal text collected so far is measured before the argument, since both
                    // share the current style.
                    w += text(plain.toString(), style);
                    plain.setLength(0);
                    if (index >= 0 && index < args.length) {
                        // Component arguments are walked with the current style; anything else is
                        // measured by its String.valueOf text; an index out of range adds nothing.
                        w += args[index] instanceof Component arg ? walk(arg, style, lang) : text(String.valueOf(args[index]), style);
                    }
                    // Only unnumbered placeholders advance the counter, so "%s %2$s %s" uses
                    // arguments 0, 1 and then 1.
                    if (!numbered) next++;
                } else {
                    plain.append(c);
                    continue;
                }
                // Jumps to the conversion character; the loop's own increment then steps past it.
                i = j;
            } else {
                plain.append(c);
            }
        }
        return w + text(plain.toString(), style);
    }

    private static String name(String lang, String key) {
        String value = NAMES.getOrDefault(lang, Map.of()).get(key);
        if (value == null) value = NAMES.getOrDefault("en_us", Map.of()).get(key);
        if (value == null && Language.getInstance().has(key)) {
            value = Language.getInstance().getOrDefault(key);
        }
        return value;
    }

    /** Invisible gap of the given pixel width, built from plain and bold
     *  spaces. */
    public static MutableComponent gap(int pixels) {
        // Plain spaces are counted as 4 pixels and bold spaces as 5. Since 5 leaves remainder 1
        // when divided by 4, trying 0 to 3 bold spaces always finds a count that leaves a multiple
        // of 4: for 13, one bold space leaves 8, which gives two plain spaces.
        int bolds = 0;
        while (bolds < 4 && Math.floorMod(pixels - bolds * 5, 4) != 0) bolds++;
        // Clamped so a width smaller than the chosen bold spaces gives no plain spaces at all.
        int plain = Math.max(0, (pixels - bolds * 5) / 4);
        MutableComponent out = Component.empty();
        if (plain > 0) out.append(" ".repeat(plain));
        if (bolds > 0) out.append(Component.literal(" ".repeat(bolds)).withStyle(ChatFormatting.BOLD));
        return out;
    }

    /**
     * Pads each row so that its right column ends at the same pixel,
     * leaving MIN_GAP pixels between the columns on the widest row.
     */
    public static List<MutableComponent> columns(List<Component> left, List<Component> right, String lang) {
        // The right list must be at least as long as the left; a null entry means the row has no
        // right column and a right width of 0.
        int n = left.size();
        float[] lw = new float[n];
        float[] rw = new float[n];
        float widest = 0;
        for (int i = 0; i < n; i++) {
            lw[i] = of(left.get(i), lang);
            rw[i] = right.get(i) == null ? 0 : of(right.get(i), lang);
            widest = Math.max(widest, lw[i] + rw[i]);
        }
        // The rows' shared width is the widest row rounded up plus MIN_GAP, e.g. a widest row of
        // 87.5 gives 88 + 12 = 100.
        int total = (int) Math.ceil(widest) + MIN_GAP;
        List<MutableComponent> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            MutableComponent line = Component.empty().append(left.get(i))
                    .append(gap(Math.round(total - lw[i] - rw[i])));
            if (right.get(i) != null) line.append(right.get(i));
            out.add(line);
        }
        return out;
    }
}
