/*
 * Builds a player's journal from their errand state and shows it as a written book without
 * changing what they really hold. pages assembles the text in order: a cover, a fame page,
 * collection pages of seven professions each, active errands, known villages by reputation, the
 * history newest first, and a hint page when there are neither active errands nor history. open
 * wraps those pages into a book item and sends it to the client with three packets whose order
 * matters. The private helpers style command links, villager faces, reputation tier colours and
 * stored village keys.
 */
package net.zennonor.villagersremember.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenBookPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.zennonor.villagersremember.Errand;
import net.zennonor.villagersremember.ErrandGenerator;
import net.zennonor.villagersremember.ErrandService;
import net.zennonor.villagersremember.ErrandText;
import net.zennonor.villagersremember.ErrandsConfig;
import net.zennonor.villagersremember.ErrandsData;
import net.zennonor.villagersremember.Fame;
import net.zennonor.villagersremember.Lang;
import net.zennonor.villagersremember.Legends;
import net.zennonor.villagersremember.Milestones;
import net.zennonor.villagersremember.Reputation;
import net.zennonor.villagersremember.Treasury;
import net.zennonor.villagersremember.VillageRegistry;
import net.zennonor.villagersremember.VillagerHeads;

/**
 * The player's journal shown as a written book.
 *
 * <p>The book only exists on the client: it is sent into the selected hotbar slot, opened, and the slot
 * is then resent with the item that is really there.
 */
public final class Chronicle
{
    /**
     * Entries per page in their sections; for example, five active errands at two per page make
     * three pages, the last holding one errand.
     */
    private static final int ERRANDS_PER_PAGE   = 2;
    private static final int VILLAGES_PER_PAGE  = 4;
    private static final int HISTORY_PER_PAGE   = 3;

