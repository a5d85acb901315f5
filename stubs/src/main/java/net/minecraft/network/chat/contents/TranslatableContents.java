// Stand-in for Minecraft's TranslatableContents: a translation key with fallback and arguments.
package net.minecraft.network.chat.contents;

import java.util.Optional;
import java.util.function.Function;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() { return key; }
    public String getFallback() { return fallback; }
    public Object[] getArgs() { return args; }

    public <T> Optional<T> visit(Function<String, Optional<T>> consumer) { return consumer.apply(render()); }

    /** The translation (or fallback) with %s / %n$s filled; an untranslated key gets its arguments appended. */
    private String render() {
        Language lang = Language.getInstance();
        StringBuilder out = new StringBuilder();
        // A missing key without fallback gets its arguments appended here; Minecraft shows the key
        // alone, used as the pattern.
        if (!lang.has(key) && fallback == null) {
            out.append(key);
            for (Object a : args) out.append(' ').append(text(a));
            return out.toString();
        }
        String pattern = lang.getOrDefault(key, fallback);
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            int j = i + 1;
            while (c == '%' && j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            boolean numbered = j > i + 1 && j < pattern.length() && pattern.charAt(j) == '$';
            int index = numbered ? Integer.parseInt(pattern.substring(i + 1, j)) - 1 : next;
            j = numbered ? j + 1 : i + 1;
            char kind = c == '%' && j < pattern.length() ? pattern.charAt(j) : 0;
            if (kind == '%') {
                out.append('%');
            } else if (kind == 's' || kind == 'd') {
                if (index < args.length) out.append(text(args[index]));
                if (!numbered) next++;
            } else {
                out.append(c);
                continue;
            }
            i = j;
        }
        return out.toString();
    }

    private static String text(Object arg) { return arg instanceof Component c ? c.getString() : String.valueOf(arg); }

    @Override public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && java.util.Objects.equals(t.fallback, fallback)
                && java.util.Arrays.equals(t.args, args);
    }

    @Override public int hashCode() { return key.hashCode(); }
}
