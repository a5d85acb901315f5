package net.zennonor.villagersremember.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.zennonor.villagersremember.ConfigSync;
import net.zennonor.villagersremember.ErrandsConfig;
import net.zennonor.villagersremember.Platform;

/**
 * The in-game config editor. When the server accepts config requests it edits the
 * server's config: the settings are requested, and saving sends the whole config back
 * to the server. Otherwise it edits the local config, which is replaced on save.
 *
 * <p>Every key of the config's JSON is shown, grouped under the sections of
 * {@link #SECTIONS}; keys missing from there land in "Other" at the end. Switches and
 * the {@link #CHOICES} fields are cycle buttons, everything else is typed into a box.</p>
 */
public class SettingsScreen extends Screen {

    private static final String KEY = "villagersremember.config.";
    private static final int ROW_WIDTH = 340;
    private static final int FIELD_WIDTH = 110;

    /**
     * The order of the settings inside the sections, by their JSON key. Keys missing
     * from here are still shown, after these sections.
     */
    private static final Map<String, List<String>> SECTIONS = new LinkedHashMap<>();

    static {
        SECTIONS.put("general", List.of("language", "talkMenu", "bellOpensBoard",
                "villageRadius", "gradualTrust", "trustVillageBonus", "maxActiveErrands",
                "errandsPerLevel", "respectedBonusErrand"));
        SECTIONS.put("rewards", List.of("emeraldRewards", "xpMultiplier",
                "tierEmeraldsPerMinute", "marketPremium", "xpPerEmerald",
                "maxEmeraldsPerErrand", "trialCountFactor", "trialRewardMultiplier"));
        SECTIONS.put("prices", List.of("tradeDiscounts", "discountPerVillagerTier",
                "discountPerVillageTier", "maxDiscount", "surchargePerNegativePoint",
                "maxSurcharge", "patronDiscount", "hitPenalty", "killPenalty"));
        SECTIONS.put("treasury", List.of("treasuryShare", "treasuryVillageMultiplier",
                "treasuryDailyCap", "treasuryKeepDays", "networkBonusPerVillage",
                "networkBonusMax"));
        SECTIONS.put("endgame", List.of("fameTitles", "contracts", "contractMinutes",
                "contractRewardMultiplier", "contractMaxEmeralds", "contractsForLegend",
                "groupOrders", "groupOrderDays", "groupOrderScale",
                "groupRegularDays", "groupRewardEmeralds", "groupMinShare"));
        SECTIONS.put("display", List.of("showMarkers", "markerRange", "villagerNames",
                "villagerNameRange", "showTracker", "chartLook", "waystoneNames"));
    }

    /** Fields picked from a fixed list of values instead of typed by hand. */
    private static final Map<String, List<String>> CHOICES = Map.of(
            "language", List.of("auto", "en_us", "bg_bg"),
            "chartLook", List.of("auto", "globe", "dnt"),
            "villagerNames", List.of("always", "look", "off"));

    private final Screen parent;
    private HeaderAndFooterLayout layout;
    private Mode mode;
    /**
     * Only set in local mode; it picks the note shown above the list.
     */
    private boolean otherServer;
    /** A save has been handed to the server and not answered yet. */
    private boolean saving;
    /** Waystones is present, so the waystone setting is offered. */
    private boolean waystones;
    /** The config being edited — the server's on a server, the local one otherwise. */
    private JsonObject values;
    /**
     * Keys whose box text does not parse as the field's type; Save stays disabled while any are
     * left.
     */
    private final Set<String> invalid = new LinkedHashSet<>();
    /** The list of settings, while one is shown at all. */
    private SettingsList list;
    private Button saveButton;

    /** Which of the four states this screen is in. */
    private enum Mode {
        /** waiting for the server to send its settings */
        LOADING,
        /** editing the server's config */
        SERVER,
        /** editing the local config */
        LOCAL,
        /** the server refused access or sent settings that could not be read */
        DENIED
    }

