// Stand-in for Minecraft's ParsedTemplate: a string with $(name) variables filled from dialog inputs.
package net.minecraft.server.dialog.action;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public record ParsedTemplate(String raw, List<String> variables) {
    private static final Pattern VAR = Pattern.compile("\\$\\(([A-Za-z0-9_]+)\\)");
    public static final Codec<ParsedTemplate> CODEC = Codec.STRING.comapFlatMap(ParsedTemplate::parse, ParsedTemplate::raw);

    static DataResult<ParsedTemplate> parse(String raw) {
        if (VAR.matcher(raw).replaceAll("").contains("$(")) return DataResult.error(() -> "Invalid variable in " + raw);
        return DataResult.success(new ParsedTemplate(raw, VAR.matcher(raw).results().map(m -> m.group(1)).toList()));
    }

    public String instantiate(Map<String, String> values) {
        return VAR.matcher(raw).replaceAll(m -> Matcher.quoteReplacement(values.getOrDefault(m.group(1), "")));
    }
}
