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

// Server config, stored as JSON in the config directory.
public final class ErrandsConfig {

    /**
     * Resolved once, when the class loads.
     */
    private static final Path FILE = Platform.get().configDir().resolve("villagersremember.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * load() and replace() swap this for a new object, so read it afresh each time rather than
     * keeping a reference.
     */
    public static ErrandsConfig INSTANCE = new ErrandsConfig();

    // UI language; blank falls back to "auto".
    public String language = "auto";

    // Errands per villager level (novice, apprentice, journeyman, expert, master).
    public int[] errandsPerLevel = {1, 2, 2, 3, 3};

    public boolean respectedBonusErrand = true;

    public boolean gradualTrust = true;

    /**
     * Only the length is checked in sanitized(); the values are not clamped.
     */
    public int[] trustVillageBonus = {0, 1, 3, 6, -1};

    // Cap on simultaneously active errands.
    public int maxActiveErrands = 5;

    // Config file version; sanitized() resets fields whose defaults changed in
    // later versions (the resets persist on the save() at the end of load()).
    public int configVersion = 5;

    // -- Pay per tier, in emeralds per minute --
    public double[] tierEmeraldsPerMinute = {0.6, 0.8, 1.0, 1.3, 1.6};

    public double marketPremium = 1.5;

    // -- Treasury --
    public double[] treasuryShare = {0.0, 0.0104, 0.0208, 0.0333, 0.05};      // novice..master
    public double[] treasuryVillageMultiplier = {0.5, 0.75, 1.0, 1.25, 1.5};
    public double treasuryDailyCap = 64;
    public int treasuryKeepDays = 504;

    // -- Trust network --
    public double networkBonusPerVillage = 0.05;
    public double networkBonusMax = 0.25;

    // -- Trials --
    public double trialCountFactor = 1.5;
    public double trialRewardMultiplier = 2.0;

    // -- Contracts --
    public boolean contracts = true;
    public double contractMinutes = 90;
    public double contractRewardMultiplier = 1.2;
    public int contractMaxEmeralds = 160;

    public int contractsForLegend = 3;
    public boolean fameTitles = true;
    public double patronDiscount = 0.45;
    public boolean groupOrders = true;
    public int groupOrderDays = 30;
    public double groupOrderScale = 1.0;
    public int groupRegularDays = 3;
    public double groupRewardEmeralds = 80;
    public double groupMinShare = 0.02;

    // Chart look: "auto", "globe" or "dnt".
    public String chartLook = "auto";

    private static final List<String> CHART_LOOKS = List.of("auto", "globe", "dnt");

    public boolean waystoneNames = true;
    public boolean emeraldRewards = false;

    // Admin tuning.
    public double xpMultiplier = 1.0;
    public double xpPerEmerald = 6;
    public int maxEmeraldsPerErrand = 64;
    public boolean talkMenu = true;
    public boolean bellOpensBoard = true;
    public int villageRadius = 64;
    public boolean showMarkers = true;
    public int markerRange = 24;
    public String villagerNames = "always";
    public int villagerNameRange = 32;
    public boolean showTracker = true;

    // Reputation discounts and surcharges at trades.
    public boolean tradeDiscounts = true;
    public double discountPerVillagerTier = 0.04;
    public double discountPerVillageTier = 0.06;
    public double maxDiscount = 0.40;
    public double surchargePerNegativePoint = 0.01;
    public double maxSurcharge = 0.50;

    public int hitPenalty = 2;
    public int killPenalty = 25;

    public static void load() {
        // The old file name is moved only when the new file doesn't exist yet. If the move fails,
        // the defaults are used and written to the new name.
        Path old = FILE.resolveSibling("villageerrands.json");
        if (!Files.exists(FILE) && Files.exists(old)) {
            try {
                Files.move(old, FILE);
            } catch (Exception e) {
                VillagersRemember.LOG.warn("Could not rename {}: {}", old, e.toString());
            }
        }
        ErrandsConfig loaded = null;
        if (Files.exists(FILE)) {
            try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
                // Gson builds the object through its no-arg constructor, so fields missing from
                // the file keep the defaults above. An empty file gives null, which also means
                // defaults.
                loaded = GSON.fromJson(reader, ErrandsConfig.class);
            } catch (Exception e) {
                VillagersRemember.LOG.warn("Could not read {}, using defaults: {}", FILE, e.toString());
            }
        }
        INSTANCE = loaded != null ? loaded.sanitized() : new ErrandsConfig();
        // Writes even when nothing was read, so a first start creates the file.
        save();  // persist any new fields and sanitised values
    }

