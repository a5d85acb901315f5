// Stand-in for Minecraft's ServerAdvancementManager: the advancements loaded from data/<ns>/advancement/**.json.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new HashMap<>();

    ServerAdvancementManager(ResourceManager resources) {
        MinecraftServer.forEachFile(resources, "advancement", ".json", (id, resource) -> {
            try (Reader reader = resource.openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                JsonObject criteria = json.has("criteria") ? json.getAsJsonObject("criteria") : new JsonObject();
                // A displayed advancement is announced in chat unless announce_to_chat is false.
                JsonObject display = json.has("display") ? json.getAsJsonObject("display") : null;
                String announced = null;
                if (display != null && (!display.has("announce_to_chat") || display.get("announce_to_chat").getAsBoolean())) {
                    JsonObject title = display.getAsJsonObject("title");
                    // Keeps one raw string of the title; Minecraft decodes the title as a full
                    // text component.
                    announced = title.has("fallback") ? title.get("fallback").getAsString()
                            : title.has("text") ? title.get("text").getAsString() : title.get("translate").getAsString();
                }
                advancements.put(id, new AdvancementHolder(id, new Advancement(new ArrayList<>(criteria.keySet()), announced)));
            }
        });
    }

    public AdvancementHolder get(Identifier id) { return advancements.get(id); }
}