    /**
     * Builds the book and opens it for the player. The selected hotbar slot is overwritten on the client
     * with the book, the book is opened, and the slot is then restored with a copy of the real item.
     */
    public static void open(ServerPlayer player)
    {
        // Each page is wrapped with Filterable.passThrough, so the same text is used whether or
        // not the client filters book content; the final true marks the content as already
        // resolved.
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        List<Filterable<Component>> pages = new ArrayList<>();
        for(Component page : pages(player)) pages.add(Filterable.passThrough(page));
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                Filterable.passThrough(Lang.raw(Lang.language(player), "book.title")), player.getScoreboardName(), 0,
                pages, true));

        // Hotbar slots sit at menu indices 36 to 44 of the inventory menu, so a selected slot of 3
        // is written as menu slot 39.
        int slot = 36 + player.getInventory().getSelectedSlot();
        InventoryMenu menu = player.inventoryMenu;

        // The book must be in the main hand before the open-book packet arrives, because that
        // packet names MAIN_HAND; each update takes a new state id from the menu.
        player.connection.send(new ClientboundContainerSetSlotPacket(
                menu.containerId, menu.incrementStateId(), slot, book));
        player.connection.send(new ClientboundOpenBookPacket(InteractionHand.MAIN_HAND));
        // A copy of the real selected item overwrites the client's book, so the book never reaches
        // the server inventory.
        player.connection.send(new ClientboundContainerSetSlotPacket(
                menu.containerId, menu.incrementStateId(), slot, player.getInventory().getSelectedItem().copy()));
    }

    /**
     * Every page of the book, in reading order: the cover, fame, the profession collection, active
     * errands, known villages sorted by reputation, and the history with the most recent errands first.
     */
    private static List<Component> pages(ServerPlayer player)
    {
        ServerLevel level = player.level();
        // All sections below read from this one state object.
        ErrandsData.PlayerState state = ErrandService.state(player);
        List<Component> pages = new ArrayList<>();

        // The village count on the cover uses the same Treasury keys as the village pages, so both
        // agree.
        MutableComponent cover = Component.empty()
                .append(Icons.of(Items.WRITABLE_BOOK))
                .append(Lang.tr(player, "book.title").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD)).append("\n")
                .append(Component.literal(player.getScoreboardName()).withStyle(ChatFormatting.DARK_GRAY)).append("\n\n")
                .append(Lang.tr(player, "book.day", ErrandGenerator.day(level))).append("\n")
                .append(Icons.of(Items.EMERALD)).append(Lang.tr(player, "book.completed", state.completed)).append("\n")
                .append(Icons.of(Items.PAPER)).append(Lang.tr(player, "book.accepted", state.active.size(), ErrandsConfig.INSTANCE.maxActiveErrands)).append("\n")
                .append(Icons.of(Items.BELL)).append(Lang.tr(player, "book.villages", Treasury.keys(state).size())).append("\n")
                .append(Icons.of(Items.NETHER_STAR)).append(Lang.tr(player, "book.fame", state.fame))
                .append("\n\n").append(link(Lang.tr(player, "book.open_journal"), "/errands"));
        pages.add(cover);

        // A title of 0 means none yet and is shown with the fame.title.0 text in dark gray.
        int title = Fame.title(state);
        MutableComponent fame = Component.empty()
                .append(Lang.tr(player, "book.section_fame").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD)).append("\n\n")
                .append(Lang.tr(player, "book.fame_title"))
                .append(title > 0
                        ? Fame.titleName(player, title).withStyle(ChatFormatting.BOLD)
                        : Lang.tr(player, "fame.title.0").withStyle(ChatFormatting.DARK_GRAY))
                .append("\n").append(Lang.tr(player, "book.fame_points", state.fame));
        // The next-title line appears only below MAX_TITLE, so TITLES is read at title + 1 only
        // then; at title 2 it names title 3 and shows its TITLES entry.
        if(title < Fame.MAX_TITLE)
        {
            fame.append("\n").append(Lang.tr(player, "book.fame_next", Fame.titleName(player, title + 1), Fame.TITLES[title + 1]).withStyle(ChatFormatting.DARK_GRAY));
        }
        // The sum over all contract counts, whatever their keys.
        int contracts = state.contracts.values().stream().mapToInt(Integer::intValue).sum();
        fame.append("\n\n").append(Icons.of(Items.PAPER)).append(Lang.tr(player, "book.contracts", contracts)).append("\n")
                .append(Icons.of(Items.NETHERITE_INGOT)).append(Lang.tr(player, "book.legends", state.legends.size(), Legends.professions().size()));
        // Legend entries are stored without a namespace, so "minecraft:" is added before looking
        // up the profession's display name.
        for(String prof : state.legends)
        {
            fame.append("\n ").append(Icons.of(Legends.icon(prof)))
                    .append(ErrandText.profession("minecraft:" + prof).copy().withColor(0xFF8000));
        }
        // patronOf only decides whether the section appears; the listed names come from scanning
        // every registered village for one whose patron is this player's UUID.
        if(!state.patronOf.isEmpty())
        {
            fame.append("\n\n").append(Icons.of(Items.BEACON)).append(Lang.tr(player, "book.patron"));
            VillageRegistry registry = VillageRegistry.get(level.getServer());
            for(VillageRegistry.Village v : registry.all())
            {
                if(player.getUUID().equals(v.patron))
                {
                    fame.append("\n ").append(Component.literal(ErrandText.villageName(player, v.center)).withStyle(ChatFormatting.GOLD));
                }
            }
        }
        pages.add(fame);

        List<String> professions = Milestones.COLLECTION;
        // The collection is split into blocks of seven; with 15 professions the blocks start at 0,
        // 7 and 14, giving three pages.
        for(int i = 0; i < professions.size(); i += 7)
        {
            MutableComponent page = Component.empty().append(Lang.tr(player, "book.section_collection").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            for(int j = i; j < Math.min(i + 7, professions.size()); j++)
            {
                String prof = professions.get(j);
                int[] c = Milestones.collection(state, prof);
                // c[0] is progress and c[1] the target; requiring c[1] > 0 keeps a profession with
                // a zero target from ever showing as complete.
                boolean full = c[1] > 0 && c[0] >= c[1];
                page.append("\n").append(ErrandText.profession("minecraft:" + prof).copy().withStyle(full ? ChatFormatting.DARK_GREEN : ChatFormatting.BLACK))
                        .append(Component.literal(" " + c[0] + "/" + c[1] + (full ? " \u2714" : "")).withStyle(full ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_GRAY));
            }
            pages.add(page);
        }

        List<ErrandsData.Active> active = state.active;
        for(int i = 0; i < active.size(); i += ERRANDS_PER_PAGE)
        {
            MutableComponent page = Component.empty().append(Lang.tr(player, "book.section_active").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            for(int j = i; j < Math.min(i + ERRANDS_PER_PAGE, active.size()); j++)
            {
                ErrandsData.Active a = active.get(j);
                Errand e = a.errand;
                // The villager may not be loaded in this level, so null is passed on and
                // villagerName gets no live entity.
                Villager villager = level.getEntity(e.villager()) instanceof Villager v ? v : null;
                page.append("\n\n").append(Icons.of(ErrandText.icon(e).getItem())).append(ErrandText.task(player, e).withStyle(ChatFormatting.BOLD)).append("\n")
                        .append(face(e)).append(" ").append(ErrandText.villagerName(player, e.villager(), villager));
                // The village line appears only when the errand names a village.
                e.village().ifPresent(v -> page.append("\n").append(Component
                        .literal(ErrandText.villageName(player, v) + " " + v.pos().getX() + ", " + v.pos().getZ()).withStyle(ChatFormatting.DARK_GRAY)));
                // One bar per objective, six units wide, filled from the player's progress on that
                // objective index.
                for(int k = 0; k < e.objectives().size(); k++)
                {
                    page.append("\n").append(Icons.of(ErrandText.icon(e.objectives().get(k)).getItem()))
                            .append(ErrandText.bar(ErrandService.progress(player, a, k), e.objectives().get(k).needed(), 6));
                }
                // The label switches between tracked and track, but both run the same track
                // command for this errand id.
                page.append("\n").append(link(
                        Lang.tr(player, state.isTracked(e.id()) ? "book.tracked" : "book.track"),
                        "/errands track " + e.id()));
            }
            pages.add(page);
        }

        List<Map.Entry<String, Integer>> villages = new ArrayList<>();
        for(String key : Treasury.keys(state))
        {
            // A village without a reputation entry counts as 0 points.
            villages.add(Map.entry(key, state.villageRep.getOrDefault(key, 0)));
        }
        // Highest reputation first; List.sort is stable, so villages with equal points keep their
        // Treasury key order.
        villages.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        for(int i = 0; i < villages.size(); i += VILLAGES_PER_PAGE)
        {
            MutableComponent page = Component.empty().append(Lang.tr(player, "book.section_villages").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            for(int j = i; j < Math.min(i + VILLAGES_PER_PAGE, villages.size()); j++)
            {
                // A key that does not parse is skipped but still uses a place on the page, so a
                // page can show fewer than four villages or only its heading.
                GlobalPos pos = parseVillage(villages.get(j).getKey());
                if(pos == null) continue;
                int points = villages.get(j).getValue();
                int tier = Reputation.tier(points, Reputation.VILLAGE_TIERS);
                page.append("\n\n").append(Icons.of(Items.BELL))
                        .append(Component.literal(ErrandText.villageName(player, pos)).withStyle(ChatFormatting.BOLD)).append("\n")
                        .append(Lang.tr(player, "rep.village." + tier).withStyle(tierColor(tier)))
                        .append(Component.literal(" (" + points + ")").withStyle(ChatFormatting.DARK_GRAY))
                        .append("\n").append(Component.literal(pos.pos().getX() + ", " + pos.pos().getZ()).withStyle(ChatFormatting.DARK_GRAY));
                // The discovery day is shown only when one was recorded for this key.
                Long found = state.discovered.get(villages.get(j).getKey());
                if(found != null)
                {
                    page.append("\n").append(Lang.tr(player, "book.found", found).withStyle(ChatFormatting.DARK_GRAY));
                }
            }
            pages.add(page);
        }

        List<Errand> history = state.history;
        // The inner loop moves i back one entry at a time, newest first.
        for(int i = history.size() - 1; i >= 0;)
        {
            MutableComponent page = Component.empty().append(Lang.tr(player, "book.section_history").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            // i keeps falling across pages; with seven entries the pages hold indices 6, 5, 4,
            // then 3, 2, 1, then 0, and the outer loop ends when i passes below zero.
            for(int j = 0; j < HISTORY_PER_PAGE && i >= 0; j++, i--)
            {
                Errand e = history.get(i);
                // historyDays is read with the same index as history, so it must have an entry for
                // every history index.
                page.append("\n\n").append(Lang.tr(player, "book.day", state.historyDays.get(i)).withStyle(ChatFormatting.DARK_GRAY)).append("\n")
                        .append(Icons.of(ErrandText.icon(e).getItem())).append(ErrandText.task(player, e)).append("\n")
                        .append(face(e)).append(" ").append(Lang.tr(player, "book.for", ErrandText.villagerName(player, e.villager(), null)).withStyle(ChatFormatting.DARK_GRAY));
            }
            pages.add(page);
        }
        // Collection and village pages do not count here; the hint page depends only on errands.
        if(history.isEmpty() && active.isEmpty())
        {
            pages.add(Component.empty().append(Lang.tr(player, "journal.empty"))
                    .append("\n\n").append(Lang.tr(player, "journal.how").withStyle(ChatFormatting.DARK_GRAY)));
        }

        return pages;
    }

    /**
     * The text is copied before styling, so the caller's component is left unchanged; clicking
     * runs the command and hovering shows it.
     */
    private static Component link(Component text, String command)
    {
        return text.copy().withStyle(s -> s.withColor(ChatFormatting.BLUE).withUnderlined(true)
                .withClickEvent(new ClickEvent.RunCommand(command))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(command))));
    }

    private static Component face(Errand e)
    {
        // Only the path parts of the profession and villager type ids are passed to the face
        // lookup.
        return VillagerHeads.face(
                ErrandText.path(e.profession()),
                ErrandText.path(e.villagerType()));
    }

    private static ChatFormatting tierColor(int tier)
    {
        // Tiers 0 to 3 each have their own colour; any other value, above 3 or below 0, falls to
        // gold.
        return switch(tier)
        {
            case 0 -> ChatFormatting.DARK_GRAY;
            case 1 -> ChatFormatting.BLACK;
            case 2 -> ChatFormatting.DARK_GREEN;
            case 3 -> ChatFormatting.DARK_BLUE;
            default -> ChatFormatting.GOLD;
        };
    }

    private static GlobalPos parseVillage(String key)
    {
        // Keys have the form dimension|x|y|z; "minecraft:overworld|100|64|-200" gives the
        // overworld position 100, 64, -200.
        String[] p = key.split("\\|");
        // Anything but exactly four parts is rejected before parsing.
        if(p.length != 4) return null;
        try
        {
            return GlobalPos.of(
                    ResourceKey.create(Registries.DIMENSION, Identifier.parse(p[0])),
                    new BlockPos(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3])));
        }
        catch(RuntimeException e)
        {
            // A bad dimension id or number throws a runtime exception while parsing, which is
            // turned into null so the caller skips that village.
            return null;
        }
    }
}
