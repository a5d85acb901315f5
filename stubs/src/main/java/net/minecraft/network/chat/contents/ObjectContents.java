// Stand-in for Minecraft's ObjectContents: text content that is an inline sprite.
package net.minecraft.network.chat.contents;

import java.util.Optional;
import java.util.function.Function;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.contents.objects.ObjectInfo;

public record ObjectContents(ObjectInfo contents) implements ComponentContents {
    public <T> Optional<T> visit(Function<String, Optional<T>> consumer) { return consumer.apply(contents.description()); }
}
