// Stand-in for Minecraft's ComponentContents: what a text component shows before its siblings.
package net.minecraft.network.chat;

import java.util.Optional;
import java.util.function.Function;

public interface ComponentContents {
    /** Passes the plain text of this content to the consumer. */
    <T> Optional<T> visit(Function<String, Optional<T>> consumer);
}
