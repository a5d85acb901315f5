package net.zennonor.villagersremember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Recognition. A player's fame sets their **title**, shown as a scoreboard-team
 * prefix over their name and announced on the HUD when a new one is reached.
 * The highest title also unlocks legend goods at wandering traders.
 */
public final class Fame {

    /** Fame thresholds for titles 0..3.
     *  Title 3 also unlocks the legend goods. */
    public static final int[] TITLES = {0, 100, 500, 1500};
    /** Highest earnable title. */
    public static final int MAX_TITLE = TITLES.length - 1;
    /** Title colours, indexed by title. */
    public static final int[] COLORS = {0xAAAAAA, 0x55FF55, 0x55AAFF, 0xFF8000};

    private static final String TEAM = "ve_fame_";

    // ---- fame rewards ----
    public static final int TRIAL        = 10;
    public static final int CONTRACT     = 15;
    public static final int DISCOVER     = 5;
    public static final int HERO         = 50;
    public static final int PATRON       = 100;

    /** The title for this much fame. */
    public static int title(int fame) {
        int t = 0;
        // TITLES must stay ascending, because the last threshold met wins. For example, fame 600
        // gives title 2 (500 ≤ 600 < 1500), and any fame below 0 stays at title 0.
        for (int i = 0; i < TITLES.length; i++) if (fame >= TITLES[i]) t = i;
        return t;
    }

    public static int title(ErrandsData.PlayerState p) { return title(p.fame); }

    /** Title name, coloured by title. */
    public static MutableComponent titleName(ServerPlayer p, int title) {
        // The clamp keeps the colour lookup in range for any title. The translation key still uses
        // the unclamped number.
        return Lang.tr(p, "fame.title." + title).withColor(COLORS[Math.clamp(title, 0, MAX_TITLE)]);
    }

    /**
     * Gain fame. A new title is announced with a HUD title, a chat line and a
     * sound, and the scoreboard prefix is updated.
     */
    public static void add(ServerPlayer p, int amount) {
        // Zero or negative amounts do nothing, so this path never lowers fame.
        if (amount <= 0) return;
        ErrandsData data = ErrandsData.get(p.level().getServer());
        ErrandsData.PlayerState s = data.player(p.getUUID());
        // Titles before and after are compared so only crossing a threshold is announced. A gain
        // that skips several titles announces just the last one.
        int before = title(s);
        s.fame += amount;
        data.setDirty();
        int after = title(s);
        if (after > before) {
            // The chat line keeps a record the HUD title doesn't.
            Hud.title(p, Lang.tr(p, "fame.new_title").withStyle(ChatFormatting.GOLD), titleName(p, after));
            p.sendSystemMessage(Lang.tr(p, "fame.new_title_chat",
                    titleName(p, after)).withStyle(ChatFormatting.GOLD));
            p.level().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                    SoundSource.PLAYERS, 0.8F, 1.0F);
            updateTeam(p);
        }
        Milestones.check(p);
    }

    /**
     * Show the title as a styled scoreboard prefix over the player's name, through
     * one team per title. Skipped while a team not of ours already owns the name;
     * only our own teams get changed. Gated on {@link ErrandsConfig#fameTitles};
     * when off, the player is taken out of our team.
     */
    public static void updateTeam(ServerPlayer p) {
        Scoreboard sb = p.level().getServer().getScoreboard();
        String name = p.getScoreboardName();
        PlayerTeam current = sb.getPlayersTeam(name);
        // No team at all counts as ours. Our teams are known only by the name prefix.
        boolean ours = current == null || current.getName().startsWith(TEAM);
        if (!ours) return;   // someone else owns the name: never fight them over it
        // With titles switched off this is forced to 0, which takes the player out of our team
        // below.
        int title = ErrandsConfig.INSTANCE.fameTitles ? title(ErrandService.state(p)) : 0;
        if (title == 0) {
            if (current != null) sb.removePlayerFromTeam(name, current);
            return;
        }
        // One shared team per title, such as "ve_fame_2". It is created once and reused for every
        // player at that title.
        PlayerTeam team = sb.getPlayerTeam(TEAM + title);
        if (team == null) {
            team = sb.addPlayerTeam(TEAM + title);
            team.setDisplayName(Component.literal("Villagers Remember: " + Lang.raw("en_us", "fame.title." + title)));
        }
        // Translatable prefix with the English title as fallback. Rewritten only
        // when it changed.
        Component prefix = Component.empty()
                .append(Component.literal("[").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.translatableWithFallback("villagersremember.fame.prefix." + title,
                        Lang.raw("en_us", "fame.title." + title)).withColor(COLORS[title]))
                .append(Component.literal("] ").withStyle(ChatFormatting.DARK_GRAY));
        if (!prefix.equals(team.getPlayerPrefix())) team.setPlayerPrefix(prefix);
        if (current != team) sb.addPlayerToTeam(name, team);   // moving drops the old one
    }

    // ----------------------------------------------------------- legend goods --
    /**
     * Rare trades offered by a wandering trader once the player reaches
     * {@link #MAX_TITLE}: item, count, emerald price.
     */
    private static final Object[][] LEGEND_GOODS = {
            {Items.ENCHANTED_GOLDEN_APPLE, 1, 48}, {Items.TOTEM_OF_UNDYING, 1, 40},
            {Items.HEART_OF_THE_SEA, 1, 32}, {Items.SNIFFER_EGG, 1, 24},
            {Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE, 1, 36}, {Items.TRIDENT, 1, 40},
            {Items.ECHO_SHARD, 4, 24}, {Items.DRAGON_BREATH, 4, 20},
    };
    /** Entity tag marking a trader we already added goods to (so: once per trader). */
    public static final String LEGEND_TAG = "villagersremember_legend_goods";
    /** How many of the above each trader carries. */
    private static final int LEGEND_OFFERS = 3;

    /**
     * Append the legend offers to this trader's offer list, once per trader,
     * for a player at the highest title.
     */
    public static void legendGoods(ServerPlayer p, WanderingTrader trader) {
        // Only players at the highest title trigger legend goods.
        if (title(ErrandService.state(p)) < MAX_TITLE) return;
        if (trader.entityTags().contains(LEGEND_TAG)) return;
        // The tag is set before the offers are added. Any later call for this trader returns
        // early, whichever player makes it.
        trader.addTag(LEGEND_TAG);
        // Three of the eight, chosen per trader from its UUID.
        List<Object[]> goods = new ArrayList<>(List.of(LEGEND_GOODS));
        // Seeding from the UUID bits makes the pick repeatable for a given trader.
        Collections.shuffle(goods, new Random(trader.getUUID().getLeastSignificantBits()));
        // LEGEND_OFFERS must not exceed the eight entries, or subList throws. Each offer costs
        // emeralds only and can be used once.
        for (Object[] g : goods.subList(0, LEGEND_OFFERS))
            trader.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, (int) g[2]),
                    new ItemStack((Item) g[0], (int) g[1]), 1, 1, 0f));
        p.sendSystemMessage(Lang.tr(p, "fame.legend_goods").withColor(COLORS[MAX_TITLE]));
    }

    private Fame() {}
}
