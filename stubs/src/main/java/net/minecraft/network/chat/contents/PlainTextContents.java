// Stand-in for Minecraft's PlainTextContents: literal text.
package net.minecraft.network.chat.contents;

import java.util.Optional;
import java.util.function.Function;
import net.minecraft.network.chat.ComponentContents;

public record PlainTextContents(String text) implements ComponentContents {
    public <T> Optional<T> visit(Function<String, Optional<T>> consumer) { return consumer.apply(text); }
}
