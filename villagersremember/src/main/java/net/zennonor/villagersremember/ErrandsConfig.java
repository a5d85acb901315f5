/*
 * Holds every setting for the mod as public fields on one shared INSTANCE and keeps it in a
 * pretty-printed JSON file in the platform config directory. load moves a file left under the old
 * name, parses it with Gson, falls back to defaults when the file is missing or unreadable,
 * sanitizes the result and writes it back. Because Gson fills only the keys that are present, the
 * file saved on load always lists every field. sanitized replaces malformed arrays, resets values
 * whose defaults changed since the file's configVersion, and clamps numbers into fixed ranges.
 * fromJson and replace let settings be exchanged as JSON text.
 */
package net.zennonor.villagersremember;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

public final class ErrandsConfig {

    /**
     * Resolved once when the class loads, from the platform's config directory.
     */
    private static final Path FILE = Platform.get().configDir().resolve("villagersremember.json");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Either replaced as a whole by load and replace, or edited field by field and then saved, as
     * the emeralds and xp commands do.
     */
    public static ErrandsConfig INSTANCE = new ErrandsConfig();

    // language code, or "auto"
    public String language = "auto";

    // errands offered, by villager level 1-5
    public int[] errandsPerLevel = {1, 2, 2, 3, 3};
    public boolean respectedBonusErrand = true;

    public boolean gradualTrust = true;
    // one value per tier
    public int[] trustVillageBonus = {0, 1, 3, 6, -1};
    /**
     * Clamped to 1 to 27 on load.
     */
    public int maxActiveErrands = 5;

    // files saved under an older version get some values reset to the current defaults on load
    public int configVersion = 5;

    // one value per tier
    public double[] tierEmeraldsPerMinute = {0.6, 0.8, 1.0, 1.3, 1.6};
    /**
     * Clamped to 0 to 100 on load.
     */
    public double marketPremium = 1.5;
    // one value per tier
    public double[] treasuryShare = {0.0, 0.0104, 0.0208, 0.0333, 0.05};
    // one value per village tier
    public double[] treasuryVillageMultiplier = {0.5, 0.75, 1.0, 1.25, 1.5};
    /**
     * Clamped to 0 to 10000 on load.
     */
    public double treasuryDailyCap = 64.0;
    /**
     * Clamped to 1 to 10000 days on load, and reset to the default for files below config version
     * 5.
     */
    public int treasuryKeepDays = 504;
    /**
     * networkBonusPerVillage and networkBonusMax are each clamped to 0 to 10 on load.
     */
    public double networkBonusPerVillage = 0.05;
    public double networkBonusMax = 0.25;

    public double trialCountFactor = 1.5;
    public double trialRewardMultiplier = 2.0;

    public boolean contracts = true;
    /**
     * Clamped to 1 to 10000 on load, so a contract always lasts at least one minute.
     */
    public double contractMinutes = 90.0;
    public double contractRewardMultiplier = 1.2;
    /**
     * Clamped to 0 to 1728 on load.
     */
    public int contractMaxEmeralds = 160;
    /**
     * Clamped to 1 to 100 on load.
     */
    public int contractsForLegend = 3;

    public boolean fameTitles = true;

    /**
     * Clamped to 0 to 0.95 on load.
     */
    public double patronDiscount = 0.45;

    public boolean groupOrders = true;
    /**
     * groupOrderDays and groupRegularDays are each clamped to 1 to 3650 on load.
     */
    public int groupOrderDays = 30;
    /**
     * Clamped to a floor of 0.01, so a scale of zero can't be loaded. Reset to the default for
     * files below version 3, together with groupRewardEmeralds.
     */
    public double groupOrderScale = 1.0;
    public int groupRegularDays = 3;
    public double groupRewardEmeralds = 80.0;
    /**
     * Clamped to 0 to 1 on load.
     */
    public double groupMinShare = 0.02;

    // one of auto, globe or dnt
    public String chartLook = "auto";
    public boolean waystoneNames = true;

    // when off, errands, contracts and village orders pay no emeralds; the treasury still pays
    public boolean emeraldRewards = false;
    /**
     * Clamped to 0 to 10 on load, the same range the xp command accepts.
     */
    public double xpMultiplier = 1.0;
    public double xpPerEmerald = 6.0;
    /**
     * Clamped to 0 to 576 on load.
     */
    public int maxEmeraldsPerErrand = 64;

