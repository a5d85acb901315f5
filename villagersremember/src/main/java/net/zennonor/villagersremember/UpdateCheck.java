package net.zennonor.villagersremember;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/**
 * Looks up the versions released for this loader once the server has started, and tells admins
 * who join when a newer one is out.
 */
public final class UpdateCheck {

    /**
     * The release listing: a JSON array of versions with "version_number" and "loaders". The
     * system property villagersremember.updateUrl replaces it.
     */
    private static final String URL = "https://api.modrinth.com/v2/project/villagersremember/version";

    /** The newest version out, when it is newer than the running one; null otherwise. */
    private static volatile String newer;

    public static void start() {
        newer = null;
        if (!ErrandsConfig.INSTANCE.updateCheck) return;
        Platform.Services services = Platform.get();
        String running = services.version();
        String loader = services.loader();
        String url = System.getProperty("villagersremember.updateUrl", URL);
        Thread.ofVirtual().name("Villagers Remember update check").start(() -> {
            try (HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()) {
                String query = URLEncoder.encode("[\"" + loader + "\"]", StandardCharsets.UTF_8);
                HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(url + "?loaders=" + query))
                        .timeout(Duration.ofSeconds(10)).GET().build(), HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() != 200) throw new IllegalStateException("HTTP " + response.statusCode());
                String best = running;
                for (JsonElement release : JsonParser.parseString(response.body()).getAsJsonArray()) {
                    String version = release.getAsJsonObject().get("version_number").getAsString();
                    if (compare(version, best) > 0) best = version;
                }
                if (!best.equals(running)) newer = best;
            } catch (Exception e) {
                VillagersRemember.LOG.warn("Update check failed: {}", e.toString());
            }
        });
    }

    public static void joined(ServerPlayer player) {
        String version = newer;
        if (version == null || !Commands.LEVEL_ADMINS.check(player.permissions())) return;
        player.sendSystemMessage(Lang.tr(player, "update.available", version, Platform.get().version())
                .withStyle(ChatFormatting.GREEN));
        if (ErrandsConfig.INSTANCE.supportMessage)
            player.sendSystemMessage(Lang.tr(player, "update.support").withStyle(ChatFormatting.GRAY));
    }

    /** Compares dotted versions number by number ("1.10.0" is newer than "1.9.2"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private UpdateCheck() {}
}