    public SettingsScreen(Screen parent) {
        super(Component.translatable(KEY + "title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init runs again on every resize and rebuildWidgets, so the request or local load happens
        // only on the first build; otherwise each rebuild would send another request and throw
        // away edits.
        if (mode == null) {
            start();
        }
        layout = new HeaderAndFooterLayout(this, 44, 33);
        LinearLayout header = layout.addToHeader(LinearLayout.vertical().spacing(4));
        header.defaultCellSetting().alignHorizontallyCenter();
        header.addChild(new StringWidget(title, font));
        header.addChild(new StringWidget(note(), font).setMaxWidth(width - 20));

        // Cleared first so repositionElements never resizes a list left over from an earlier build
        // when this one shows only a message.
        list = null;
        if (mode == Mode.SERVER || mode == Mode.LOCAL) {
            list = addRenderableWidget(new SettingsList(minecraft, width, layout.getContentHeight(),
                    layout.getHeaderHeight()));
        } else {
            // Loading or denied: there is nothing to edit, so just say so in the
            // middle of the screen. The only way out is the done button below.
            Component text = Component.translatable(KEY
                    + (mode == Mode.LOADING ? "loading" : "denied")).withStyle(ChatFormatting.GRAY);
            layout.addToContents(new MultiLineTextWidget(text, font).setMaxWidth(ROW_WIDTH)
                    .setCentered(true));
        }

        LinearLayout footer = layout.addToFooter(LinearLayout.horizontal().spacing(8));
        boolean editable = mode == Mode.SERVER || mode == Mode.LOCAL;
        if (editable) {
            footer.addChild(Button.builder(Component.translatable(KEY + "reset"),
                    b -> resetToDefaults()).width(100).build());
            footer.addChild(Button.builder(CommonComponents.GUI_CANCEL, b -> onClose())
                    .width(100).build());
            saveButton = footer.addChild(Button.builder(Component.translatable(KEY + "save"),
                    b -> save()).width(100).build());
            // A rebuild keeps the button's state in step with invalid and saving.
            updateSaveButton();
        } else {
            footer.addChild(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                    .width(200).build());
        }

        // The settings list was added directly above and is not part of the layout, so it is not
        // added twice here.
        layout.visitWidgets(this::addRenderableWidget);
        repositionElements();
    }

    /**
     * Opens the right mode: if the server accepts config requests, one goes up and the
     * screen waits for the answer; otherwise the config on this machine is used directly.
     */
    private void start() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() != null
                && ClientPlatform.get().canSend(ConfigSync.Request.TYPE)) {
            mode = Mode.LOADING;
            ClientPlatform.get().send(new ConfigSync.Request());
            return;
        }

        mode = Mode.LOCAL;
        // Connected to a server that takes no config requests: the local file is edited,
        // and the note says so.
        otherServer = mc.getConnection() != null;
        waystones = Platform.get().isModLoaded("waystones");
        // Round-tripping through text gives values its own tree, so edits leave INSTANCE untouched
        // until Save.
        values = JsonParser.parseString(ErrandsConfig.toJson(ErrandsConfig.INSTANCE)).getAsJsonObject();
    }

    private Component note() {
        return switch (mode) {
            case SERVER -> Component.translatable(KEY + "note.server").withStyle(ChatFormatting.YELLOW);
            case LOCAL -> Component.translatable(KEY
                            + (otherServer ? "note.other_server" : "note.local"))
                    .withStyle(ChatFormatting.GRAY);
            default -> Component.empty();
        };
    }

    /**
     * The server has answered: with a refusal ({@code denied}), with a confirmation that
     * a save went through (the screen closes), or with its current settings to edit.
     */
    public void receive(ConfigSync.Settings settings) {
        // Any answer ends a pending save, so a refusal or fresh settings re-enable the Save
        // button.
        saving = false;
        if (!settings.allowed()) {
            mode = Mode.DENIED;
        } else if (settings.saved()) {
            // the server wrote them — there is nothing left to edit here
            minecraft.gui.setScreen(parent);
            return;
        } else {
            try {
                values = JsonParser.parseString(settings.json()).getAsJsonObject();
                mode = Mode.SERVER;
                waystones = settings.waystones();
            } catch (RuntimeException e) {
                mode = Mode.DENIED;
            }
            // Every box is rebuilt from the new values, so keys marked invalid before would
            // otherwise keep Save disabled for good.
            invalid.clear();
        }
        rebuildWidgets();
    }

    private void save() {
        // The saving check stops a second Update while the server has not answered the first.
        if (!invalid.isEmpty() || saving) {
            return;
        }
        if (mode == Mode.SERVER) {
            saving = true;
            updateSaveButton();
            // The whole config goes up; the server answers once it is saved.
            ClientPlatform.get().send(new ConfigSync.Update(values.toString()));
        } else if (mode == Mode.LOCAL) {
            ErrandsConfig next = ErrandsConfig.fromJson(values.toString());
            // When fromJson gives null, the current config is kept and the screen still closes.
            if (next != null) {
                ErrandsConfig.replace(next);
            }
            onClose();
        }
    }

    /**
     * Puts every value back to what a fresh config would have. Nothing is written until
     * the Save button is pressed.
     */
    private void resetToDefaults() {
        // Clearing invalid matters for the same reason as in receive: every box is rebuilt from
        // these values.
        values = JsonParser.parseString(ErrandsConfig.toJson(new ErrandsConfig())).getAsJsonObject();
        invalid.clear();
        rebuildWidgets();
    }