    public boolean talkMenu = true;
    public boolean bellOpensBoard = true;

    /**
     * Clamped to 16 to 256 on load.
     */
    public int villageRadius = 64;

    public boolean showMarkers = true;
    /**
     * Clamped to 4 to 48 on load.
     */
    public int markerRange = 24;

    public String villagerNames = "always";
    public int villagerNameRange = 32;

    public boolean showTracker = true;

    public boolean tradeDiscounts = true;
    public double discountPerVillagerTier = 0.04;
    public double discountPerVillageTier = 0.06;
    /**
     * Clamped to 0 to 0.95 on load. The two per-tier discounts are clamped to 0 to 1.
     */
    public double maxDiscount = 0.40;
    public double surchargePerNegativePoint = 0.01;
    public double maxSurcharge = 0.50;

    public int hitPenalty = 2;
    public int killPenalty = 25;

    public boolean updateCheck = true;
    public boolean supportMessage = true;

    /** Loads the config file, creating it with defaults when missing or broken. */
    public static void load() {
        // take over a config file left under the old name
        Path legacy = FILE.resolveSibling("villageerrands.json");
        // The old file is only moved when no file exists under the new name. If the move fails,
        // FILE still doesn't exist and defaults are used.
        if (!Files.exists(FILE) && Files.exists(legacy)) {
            try {
                Files.move(legacy, FILE);
            } catch (Exception e) {
                VillagersRemember.LOG.warn("Could not rename {}: {}", legacy, e.toString());
            }
        }
        ErrandsConfig loaded = null;
        if (Files.exists(FILE)) {
            try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
                // Gson returns null for an empty file. Keys missing from the JSON keep their field
                // initializers, because Gson builds the object with the no-argument constructor.
                loaded = GSON.fromJson(reader, ErrandsConfig.class);
            } catch (Exception e) {
                VillagersRemember.LOG.warn("Could not read {}, using defaults: {}", FILE, e.toString());
            }
        }
        INSTANCE = loaded != null ? loaded.sanitized() : new ErrandsConfig();
        // Writing back right after loading fills in any missing keys and stores the clamped,
        // migrated values.
        save();
    }

    /** Writes the config to disk. */
    public static void save() {
        try {
            // Creates the config directory first, so the first save also works on a fresh install.
            // Write errors are logged, not thrown.
            Files.createDirectories(FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
                GSON.toJson(INSTANCE, writer);
            }
        } catch (IOException e) {
            VillagersRemember.LOG.warn("Could not write {}: {}", FILE, e.toString());
        }
    }

    /**
     * Changes this object in place and returns it. Each out-of-range value is clamped rather than
     * rejected, so loading never fails on bad numbers.
     */
    private ErrandsConfig sanitized() {
        if (language == null || language.isBlank()) {
            language = "auto";
        }
        if (chartLook == null || !List.of("auto", "globe", "dnt").contains(chartLook.toLowerCase(Locale.ROOT))) {
            chartLook = "auto";
        }
        if (errandsPerLevel == null || errandsPerLevel.length != 5) {
            // A fresh instance's array is used so the clamp loop below has five slots to fill.
            errandsPerLevel = new ErrandsConfig().errandsPerLevel;
        }
        for (int i = 0; i < 5; i++) {
            errandsPerLevel[i] = Math.clamp(errandsPerLevel[i], 0, 6);
        }
        maxActiveErrands = Math.clamp(maxActiveErrands, 1, 27);
        if (trustVillageBonus == null || trustVillageBonus.length != 5) {
            trustVillageBonus = new ErrandsConfig().trustVillageBonus;
        }
        ErrandsConfig defaults = new ErrandsConfig();
        // reset the values whose defaults changed since the file's config version
        if (configVersion < 2) {
            contractRewardMultiplier = defaults.contractRewardMultiplier;
        }
        if (configVersion < 3) {
            groupRewardEmeralds = defaults.groupRewardEmeralds;
            groupOrderScale = defaults.groupOrderScale;
        }
        if (configVersion < 4) {
            emeraldRewards = defaults.emeraldRewards;
        }
        if (configVersion < 5) {
            treasuryShare = defaults.treasuryShare;
            treasuryKeepDays = defaults.treasuryKeepDays;
        }
        // Set to the current version so the resets run only once, when the file is saved next.
        configVersion = defaults.configVersion;
        if (tierEmeraldsPerMinute == null || tierEmeraldsPerMinute.length != 5) {
            tierEmeraldsPerMinute = defaults.tierEmeraldsPerMinute;
        }
        if (treasuryShare == null || treasuryShare.length != 5) {
            treasuryShare = defaults.treasuryShare;
        }
        if (treasuryVillageMultiplier == null || treasuryVillageMultiplier.length != 5) {
            treasuryVillageMultiplier = defaults.treasuryVillageMultiplier;
        }
        treasuryDailyCap = Math.clamp(treasuryDailyCap, 0.0, 10000.0);
        treasuryKeepDays = Math.clamp(treasuryKeepDays, 1, 10000);
        networkBonusPerVillage = Math.clamp(networkBonusPerVillage, 0.0, 10.0);
        networkBonusMax = Math.clamp(networkBonusMax, 0.0, 10.0);
        for (int i = 0; i < 5; i++) {
            tierEmeraldsPerMinute[i] = Math.clamp(tierEmeraldsPerMinute[i], 0.0, 100.0);
        }
        xpPerEmerald = Math.clamp(xpPerEmerald, 0, 1000);
        maxEmeraldsPerErrand = Math.clamp(maxEmeraldsPerErrand, 0, 576);
        marketPremium = Math.clamp(marketPremium, 0, 100);
        discountPerVillagerTier = Math.clamp(discountPerVillagerTier, 0, 1);
        discountPerVillageTier = Math.clamp(discountPerVillageTier, 0, 1);
        maxDiscount = Math.clamp(maxDiscount, 0, 0.95);
        xpMultiplier = Math.clamp(xpMultiplier, 0, 10);
        surchargePerNegativePoint = Math.clamp(surchargePerNegativePoint, 0, 1);
        maxSurcharge = Math.clamp(maxSurcharge, 0, 10);
        contractMinutes = Math.clamp(contractMinutes, 1.0, 10000.0);
        contractRewardMultiplier = Math.clamp(contractRewardMultiplier, 0.0, 100.0);
        contractMaxEmeralds = Math.clamp(contractMaxEmeralds, 0, 1728);
        contractsForLegend = Math.clamp(contractsForLegend, 1, 100);
        patronDiscount = Math.clamp(patronDiscount, 0, 0.95);
        groupOrderDays = Math.clamp(groupOrderDays, 1, 3650);
        groupRegularDays = Math.clamp(groupRegularDays, 1, 3650);
        groupOrderScale = Math.clamp(groupOrderScale, 0.01, 100.0);
        groupRewardEmeralds = Math.clamp(groupRewardEmeralds, 0, 100000);
        groupMinShare = Math.clamp(groupMinShare, 0, 1);
        villageRadius = Math.clamp(villageRadius, 16, 256);
        markerRange = Math.clamp(markerRange, 4, 48);
        return this;
    }

    /** Serialises the config to JSON. */
    public static String toJson(ErrandsConfig config) {
        return GSON.toJson(config);
    }

    /** Parses a config from JSON, or null when the text can't be read as one. */
    public static ErrandsConfig fromJson(String json) {
        try {
            ErrandsConfig read = GSON.fromJson(json, ErrandsConfig.class);
            // Returns null both when the text is empty and when it fails to parse. A parsed config
            // is sanitized like a loaded file.
            return read == null ? null : read.sanitized();
        } catch (Exception e) {
            VillagersRemember.LOG.warn("Could not read settings: {}", e.toString());
            return null;
        }
    }

    /** Replaces the current config and saves it. */
    public static void replace(ErrandsConfig config) {
        // The config is stored as given and written to disk at once.
        INSTANCE = config;
        save();
    }

    public int errandsFor(int villagerLevel) {
        // The level is clamped to 1 to 5 before the index is taken. For example, level 3 reads
        // slot 2, which is 2 by default, level 0 reads slot 0 and level 7 reads slot 4.
        return errandsPerLevel[Math.clamp(villagerLevel, 1, 5) - 1];
    }
}