    public static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
                GSON.toJson(INSTANCE, writer);
            }
        } catch (IOException e) {
            VillagersRemember.LOG.warn("Could not write {}: {}", FILE, e.toString());
        }
    }

    private ErrandsConfig sanitized() {
        if (language == null || language.isBlank()) language = "auto";
        // The value is compared in lower case but stored as given, so "Globe" passes and stays
        // "Globe".
        if (chartLook == null || !CHART_LOOKS.contains(chartLook.toLowerCase(Locale.ROOT)))
            chartLook = "auto";
        if (errandsPerLevel == null || errandsPerLevel.length != 5) {
            errandsPerLevel = new ErrandsConfig().errandsPerLevel;
        }
        // Clamps each entry, so 9 becomes 6 and -1 becomes 0.
        for (int i = 0; i < 5; i++) errandsPerLevel[i] = Math.clamp(errandsPerLevel[i], 0, 6);
        maxActiveErrands = Math.clamp(maxActiveErrands, 1, 27);
        if (trustVillageBonus == null || trustVillageBonus.length != 5) {
            trustVillageBonus = new ErrandsConfig().trustVillageBonus;
        }
        ErrandsConfig defaults = new ErrandsConfig();
        // Each version step resets the fields whose defaults changed. A version 3 file resets
        // emeraldRewards and the treasury fields and keeps its group values.
        if (configVersion < 2) contractRewardMultiplier = defaults.contractRewardMultiplier;
        if (configVersion < 3) {
            groupRewardEmeralds = defaults.groupRewardEmeralds;
            groupOrderScale = defaults.groupOrderScale;
        }
        if (configVersion < 4) emeraldRewards = defaults.emeraldRewards;
        if (configVersion < 5) {
            treasuryShare = defaults.treasuryShare;
            treasuryKeepDays = defaults.treasuryKeepDays;
        }
        // Stamping the current version makes these resets happen only once.
        configVersion = defaults.configVersion;   // current file: every field settled
        if (tierEmeraldsPerMinute == null || tierEmeraldsPerMinute.length != 5)
            tierEmeraldsPerMinute = defaults.tierEmeraldsPerMinute;
        // This runs after the version reset, so a reset array still passes the length check.
        if (treasuryShare == null || treasuryShare.length != 5) treasuryShare = defaults.treasuryShare;
        if (treasuryVillageMultiplier == null || treasuryVillageMultiplier.length != 5)
            treasuryVillageMultiplier = defaults.treasuryVillageMultiplier;
        treasuryDailyCap = Math.clamp(treasuryDailyCap, 0, 10_000);
        treasuryKeepDays = Math.clamp(treasuryKeepDays, 1, 10_000);
        networkBonusPerVillage = Math.clamp(networkBonusPerVillage, 0, 10);
        networkBonusMax = Math.clamp(networkBonusMax, 0, 10);
        for (int i = 0; i < 5; i++) tierEmeraldsPerMinute[i] = Math.clamp(tierEmeraldsPerMinute[i], 0, 100);
        xpPerEmerald = Math.clamp(xpPerEmerald, 0, 1000);
        // 9 * 64 = 576, nine stacks of 64.
        maxEmeraldsPerErrand = Math.clamp(maxEmeraldsPerErrand, 0, 9 * 64);
        marketPremium = Math.clamp(marketPremium, 0, 100);
        discountPerVillagerTier = Math.clamp(discountPerVillagerTier, 0, 1);
        discountPerVillageTier = Math.clamp(discountPerVillageTier, 0, 1);
        // Capped below 1 so a discount can never make a trade free.
        maxDiscount = Math.clamp(maxDiscount, 0, 0.95);
        xpMultiplier = Math.clamp(xpMultiplier, 0, 10);
        surchargePerNegativePoint = Math.clamp(surchargePerNegativePoint, 0, 1);
        maxSurcharge = Math.clamp(maxSurcharge, 0, 10);
        contractMinutes = Math.clamp(contractMinutes, 1, 10_000);
        contractRewardMultiplier = Math.clamp(contractRewardMultiplier, 0, 100);
        // 27 * 64 = 1728, twenty-seven stacks of 64.
        contractMaxEmeralds = Math.clamp(contractMaxEmeralds, 0, 27 * 64);
        contractsForLegend = Math.clamp(contractsForLegend, 1, 100);
        patronDiscount = Math.clamp(patronDiscount, 0, 0.95);
        groupOrderDays = Math.clamp(groupOrderDays, 1, 3650);
        groupRegularDays = Math.clamp(groupRegularDays, 1, 3650);
        // The lower bound keeps the scale above zero.
        groupOrderScale = Math.clamp(groupOrderScale, 0.01, 100);
        groupRewardEmeralds = Math.clamp(groupRewardEmeralds, 0, 100_000);
        groupMinShare = Math.clamp(groupMinShare, 0, 1);
        villageRadius = Math.clamp(villageRadius, 16, 256);
        markerRange = Math.clamp(markerRange, 4, 48);
        return this;
    }

    // Whole-config snapshots — the object form of load/save. fromJson returns
    // null for unreadable text and never touches the file.
    public static String toJson(ErrandsConfig config) {
        return GSON.toJson(config);
    }

    public static ErrandsConfig fromJson(String json) {
        try {
            ErrandsConfig config = GSON.fromJson(json, ErrandsConfig.class);
            // Gson returns null for empty text, which is passed on as null.
            return config == null ? null : config.sanitized();
        } catch (Exception e) {
            VillagersRemember.LOG.warn("Could not read settings: {}", e.toString());
            return null;
        }
    }

    /**
     * Stores the config as given, without running sanitized(). fromJson() output is already
     * sanitized.
     */
    public static void replace(ErrandsConfig config) {
        INSTANCE = config;
        save();
    }

    public int errandsFor(int villagerLevel) {
        // Levels outside 1..5 are clamped, so 0 reads the novice entry and 7 reads the master
        // entry.
        return errandsPerLevel[Math.clamp(villagerLevel, 1, 5) - 1];
    }
}