    private void updateSaveButton() {
        if (saveButton != null) {
            saveButton.active = invalid.isEmpty() && !saving;
        }
    }

    /** Puts the settings list and every footer button where the layout says they go — every size change needs this. */
    @Override
    protected void repositionElements() {
        if (layout == null) {
            return; // nothing is laid out before the first build
        }
        layout.arrangeElements();
        if (list != null) {
            list.updateSize(width, layout);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    // --- tests ---------------------------------------------------------------------

    /** Switches a value when testing, without typing into a box. */
    public void setForTest(String key, JsonElement value) {
        // Goes straight into values, bypassing the parse and the invalid set.
        values.add(key, value);
    }

    /** Whether the waystone setting is actually being offered. */
    public boolean showsWaystones() {
        return waystones;
    }

    /** Whether the settings could be edited on this screen at all, instead of saying so. */
    public boolean loaded() {
        return mode == Mode.SERVER || mode == Mode.LOCAL;
    }

    /** Whether the settings were refused or could not be read. */
    public boolean denied() {
        return mode == Mode.DENIED;
    }

    /** Presses Save — unless a field is still invalid, in which case nothing happens. */
    public void saveForTest() {
        save();
    }

    private Row setting(String key) {
        Component label = Component.translatableWithFallback(KEY + key, words(key));
        Class<?> type = typeOf(key);
        JsonElement value = values.get(key);
        AbstractWidget widget;
        // Only a primitive boolean field becomes a switch; a Boolean wrapper field would not match
        // and would be typed as text.
        if (type == boolean.class) {
            widget = CycleButton.onOffBuilder(value.getAsBoolean()).displayOnlyValue().create(
                    0, 0, FIELD_WIDTH, 20, label, (b, v) -> values.addProperty(key, v));
        } else if (CHOICES.containsKey(key)) {
            // Copied because List.of is immutable and a value outside the list may be appended.
            List<String> options = new ArrayList<>(CHOICES.get(key));
            // Locale.ROOT keeps the lowercase independent of the player's locale, so "EN_US"
            // matches "en_us".
            String current = value.getAsString().toLowerCase(Locale.ROOT);
            if (!options.contains(current)) {
                // Without this the starting value would not be among the cycle values.
                options.add(current); // a value typed into the file by name is kept on offer
            }
            widget = CycleButton.builder(v -> Component.translatableWithFallback(
                            KEY + "choice." + v, v), current).withValues(options)
                    .displayOnlyValue()
                    .create(0, 0, FIELD_WIDTH, 20, label, (b, v) -> values.addProperty(key, v));
        } else {
            EditBox box = new EditBox(font, FIELD_WIDTH, 20, label);
            box.setMaxLength(200);
            box.setValue(text(value));
            // A rebuilt box shows the last good value again, so its key is no longer invalid.
            invalid.remove(key);
            // values only takes text that parses; while the box is invalid, values still holds the
            // last good value, and Save is held off through the invalid set.
            box.setResponder(s -> {
                JsonElement parsed = parse(type, s);
                if (parsed == null) {
                    invalid.add(key);
                    box.setTextColor(0xFFFF5555);
                } else {
                    invalid.remove(key);
                    box.setTextColor(0xFFE0E0E0);
                    values.add(key, parsed);
                }
                updateSaveButton();
            });
            widget = box;
        }
        // The fallback is empty, so a key with no tooltip translation gets no tooltip at all.
        Component tip = Component.translatableWithFallback(KEY + key + ".tooltip", "");
        if (!tip.getString().isEmpty()) {
            widget.setTooltip(Tooltip.create(Component.empty()
                    .append(label.copy().withStyle(ChatFormatting.YELLOW))
                    .append("\n").append(tip)));
        }
        return new SettingRow(label, widget);
    }

    /** The declared type of the config field with this name. */
    private static Class<?> typeOf(String key) {
        try {
            Field field = ErrandsConfig.class.getField(key);
            // a static field is no setting of its own, so it is edited as text
            return Modifier.isStatic(field.getModifiers()) ? String.class : field.getType();
        } catch (NoSuchFieldException e) {
            return String.class; // a key this version does not know
        }
    }

    private static String text(JsonElement value) {
        if (value.isJsonArray()) {
            List<String> parts = new ArrayList<>();
            for (JsonElement e : value.getAsJsonArray()) {
                // Each array element is read with getAsDouble, so arrays are expected to hold
                // numbers only.
                parts.add(number(e));
            }
            // Joined with ", " because parse splits on commas and trims, so [1, 2, 3] becomes "1,
            // 2, 3" and reads back the same.
            return String.join(", ", parts);
        }
        return value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                ? number(value) : value.getAsString();
    }

    /** Drops the ".0" from numbers that are whole, so the boxes show 240 and not 240.0. */
    private static String number(JsonElement e) {
        double d = e.getAsDouble();
        // The 1e9 bound keeps the long cast exact and leaves huge values in double form: 240.0
        // shows "240", 0.5 shows "0.5", 2e9 shows "2.0E9". NaN never equals itself, so it falls
        // through to "NaN".
        return d == Math.rint(d) && Math.abs(d) < 1e9 ? Long.toString((long) d) : Double.toString(d);
    }

    /** The box's text as a value of the field's type, or {@code null} while it does not fit. */
    private static JsonElement parse(Class<?> type, String text) {
        try {
            // Numbers are read trimmed, but plain strings below keep the text exactly as typed,
            // spaces included.
            String s = text.trim();
            if (type == int.class) {
                // Integer.parseInt rejects "1.5" and anything past the int range, which marks the
                // box invalid.
                return new JsonPrimitive(Integer.parseInt(s));
            }
            if (type == double.class) {
                return new JsonPrimitive(Double.parseDouble(s));
            }
            if (type == int[].class || type == double[].class) {
                JsonArray array = new JsonArray();
                // String.split drops trailing empty parts, so "1, 2," parses as [1, 2], but an
                // empty box gives one empty part and "1,,2" an empty middle part, both invalid, so
                // an array can never be saved empty.
                for (String part : s.split(",")) {
                    String p = part.trim();
                    if (type == int[].class) {
                        array.add(Integer.parseInt(p));
                    } else {
                        array.add(Double.parseDouble(p));
                    }
                }
                return array;
            }
            return new JsonPrimitive(text);
        } catch (NumberFormatException e) {
            return null; // not a number (yet)
        }
    }

    /** The English words of a camel-case key, for keys with no translation yet. */
    private static String words(String key) {
        // "maxActiveErrands" becomes "max active errands", then "Max active errands".
        String spaced = key.replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase(Locale.ROOT);
        return Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
    }

    /** A settings row: the name of the setting at the left, its control at the right. */
    private class SettingRow extends Row {

        private final Component label;
        private final AbstractWidget widget;

        SettingRow(Component label, AbstractWidget widget) {
            this.label = label;
            this.widget = widget;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            int y = getContentY() + (getContentHeight() - 9) / 2;
            // The label is cut to the room left of the control: 340 - 110 - 8 = 222 pixels.
            graphics.text(font, font.substrByWidth(label, ROW_WIDTH - FIELD_WIDTH - 8).getString(),
                    getContentX(), y, 0xFFFFFFFF);
            // Set every frame because the row's position changes as the list scrolls; the widget
            // was built at 0, 0.
            widget.setPosition(getContentRight() - FIELD_WIDTH, getContentY());
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            // Returning the widget here is what lets clicks and keys reach it.
            return List.of(widget);
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return List.of(widget);
        }
    }

    private static abstract class Row extends ContainerObjectSelectionList.Entry<Row> {
    }

    /** A gold heading that names its section. */
    private class HeaderRow extends Row {

        private final Component text;

        HeaderRow(Component text) {
            this.text = text.copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            graphics.centeredText(font, text, getContentXMiddle(),
                    getContentY() + (getContentHeight() - 9) / 2, 0xFFFFFFFF);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return List.of();
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return List.of();
        }
    }

    /** The scrollable settings list. */
    private class SettingsList extends ContainerObjectSelectionList<Row> {

        SettingsList(Minecraft minecraft, int width, int height, int y) {
            // Rows are 24 high so the 20-high controls fit with a gap.
            super(minecraft, width, height, y, 24);
            Set<String> shown = new LinkedHashSet<>();
            for (Map.Entry<String, List<String>> section : SECTIONS.entrySet()) {
                addEntry(new HeaderRow(Component.translatable(KEY + "section." + section.getKey())));
                for (String key : section.getValue()) {
                    // waystoneNames is dropped without Waystones, and a section key absent from
                    // values is skipped; both still count as shown below, so neither reappears
                    // under "Other".
                    if (values.has(key) && (waystones || !key.equals("waystoneNames"))) {
                        addEntry(setting(key));
                    }
                    shown.add(key);
                }
            }
            // Keys not placed in any section are shown under "Other";
            // configVersion is never offered.
            List<String> rest = new ArrayList<>();
            for (String key : values.keySet()) {
                // configVersion stays in values and is still sent on save; it just gets no row.
                if (!shown.contains(key) && !key.equals("configVersion")) {
                    rest.add(key);
                }
            }
            if (!rest.isEmpty()) {
                addEntry(new HeaderRow(Component.translatable(KEY + "section.other")));
                for (String key : rest) {
                    addEntry(setting(key));
                }
            }
        }

        @Override
        public int getRowWidth() {
            return ROW_WIDTH;
        }
    }
}
