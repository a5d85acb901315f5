/*
 * Builds the server-side dialog menus a player sees around villagers and village bells: the
 * greeting, one villager's errand list, a single errand card, the village board with its order,
 * residents and rename screens, the journal, the treasury and the top-reward choice. Each screen
 * reads the player's ErrandsData.PlayerState, assembles a title, body messages and buttons, and
 * hands them to show, which opens a MultiActionDialog. Most buttons come from button(), which
 * registers a Consumer<ServerPlayer> with DialogActions.command and fires it through a run-command
 * click event. Nearly every action ends by reopening a screen, so the player sees state that is
 * read again after the change. A Place record carries the distance test, the errand filter and the
 * way back, and these are tested again on click.
 */
package net.zennonor.villagersremember.ui;

import com.mojang.serialization.JavaOps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.ClientboundClearDialogPacket;
import net.minecraft.server.dialog.ActionButton;
import net.minecraft.server.dialog.CommonButtonData;
import net.minecraft.server.dialog.CommonDialogData;
import net.minecraft.server.dialog.DialogAction;
import net.minecraft.server.dialog.Input;
import net.minecraft.server.dialog.MultiActionDialog;
import net.minecraft.server.dialog.action.CommandTemplate;
import net.minecraft.server.dialog.action.ParsedTemplate;
import net.minecraft.server.dialog.action.StaticAction;
import net.minecraft.server.dialog.body.DialogBody;
import net.minecraft.server.dialog.body.ItemBody;
import net.minecraft.server.dialog.body.PlainMessage;
import net.minecraft.server.dialog.input.TextInput;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.phys.Vec3;
import net.zennonor.villagersremember.Errand;
import net.zennonor.villagersremember.ErrandGenerator;
import net.zennonor.villagersremember.ErrandPools;
import net.zennonor.villagersremember.ErrandService;
import net.zennonor.villagersremember.ErrandText;
import net.zennonor.villagersremember.ErrandsConfig;
import net.zennonor.villagersremember.ErrandsData;
import net.zennonor.villagersremember.GroupOrder;
import net.zennonor.villagersremember.Hud;
import net.zennonor.villagersremember.Lang;
import net.zennonor.villagersremember.Milestones;
import net.zennonor.villagersremember.Objective;
import net.zennonor.villagersremember.Patron;
import net.zennonor.villagersremember.Reputation;
import net.zennonor.villagersremember.TopRewards;
import net.zennonor.villagersremember.Treasury;
import net.zennonor.villagersremember.Trust;
import net.zennonor.villagersremember.VillageRegistry;
import net.zennonor.villagersremember.VillagerHeads;
import net.zennonor.villagersremember.Villages;
import net.zennonor.villagersremember.Platform;
import net.zennonor.villagersremember.mixin.VillagerInvoker;

/**
 * The menus of the giver — as dialogs. Greeting, the villager's board, one task,
 * the journal, and the board of the whole village.
 *
 * All menus live right here, so they can switch between each other.
 */
public final class ErrandDialogs {

    /** A menu that knows where it stands — so "handing in" can never happen at a distance. */
    private record Place(
            Predicate<ServerPlayer> near,
            Predicate<Errand> handsIn,
            Consumer<ServerPlayer> back
    ) {}

    /**
     * Width for body messages and for full-width list buttons: errand rows, resident rows and the
     * journal button all use it, so each entry fills one row.
     */
    private static final int LIST_WIDTH = 320;

    /**
     * Width for prose boxes such as rewards, help and confirmation text. It is also the lower
     * bound when the treasury list box grows to fit its widest line.
     */
    private static final int TEXT_WIDTH = 320;
    /**
     * Width of the board's two-column buttons. The back button in villagerView uses MENU_WIDTH -
     * 5, which is 150, the same width as the other back buttons.
     */
    private static final int MENU_WIDTH = 155;

    // two greeting buttons share one row
    private static final int GREET_WIDTH = 74;

    /**
     * Interaction distance in blocks. Every check compares squared distances against REACH *
     * REACH, which is 64, so no square root is needed.
     */
    private static final double REACH = 8.0;

    /**
     * Excludes the unemployed and nitwit professions by their id strings. greet uses it both for
     * the price line and for the trade button.
     */
    public static boolean canTrade(Villager villager) {
        String profession = ErrandGenerator.professionId(villager.getVillagerData());
        return !profession.equals("minecraft:none") && !profession.equals("minecraft:nitwit");
    }

    // ----- greeting -----

    /** Right-click on a villager. The dialog shows who this villager is and what the player is owed. */
    public static void greet(ServerPlayer player, Villager villager) {
        // Every screen in this class calls DialogActions.begin first, before button() registers
        // any action for the dialog being built.
        DialogActions.begin(player);

        ServerLevel level = player.level();
        ErrandsData.PlayerState state = ErrandService.state(player);
        ErrandGenerator.Giver giver = ErrandGenerator.Giver.of(villager);

        // Raw villager points and the derived tier are read separately: the greeting key uses the
        // tier, but negative points override it with the cold greeting.
        int points = Reputation.villager(state, villager.getUUID());
        int tier = Reputation.villagerTier(state, villager.getUUID());
        boolean errands = ErrandGenerator.givesErrands(villager);
        // errands stay hidden until the villager trusts the player
        boolean locked = errands && !Trust.trusts(level.getServer(), state, giver);

        // The title is the villager's face icon, built from profession and type paths, followed by
        // the name that ErrandText resolves for this player.
        Component title = Component.empty()
                .append(VillagerHeads.face(ErrandText.path(giver.profession()), ErrandText.path(giver.type())))
                .append(" ").append(ErrandText.villagerName(player, villager.getUUID(), villager));

        // Game day from ErrandGenerator; combined with the UUID below, it makes the greeting line
        // change from one day to the next.
        long day = ErrandGenerator.day(level);
        // floorMod keeps the result at 0 or 1 even when the UUID bits are negative, so variant is
        // always 1 or 2. For example, odd low bits on day 10 give floorMod(odd + 10, 2) = 1, so
        // variant 2. The next day it flips, and villagers with differently signed bits are offset
        // from each other.
        int variant = Math.floorMod(villager.getUUID().getLeastSignificantBits() + day, 2) + 1;
        // negative points get a cold greeting
        String key = points < 0 ? "greet.cold." + variant : "greet." + tier + "." + variant;
        // Lang.raw returns the plain string in the player's language rather than a component, so
        // it can be wrapped by quotedLine and, when locked, have %s replaced.
        String line = Lang.raw(Lang.language(player), key);
        // A locked giver names the villager the player must win over instead. The chain goes giver
        // village center, then registry village, then Trust.trusted. Any empty step ends in the
        // greet.locked.none line, which names nobody.
        if (locked) {
            Optional<UUID> trusted = giver.village()
                    .flatMap(c -> VillageRegistry.get(level.getServer()).byCenter(c))
                    .flatMap(v -> Trust.trusted(level.getServer(), state, v));
            line = trusted
                    .map(id -> Lang.raw(Lang.language(player), "greet.locked." + variant)
                            .replace("%s", ErrandText.villagerName(player, id, Villages.loaded(level, id))))
                    .orElse(Lang.raw(Lang.language(player), "greet.locked.none"));
        }

        // The spoken line comes first. The optional trial note, the profession line, the standing
        // block and the price line are each appended below it in that order.
        MutableComponent text = Component.empty().append(ErrandText.quotedLine(line));
        // The trial note needs the errand list to be open to the player (errands and not locked)
        // and at least one pending trial with this villager.
        if (errands && !locked && Reputation.trialPending(state, villager.getUUID()) > 0) {
            text.append("\n").append(ErrandText.quotedLine(Lang.raw(Lang.language(player), "greet.trial")));
        }
        // Math.clamp keeps the level inside 1..5, the range of the merchant.level.N translation
        // keys, so an out-of-range level still finds a key.
        text.append("\n\n").append(Component.empty()
                .append(ErrandText.profession(giver.profession()).copy())
                .append(" (").append(Component.translatable("merchant.level." + Math.clamp(giver.level(), 1, 5))).append(")")
                .withStyle(ChatFormatting.GRAY));

        // Who they are and how well the player knows them — one block, as on the board.
        if (errands && !locked) {
            // Standing is shown only when errands are unlocked, the same condition as the tasks
            // button, so a distrustful villager shows no progress bar.
            text.append("\n").append(villagerStanding(player, state, villager.getUUID()));
        }

        // The price line is only for villagers who can trade. The factor comes from Reputation
        // using both the villager and the village.
        if (canTrade(villager)) {
            double factor = Reputation.priceFactor(state, villager.getUUID(), giver.village());
            // A factor of 0.85 gives round(-0.15 * 100) = -15, shown as "-15%" in green. A factor
            // of 1.1 gives "+10%" in red. The "+" is only added for positive values, because
            // negative numbers carry their own sign.
            int percent = (int) Math.round((factor - 1.0) * 100);
            // A percent that rounds to zero shows nothing; for example, a factor of 1.004 rounds
            // to 0 and hides the line.
            if (percent != 0) {
                text.append("\n").append(Lang.tr(player, "greet.prices").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal((percent > 0 ? "+" : "") + percent + "%")
                                .withStyle(percent < 0 ? ChatFormatting.GREEN : ChatFormatting.RED));
            }
        }

        // The greeting has a single body message; all its information is gathered in text above.
        List<DialogBody> body = List.of(new PlainMessage(text, LIST_WIDTH));

        List<ActionButton> buttons = new ArrayList<>();

        // errands — only from a giver who trusts the player
        if (errands && !locked) {
            // open counts work still to do with this giver: shown errands the player can still
            // accept, plus the player's active errands from this villager that cannot be handed in
            // yet.
            int open = 0;
            boolean ready = false;
            // Shown errands are counted only when their status is AVAILABLE.
            for (Errand e : ErrandGenerator.shown(level, giver, state)) {
                if (ErrandService.status(player, e) == ErrandService.Status.AVAILABLE) open++;
            }
            // Active errands are matched to this villager by UUID. A hand-in-ready one sets the
            // check mark instead of adding to open.
            for (ErrandsData.Active a : state.active) {
                if (!a.errand.villager().equals(villager.getUUID())) continue;
                if (ErrandService.canHandIn(player, a)) ready = true;
                else open++;
            }
            // The label turns yellow when open is above zero and gray when it is zero. A green
            // check is appended when something can be handed in.
            MutableComponent label = Component.empty()
                    .append(Icons.of(Items.WRITABLE_BOOK))
                    .append(Lang.tr(player, "greet.tasks", open)
                            .withStyle(open > 0 ? ChatFormatting.YELLOW : ChatFormatting.GRAY));
            if (ready) label.append(Component.literal(" ✔").withStyle(ChatFormatting.GREEN));
            // GREET_WIDTH is about half a row, so the tasks and trade buttons fit side by side in
            // the two-column layout passed to show.
            buttons.add(button(player, label, null, GREET_WIDTH, p -> villager(p, villager)));
        }

        // trading: the opening of the trading window.
        if (canTrade(villager) && !villager.getOffers().isEmpty()) {
            // Trade appears only for a trading profession whose offer list is not empty; clicking
            // it runs trade.
            buttons.add(button(player,
                    Component.empty().append(Icons.of(Items.EMERALD))
                            .append(Lang.tr(player, "button.trade").withStyle(ChatFormatting.GREEN)),
                    null, GREET_WIDTH, p -> trade(p, villager)));
        }

        // Two columns hold the tasks and trade buttons. When neither button exists, show puts the
        // close button alone in one column.
        show(player, title, body, buttons, closeButton(player), 2);
    }

    /**
     * Runs later, on click, so the checks below act on the villager as it is then, not as it was
     * when the greeting was built.
     */
    private static void trade(ServerPlayer player, Villager villager) {
        // close the dialog before opening the trading screen
        player.connection.send(ClientboundClearDialogPacket.INSTANCE);
        // A dead villager or one further than REACH ends the action silently. The dialog has
        // already been cleared by then.
        if (!villager.isAlive() || villager.distanceToSqr(player) > REACH * REACH) return;
        // A villager already trading gets a gray message to this player instead of a second
        // trading screen.
        if (villager.isTrading()) {
            player.sendSystemMessage(Lang.tr(player, "trade.busy").withStyle(ChatFormatting.GRAY));
            return;
        }
        // The mixin accessor is tried first. Otherwise Platform.invokeHidden is called with the
        // method name "startTrading" and the player as argument.
        if (villager instanceof VillagerInvoker invoker) invoker.villagersremember$startTrading(player);
        else Platform.invokeHidden(villager, Villager.class, "startTrading", player);
    }

    // ----- the villager's board -----

    public static void villager(ServerPlayer player, Villager villager) {
        // The villager's own board: near means alive and closer than REACH, hand-in accepts only
        // errands whose villager UUID is this one, and back rebuilds this board for the same
        // entity.
        Place place = new Place(
                p -> villager.isAlive() && villager.distanceToSqr(p) < REACH * REACH,
                e -> e.villager().equals(villager.getUUID()),
                p -> villager(p, villager)
        );
        // fromList is false here, so the exit button closes the dialog instead of returning to the
        // residents list.
        villagerView(player, ErrandGenerator.Giver.of(villager), villager, place, false);
    }

    /** The errands of one giver; {@code fromList} makes the exit lead back instead of closing. */
    private static void villagerView(ServerPlayer player, ErrandGenerator.Giver giver, Villager entity,
                                     Place place, boolean fromList) {
        // Shared by villager() and by the residents list. The entity may be null when the villager
        // is not loaded, and ErrandText.villagerName receives that null as is.
        DialogActions.begin(player);
        ServerLevel level = player.level();
        ErrandsData.PlayerState state = ErrandService.state(player);

        String prof = ErrandText.path(giver.profession());
        String type = ErrandText.path(giver.type());
        // The name is resolved by giver id, so it also works for a villager that is known only
        // from the registry.
        String name = ErrandText.villagerName(player, giver.id(), entity);

        Component title = Component.empty()
                .append(VillagerHeads.face(prof, type))
                .append(" ")
                .append(Lang.tr(player, "menu.villager", name));

        // The body has an info block, plus a "no errands" note when the list below ends up empty.
        List<DialogBody> body = new ArrayList<>();
        // Who they are and how well the player knows them — one block, as on the board.
        MutableComponent info = Component.empty()
                .append(ErrandText.profession(giver.profession()).copy().withStyle(ChatFormatting.GRAY))
                .append(Component.literal(" (").withStyle(ChatFormatting.GRAY))
                .append(Component.translatable("merchant.level." + Math.clamp(giver.level(), 1, 5))
                        .withStyle(ChatFormatting.GRAY))
                .append(Component.literal(")").withStyle(ChatFormatting.GRAY))
                .append("\n").append(villagerStanding(player, state, giver.id()));
        // The village standing line is added only when the giver belongs to a village; a giver
        // without one shows just profession and personal standing.
        giver.village().ifPresent(v -> {
            Reputation.Standing standing = Reputation.standing(state, giver.village());
            info.append("\n").append(Icons.of(Items.BELL))
                    .append(Component.literal(ErrandText.villageName(player, v) + ": ").withStyle(ChatFormatting.GRAY))
                    .append(Lang.tr(player, "rep.village." + standing.tier())
                            .withColor(ErrandText.tierColor(standing.tier())));
        });
        body.add(new PlainMessage(info, LIST_WIDTH));

        // Keeps the caller's distance and hand-in tests but rebuilds this view on return. The
        // entity is looked up again by id at that moment, and place and fromList are passed on so
        // the next back still leads where this view's exit leads.
        Place self = new Place(place.near(), place.handsIn(), p ->
                villagerView(p, giver, Villages.loaded(p.level(), giver.id()), place, fromList));

        List<ActionButton> buttons = new ArrayList<>();
        // shown is the giver's current offer list for this player, generated by ErrandGenerator
        // from level, giver and state.
        List<Errand> shown = ErrandGenerator.shown(level, giver, state);

        // Active errands from this giver come first. They are skipped when their id is also in
        // shown, so an accepted errand that is still offered appears once, in the shown loop
        // below.
        for (ErrandsData.Active a : state.active) {
            String id = a.errand.id();
            if (!a.errand.villager().equals(giver.id())) continue;
            if (shown.stream().anyMatch(o -> o.id().equals(id))) continue;
            buttons.add(listButton(player, a.errand, entity, false, self));
        }
        // listButton is called with withFace false, because the giver's face would repeat the
        // title.
        for (Errand e : shown) buttons.add(listButton(player, e, entity, false, self));

        // Tested before the journal button is added, so the note appears only when there is no
        // errand button at all.
        if (buttons.isEmpty()) {
            body.add(new PlainMessage(Lang.tr(player, "menu.no_errands").withStyle(ChatFormatting.GRAY), LIST_WIDTH));
        }

        // The journal's back button returns here through self.back().
        buttons.add(journalButton(player, self.back()));

        // opened from the residents list: back there; otherwise close
        ActionButton exit = fromList
                ? button(player, Lang.tr(player, "menu.back"), null, MENU_WIDTH - 5, place.back())
                : closeButton(player);

        // One column, one errand per row.
        show(player, title, body, buttons, exit, 1);
    }

    /**
     * How the player stands with this villager — a status line and the way up.
     */
    private static Component villagerStanding(ServerPlayer player, ErrandsData.PlayerState state, UUID villager) {
        // Status line with tier name and tier color. A bar toward the next tier follows, and a
        // trial line is added when a trial is pending.
        int points = Reputation.villager(state, villager);
        int tier = Reputation.villagerTier(state, villager);
        MutableComponent line = Component.empty()
                .append(Lang.tr(player, "standing.villager").withStyle(ChatFormatting.GRAY))
                .append(Lang.tr(player, "rep.villager." + tier).withColor(ErrandText.tierColor(tier)));
        // The bar needs VILLAGER_TIERS[tier + 1], so it is drawn only below MAX_TIER, which keeps
        // the index in range. Negative points are clamped to 0, so a villager at -5 shows an empty
        // bar.
        if (tier < Reputation.MAX_TIER) {
            line.append(" ").append(ErrandText.bar(Math.max(0, points),
                    Reputation.VILLAGER_TIERS[tier + 1], 8));
        }
        if (Reputation.trialPending(state, villager) > 0) {
            line.append("\n").append(Lang.tr(player, "standing.trial").withStyle(ChatFormatting.GOLD));
        }
        return line;
    }

    // ----- the board of the village -----

    public static void board(ServerPlayer player, GlobalPos bell, GlobalPos center) {
        // The bell's village is found by its center. If it is not in the registry, the dialog is
        // cleared and nothing else is shown.
        DialogActions.begin(player);
        ServerLevel level = player.level();
        Optional<VillageRegistry.Village> found = VillageRegistry.get(level.getServer()).byCenter(center);
        if (found.isEmpty()) {
            player.connection.send(ClientboundClearDialogPacket.INSTANCE);
            return;
        }
        VillageRegistry.Village village = found.get();
        ErrandsData.PlayerState state = ErrandService.state(player);

        // Title is a bell icon plus the village name for this player's language.
        Component title = Component.empty()
                .append(Icons.of(Items.BELL))
                .append(Lang.tr(player, "menu.board", ErrandText.villageName(player, village.center)));
        List<DialogBody> body = new ArrayList<>();
        // The body starts with villageStanding, then the patron block.
        body.add(new PlainMessage(villageStanding(player, state, village), LIST_WIDTH));

        // who governs here, and how to become the patron
        Patron.check(level.getServer(), Optional.of(village.center));
        body.add(patronBody(player, state, village));

        // Unlike greet, open here counts every board entry whose status is not DONE, including
        // accepted and ready ones. READY also sets the check mark.
        int open = 0;
        boolean ready = false;
        for (Villages.Entry entry : Villages.board(player, village)) {
            ErrandService.Status status = ErrandService.status(player, entry.errand());
            if (status != ErrandService.Status.DONE) open++;
            if (status == ErrandService.Status.READY) ready = true;
        }
        // The button says plainly what is behind it — so what is inside is no surprise.
        MutableComponent errandsLabel = Component.empty()
                .append(Icons.of(Items.WRITABLE_BOOK))
                .append(Lang.tr(player, "board.errands", open)
                        .withStyle(open > 0 ? ChatFormatting.YELLOW : ChatFormatting.GRAY));
        if (ready) errandsLabel.append(Component.literal(" ✔").withStyle(ChatFormatting.GREEN));

        List<ActionButton> buttons = new ArrayList<>();
        // a tooltip would say what the button already says
        buttons.add(button(player, errandsLabel, null, MENU_WIDTH, p -> boardErrands(p, bell, village.center)));
        // The residents count shown is village.workers().size(); the residents screen itself lists
        // every resident who is not a baby.
        buttons.add(button(player,
                Component.empty().append(Icons.of(Items.PLAYER_HEAD))
                        .append(Lang.tr(player, "board.residents", village.workers().size()).withStyle(ChatFormatting.AQUA)),
                null, MENU_WIDTH, p -> residents(p, bell, village.center)));

        // what the village needs — name, progress, own contribution
        GroupOrder.current(level.getServer(), village).ifPresent(view -> {
            // Progress is capped at the target, so an order brought past its goal reads
            // target/target, e.g. 70 delivered of 64 shows 64/64.
            MutableComponent label = Component.empty()
                    .append(Icons.of(view.kind().icon))
                    .append(Lang.tr(player, "group.button",
                            Math.min(view.order().progress, view.target()), view.target())
                            .withStyle(view.done() ? ChatFormatting.GREEN : ChatFormatting.GOLD));
            // A finished order turns the label green and adds the check mark.
            if (view.done()) label.append(Component.literal(" ✔").withStyle(ChatFormatting.GREEN));
            // the order's name as the tooltip: at half a row the task itself does not fit
            buttons.add(button(player, label,
                    Lang.tr(player, "group." + view.kind().key() + ".name"),
                    MENU_WIDTH, p -> villageOrder(p, bell, village.center)));
        });

        // The treasury's back button reopens this board.
        addIfAny(buttons, treasuryButton(player, p -> board(p, bell, village.center), MENU_WIDTH));
        // into the journal from here too
        buttons.add(journalButton(player, p -> board(p, bell, village.center), MENU_WIDTH));

        // A village can be tracked as a goal too.
        String key = ErrandsData.villageKey(village.center);
        // Village tracking uses the key from ErrandsData.villageKey, stored in the player's
        // trackedVillages set.
        boolean trackedVillage = state.trackedVillages.contains(key);
        // The label and tooltip come from the state when the board was built; the click reads the
        // state again.
        buttons.add(button(player,
                Lang.tr(player, trackedVillage ? "board.tracked_village" : "board.track_village")
                        .withStyle(trackedVillage ? ChatFormatting.GOLD : ChatFormatting.WHITE),
                Lang.tr(player, trackedVillage ? "button.tracked_tip" : "button.track_tip"),
                MENU_WIDTH, p -> {
                    // Toggle: if remove finds the key it is dropped, otherwise it is added, so
                    // each click flips it. setDirty marks the saved data changed, the HUD is
                    // refreshed, and the board reopens to show the new label.
                    ErrandsData.PlayerState st = ErrandService.state(p);
                    if (!st.trackedVillages.remove(key)) st.trackedVillages.add(key);
                    ErrandsData.get(p.level().getServer()).setDirty();
                    Hud.refresh(p);
                    board(p, bell, village.center);
                }));

        // Only the current patron, compared by UUID when the board is built, gets the rename
        // button.
        if (player.getUUID().equals(village.patron)) {
            buttons.add(button(player,
                    Component.empty().append(Icons.of(Items.NAME_TAG))
                            .append(Lang.tr(player, "patron.rename_button").withStyle(ChatFormatting.GOLD)),
                    null, MENU_WIDTH, p -> renameVillage(p, bell, village.center)));
        }

        // The board uses two columns of MENU_WIDTH buttons with close as the exit.
        show(player, title, body, buttons, closeButton(player), 2);
    }

    /** Who governs the village — or how to become its patron. */
    private static DialogBody patronBody(ServerPlayer player, ErrandsData.PlayerState state,
                                         VillageRegistry.Village village) {
        // Without a patron, the text says so. Only at the top village tier does it add how many
        // best friends the player has against the required Patron.BEST_FRIENDS.
        if (village.patron == null) {
            MutableComponent text = Lang.tr(player, "patron.none").withStyle(ChatFormatting.GRAY);
            if (Reputation.villageTier(state, Optional.of(village.center)) >= Reputation.MAX_TIER) {
                text.append("\n").append(Lang.tr(player, "patron.how",
                        Patron.bestFriends(state, village), Patron.BEST_FRIENDS)
                        .withStyle(ChatFormatting.YELLOW));
            }
            return new PlainMessage(text, LIST_WIDTH);
        }

        // the patron's head next to the name
        ItemStack head = new ItemStack(Items.PLAYER_HEAD);
        // An online patron's head uses their full game profile. An offline patron gets an
        // unresolved profile built from the UUID alone.
        ServerPlayer online = player.level().getServer().getPlayerList().getPlayer(village.patron);
        head.set(DataComponents.PROFILE, online != null
                ? ResolvableProfile.createResolved(online.getGameProfile())
                : ResolvableProfile.createUnresolved(village.patron));

        // A missing stored name shows as "?".
        String name = village.patronName != null ? village.patronName : "?";
        MutableComponent text = Component.empty()
                .append(Lang.tr(player, "patron.label").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(name).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        // The patron sees their discount as a whole percent, e.g. a patronDiscount of 0.1 gives
        // 10.
        if (player.getUUID().equals(village.patron)) {
            text.append("\n").append(Lang.tr(player, "patron.you",
                    Math.round(ErrandsConfig.INSTANCE.patronDiscount * 100)).withStyle(ChatFormatting.GREEN));
        } else if (Patron.qualifies(state, village)) {
            // Another player who meets Patron.qualifies is told they can challenge.
            text.append("\n").append(Lang.tr(player, "patron.challenge").withStyle(ChatFormatting.YELLOW));
        }

        // a small head next to the text
        return new ItemBody(ItemStackTemplate.fromNonEmptyStack(head),
                Optional.of(new PlainMessage(text, 220)), false, false, 16, 16);
    }

    /** Lets the patron rename the village. */
    private static void renameVillage(ServerPlayer player, GlobalPos bell, GlobalPos center) {
        // Rename screen. Unlike the other screens it has a text input, so it builds its dialog
        // here instead of going through show.
        DialogActions.begin(player);

        Component title = Component.empty().append(Icons.of(Items.NAME_TAG))
                .append(Lang.tr(player, "patron.rename_title"));
        // The current name fills the field, so an unchanged save submits the same name.
        String current = ErrandText.villageName(player, center);
        List<DialogBody> body = List.of(new PlainMessage(
                Lang.tr(player, "patron.rename_text").withStyle(ChatFormatting.GRAY), LIST_WIDTH));
        // Input key "name" must match the key given to inputCommand below. The field is 200 wide,
        // shows its label and takes at most 32 characters.
        List<Input> inputs = List.of(new Input("name", new TextInput(200,
                Lang.tr(player, "patron.rename_label"), true, current, 32, Optional.empty())));

        // inputCommand registers a callback for the submitted "name" value and returns a command
        // template. The callback reports success, with the stripped text, or a red failure. In
        // both cases it reopens the board.
        String template = DialogActions.inputCommand(player, "name", (p, text) -> {
            if (Patron.rename(p, center, text)) {
                p.sendSystemMessage(Lang.tr(p, "patron.renamed", text.strip()).withStyle(ChatFormatting.GREEN));
                // The HUD is refreshed only after a successful rename.
                Hud.refresh(p);
            } else {
                p.sendSystemMessage(Lang.tr(p, "patron.rename_bad").withStyle(ChatFormatting.RED));
            }
            board(p, bell, center);
        });
        // The template is parsed with the ParsedTemplate codec. getOrThrow throws here, while the
        // dialog is built, if the template string does not parse.
        ParsedTemplate parsed = ParsedTemplate.CODEC.parse(JavaOps.INSTANCE, template).getOrThrow();
        // A CommandTemplate action runs a command built from the template, which is how the typed
        // name reaches the callback.
        ActionButton save = new ActionButton(
                new CommonButtonData(Lang.tr(player, "patron.rename_save").withStyle(ChatFormatting.GREEN),
                        Optional.empty(), 150),
                Optional.of(new CommandTemplate(parsed)));

        // Back returns to the board without saving.
        ActionButton back = button(player, Lang.tr(player, "menu.back"), null, 150,
                p -> board(p, bell, center));

        // The input list is passed here; show always passes an empty one.
        CommonDialogData common = new CommonDialogData(title, Optional.empty(), true, false,
                DialogAction.NONE, body, inputs);
        // Save is the only action and back is the exit, in one column.
        player.openDialog(Holder.direct(new MultiActionDialog(common, List.of(save), Optional.of(back), 1)));
    }

    /** The collection order: state of play, contribute, who did how much. */
    private static void villageOrder(ServerPlayer player, GlobalPos bell, GlobalPos center) {
        // The collection-order screen needs both the village and a current order. If either is
        // missing, the dialog is cleared.
        DialogActions.begin(player);
        ServerLevel level = player.level();
        Optional<VillageRegistry.Village> found = VillageRegistry.get(level.getServer()).byCenter(center);
        Optional<GroupOrder.View> current = found.flatMap(v -> GroupOrder.current(level.getServer(), v));
        if (current.isEmpty()) {
            player.connection.send(ClientboundClearDialogPacket.INSTANCE);
            return;
        }
        VillageRegistry.Village village = found.get();
        GroupOrder.View view = current.get();
        // The kind key builds the group.<kind>.name, .desc and .want translation keys below.
        String kind = view.kind().key();

        Component title = Component.empty().append(Icons.of(view.kind().icon))
                .append(Lang.tr(player, "group.title", Lang.tr(player, "group." + kind + ".name"))
                        .withStyle(ChatFormatting.GOLD));

        // Capped at the target, as on the board button, so both the bar and the numbers stay at
        // 100% at most.
        int progress = Math.min(view.order().progress, view.target());
        // A player who gave nothing gets 0. In the share below, 12 given toward a target of 64 is
        // round(1200 / 64) = round(18.75) = 19 percent.
        int mine = view.order().contrib.getOrDefault(player.getUUID(), 0);
        // the reason first, then the numbers
        MutableComponent text = Component.empty()
                .append(ErrandText.quotedLine(Lang.raw(Lang.language(player), "group." + kind + ".desc")))
                .append("\n\n")
                .append(Lang.tr(player, "group." + kind + ".want", view.target()).withStyle(ChatFormatting.WHITE))
                // examples of what can be brought
                .append("\n").append(Component.literal(GroupOrder.examples(player, view.kind()))
                        .withStyle(ChatFormatting.DARK_GRAY))
                .append("\n\n")
                .append(ErrandText.bar(progress, view.target(), 20))
                .append("\n")
                .append(view.done()
                        ? Lang.tr(player, "group.done").withStyle(ChatFormatting.GREEN)
                        : Lang.tr(player, "group.days_left", view.daysLeft()).withStyle(ChatFormatting.GRAY))
                .append("\n")
                .append(Lang.tr(player, "group.mine", mine, Math.round(100.0 * mine / view.target()))
                        .withStyle(ChatFormatting.AQUA));

        // The five largest contributors, taken from the order's contribution map by
        // GroupOrder.top.
        List<Map.Entry<UUID, Integer>> top = GroupOrder.top(view.order(), 5);
        if (!top.isEmpty()) {
            text.append("\n\n").append(Lang.tr(player, "group.helpers").withStyle(ChatFormatting.GOLD));
            for (Map.Entry<UUID, Integer> e : top) {
                // Names come from the online profile first, then from the server's name cache.
                // Contributors known to neither show as "?".
                ServerPlayer online = level.getServer().getPlayerList().getPlayer(e.getKey());
                String who = online != null ? online.getGameProfile().name()
                        : level.getServer().services().nameToIdCache().get(e.getKey())
                        .map(NameAndId::name).orElse("?");
                text.append("\n").append(Component.literal(who + ": " + e.getValue()).withStyle(ChatFormatting.WHITE));
            }
        }
        // The participant count is shown as at least 1, even when the order's stored count is
        // zero.
        text.append("\n").append(Lang.tr(player, "group.players", Math.max(1, view.order().players))
                .withStyle(ChatFormatting.DARK_GRAY));
        // The reward pool for the current number of players is rounded to a whole number, and
        // groupMinShare is shown as a percent.
        text.append("\n\n").append(Lang.tr(player, "group.reward",
                Math.round(GroupOrder.pool(view.order().players)),
                Math.round(ErrandsConfig.INSTANCE.groupMinShare * 100)).withStyle(ChatFormatting.DARK_GREEN));

        List<DialogBody> body = List.of(new PlainMessage(text, LIST_WIDTH));
        List<ActionButton> buttons = new ArrayList<>();
        // pinned on the HUD — exactly like the villager orders
        String orderKey = ErrandsData.villageKey(village.center);
        // The order is tracked under the same villageKey string as the village, but in the
        // separate trackedOrders set, so both can be pinned independently.
        boolean trackedOrder = ErrandService.state(player).trackedOrders.contains(orderKey);
        // Same toggle as the board's village tracking: remove, or add if it was absent, mark saved
        // data changed, refresh the HUD, reopen.
        buttons.add(button(player,
                Lang.tr(player, trackedOrder ? "button.tracked" : "button.track")
                        .withStyle(trackedOrder ? ChatFormatting.GOLD : ChatFormatting.WHITE),
                Lang.tr(player, trackedOrder ? "button.tracked_tip" : "button.track_tip"),
                300, p -> {
                    // The state is read again on click rather than reusing the one captured when
                    // the screen was built.
                    ErrandsData.PlayerState st = ErrandService.state(p);
                    if (!st.trackedOrders.remove(orderKey)) st.trackedOrders.add(orderKey);
                    ErrandsData.get(p.level().getServer()).setDirty();
                    Hud.refresh(p);
                    villageOrder(p, bell, center);
                }));
        // contributing is open until the order is done
        if (!view.done()) {
            // Defense is yielded by fighting, not contributed as items — so the
            // button says so instead of pretending there is something to give.
            if (view.kind() == GroupOrder.Kind.DEFEND) {
                // For DEFEND the button only reopens this screen; it carries the hint text and
                // contributes nothing.
                buttons.add(button(player,
                        Lang.tr(player, "group.defend_hint").withStyle(ChatFormatting.GRAY),
                        null, 300, p -> villageOrder(p, bell, center)));
            } else {
                // The count of matching items the player holds, computed when the screen is built;
                // the label says how many can be given.
                int have = GroupOrder.available(player, view);
                // The button is present even when have is 0. The click still calls contribute, and
                // a message and sound follow only when something was actually taken.
                buttons.add(button(player,
                        have > 0
                                ? Lang.tr(player, "group.give", have).withStyle(ChatFormatting.GREEN)
                                : Lang.tr(player, "group.nothing").withStyle(ChatFormatting.GRAY),
                        null, 300, p -> {
                            // contribute receives the village captured when the screen was built,
                            // and the screen is rebuilt so progress and totals show the new
                            // amounts.
                            int given = GroupOrder.contribute(p, village);
                            if (given > 0) {
                                p.sendSystemMessage(Lang.tr(p, "group.given", given).withStyle(ChatFormatting.GREEN));
                                ErrandService.sound(p, SoundEvents.VILLAGER_YES);
                            }
                            villageOrder(p, bell, center);
                        }));
            }
        }
        // Back leads to the village board.
        show(player, title, body, buttons, button(player, Lang.tr(player, "menu.back"), null, 150,
                p -> board(p, bell, center)), 1);
    }

    /** All errands on the village board; accepting and handing in work only near the bell. */
    private static void boardErrands(ServerPlayer player, GlobalPos bell, GlobalPos center) {
        // All errands of the village board. It clears the dialog when the village is gone, as the
        // board does.
        DialogActions.begin(player);
        ServerLevel level = player.level();
        Optional<VillageRegistry.Village> found = VillageRegistry.get(level.getServer()).byCenter(center);
        if (found.isEmpty()) {
            player.connection.send(ClientboundClearDialogPacket.INSTANCE);
            return;
        }
        VillageRegistry.Village village = found.get();

        // Near means the same dimension as the bell and closer than REACH to the bell block's
        // center. Hand-in accepts errands whose stored village, in canonical form, equals this
        // center; errands without a village never match.
        Place place = new Place(
                p -> p.level().dimension().equals(bell.dimension())
                        && p.distanceToSqr(Vec3.atCenterOf(bell.pos())) < REACH * REACH,
                e -> e.village().map(v -> VillageRegistry.get(level.getServer()).canonical(v).equals(village.center)).orElse(false),
                p -> boardErrands(p, bell, village.center)
        );

        // The title names the village the errands belong to.
        Component title = Component.empty().append(Icons.of(Items.WRITABLE_BOOK))
                .append(Lang.tr(player, "menu.board_errands", ErrandText.villageName(player, village.center)));
        List<DialogBody> body = new ArrayList<>();
        List<ActionButton> buttons = new ArrayList<>();

        // Each entry carries its errand and villager. listButton receives withFace true, since
        // entries come from many givers.
        for (Villages.Entry entry : Villages.board(player, village)) {
            buttons.add(listButton(player, entry.errand(), entry.villager(), true, place));
        }
        // An empty board gets its own note; otherwise a help line sits above the list.
        if (buttons.isEmpty()) {
            body.add(new PlainMessage(Lang.tr(player, "menu.board_empty").withStyle(ChatFormatting.GRAY), LIST_WIDTH));
        } else {
            body.add(new PlainMessage(Lang.tr(player, "menu.board_help").withStyle(ChatFormatting.DARK_GRAY), LIST_WIDTH));
        }

        // Back returns to the board, not to the greeting.
        show(player, title, body, buttons, button(player, Lang.tr(player, "menu.back"), null, 150,
                p -> board(p, bell, village.center)), 1);
    }

    /**
     * How well this village knows the player: the tier, the way to the next one,
     * and the village bonus.
     */
    private static Component villageStanding(ServerPlayer player, ErrandsData.PlayerState state,
                                             VillageRegistry.Village village) {
        // Reputation.standing gives tier, points, next threshold and the villager counts needed
        // for the next tier.
        Reputation.Standing s = Reputation.standing(state, Optional.of(village.center));
        MutableComponent out = Component.empty()
                .append(Lang.tr(player, "standing.village").withStyle(ChatFormatting.GRAY))
                .append(Lang.tr(player, "rep.village." + s.tier())
                        .withColor(ErrandText.tierColor(s.tier())).withStyle(ChatFormatting.BOLD));
        // At the top tier it returns early, so the tier + 1 keys, bars and bonus below are only
        // built when a next tier exists.
        if (s.max()) return out.append("\n").append(Lang.tr(player, "standing.max").withStyle(ChatFormatting.GOLD));

        // The next tier's name in that tier's color, inserted into the standing.next line.
        Component next = Lang.tr(player, "rep.village." + (s.tier() + 1)).withColor(ErrandText.tierColor(s.tier() + 1));
        // Negative points are clamped to 0 for the bar.
        out.append("\n").append(Lang.tr(player, "standing.next", next)).append(" ")
                .append(ErrandText.bar(Math.max(0, s.points()), s.nextPoints(), 10));
        // Points alone are not enough: the next tier also needs enough villagers at
        // that tier. When the points are there and the villagers are not, that is
        // said plainly.
        Component villagerTier = Lang.tr(player, "rep.villager." + (s.tier() + 1))
                .withColor(ErrandText.tierColor(s.tier() + 1));
        // Villager requirement bar. It passes needCount as the third argument, where other calls
        // pass a fixed 5, 8, 10 or 20.
        out.append("\n").append(Icons.of(Items.PLAYER_HEAD))
                .append(Lang.tr(player, "standing.need", villagerTier))
                .append(" ").append(ErrandText.bar(s.haveCount(), s.needCount(), s.needCount()));
        // Shown only when points alone would be enough. With nextPoints 100, points 120, needCount
        // 3 and haveCount 1, the line asks for 2 more villagers at the next villager tier.
        if (s.points() >= s.nextPoints() && s.haveCount() < s.needCount()) {
            out.append("\n").append(Lang.tr(player, "standing.points_ready", s.needCount() - s.haveCount(), villagerTier)
                    .withStyle(ChatFormatting.YELLOW));
        }
        // VILLAGE_BONUS is indexed by tier and holds a fraction; 0.05 is shown as 5%. Tiers with
        // no bonus skip the line.
        double bonus = Reputation.VILLAGE_BONUS[s.tier()];
        if (bonus > 0) {
            out.append("\n").append(Lang.tr(player, "reward.bonus", Math.round(bonus * 100))
                    .withStyle(ChatFormatting.DARK_GREEN));
        }
        return out;
    }

    // ----- the residents -----

    /**
     * Who lives in this village — names, professions and the player's standing,
     * in one list.
     */
    private static void residents(ServerPlayer player, GlobalPos bell, GlobalPos center) {
        // If the village has vanished, this falls through to board, which then clears the dialog.
        DialogActions.begin(player);
        ServerLevel level = player.level();
        Optional<VillageRegistry.Village> found = VillageRegistry.get(level.getServer()).byCenter(center);
        if (found.isEmpty()) {
            board(player, bell, center);
            return;
        }
        VillageRegistry.Village village = found.get();
        ErrandsData.PlayerState state = ErrandService.state(player);

        // Same bell-based tests as boardErrands, but back rebuilds this residents list.
        // villagerView receives this place, so a villager opened from here returns here.
        Place place = new Place(
                p -> p.level().dimension().equals(bell.dimension())
                        && p.distanceToSqr(Vec3.atCenterOf(bell.pos())) < REACH * REACH,
                e -> e.village().map(v -> VillageRegistry.get(level.getServer()).canonical(v).equals(village.center)).orElse(false),
                p -> residents(p, bell, village.center)
        );

        Component title = Component.empty().append(Icons.of(Items.PLAYER_HEAD))
                .append(Lang.tr(player, "residents.title", ErrandText.villageName(player, village.center)));
        List<DialogBody> body = new ArrayList<>();
        // A help line always leads the body.
        body.add(new PlainMessage(Lang.tr(player, "residents.help").withStyle(ChatFormatting.DARK_GRAY), LIST_WIDTH));

        // babies are not on the list
        List<VillageRegistry.Resident> list = new ArrayList<>(village.residents.values());
        // The list is a copy of the registry values, so removing babies and sorting never touches
        // the registry map.
        list.removeIf(r -> r.baby);

        // Best friends first, then whoever has the most errands on offer, then by profession.
        Map<UUID, Integer> offers = new HashMap<>();
        // Counts each resident's acceptable errands once, before sorting. Residents who give no
        // errands get 0. The comparator and the "!" mark then read the map instead of generating
        // errands again.
        for (VillageRegistry.Resident r : list) {
            ErrandGenerator.Giver g = ErrandGenerator.Giver.of(village, r);
            int n = 0;
            if (g.givesErrands()) for (Errand e : ErrandGenerator.shown(level, g, state)) {
                if (ErrandService.status(player, e) == ErrandService.Status.AVAILABLE) n++;
            }
            offers.put(r.id, n);
        }
        // Sort order: more villager points first (by negating), then more errands on offer, then
        // profession id as text. Residents at 80, 50 with 2 offers, and 50 with 0 offers come out
        // in that order.
        list.sort(Comparator.comparingInt((VillageRegistry.Resident r) -> -Reputation.villager(state, r.id))
                .thenComparingInt(r -> -offers.get(r.id))
                .thenComparing(r -> r.profession));

        // Two columns: face, name and profession on the left, standing on the right.
        List<Component> left = new ArrayList<>();
        // left, right, tips and actions are filled in the same loop, one entry per resident each,
        // so index i refers to the same resident in all four.
        List<Component> right = new ArrayList<>();
        List<Component> tips = new ArrayList<>();
        List<Consumer<ServerPlayer>> actions = new ArrayList<>();

        for (VillageRegistry.Resident r : list) {
            // Null when the villager is not loaded; the tip then adds the away line.
            Villager entity = Villages.loaded(level, r.id);
            int points = Reputation.villager(state, r.id);
            int tier = Reputation.villagerTier(state, r.id);

            // The name in the color of the player's standing with them;
            // "!" when they have errands on offer.
            MutableComponent mark = offers.get(r.id) > 0
                    ? Component.literal("! ").withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD)
                    : Component.empty();
            // Left column: optional "!" mark, face, name in the tier color, then the profession in
            // gray.
            left.add(Component.empty().append(mark)
                    .append(VillagerHeads.face(ErrandText.path(r.profession), ErrandText.path(r.type)))
                    .append(" ")
                    .append(Component.literal(ErrandText.villagerName(player, r.id, entity))
                            .withColor(ErrandText.tierColor(tier)))
                    .append(Component.literal(", ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(ErrandText.profession(r.profession).copy().withStyle(ChatFormatting.GRAY)));

            // stars, plus a bar toward the next tier
            MutableComponent standing = Component.empty().append(ErrandText.stars(tier));
            // As in villagerStanding, the bar only exists below MAX_TIER, here five segments long.
            if (tier < Reputation.MAX_TIER) {
                standing.append(" ").append(ErrandText.bar(Math.max(0, points),
                        Reputation.VILLAGER_TIERS[tier + 1], 5));
            }
            right.add(standing);

            // The tooltip gathers the details that do not fit on the row: tier name, profession
            // with level, and the trial, not-counted, away and locked notes as they apply.
            MutableComponent tip = Component.empty()
                    .append(Lang.tr(player, "rep.villager." + tier).withColor(ErrandText.tierColor(tier)))
                    .append("\n")
                    .append(ErrandText.profession(r.profession).copy())
                    .append(" (").append(Component.translatable("merchant.level." + Math.clamp(r.level, 1, 5))).append(")");
            if (Reputation.trialPending(state, r.id) > 0) {
                tip.append("\n").append(Lang.tr(player, "residents.trial").withStyle(ChatFormatting.GOLD));
            }
            // Residents whose working() is false get the not-counted note.
            if (!r.working()) {
                tip.append("\n").append(Lang.tr(player, "residents.not_counted").withStyle(ChatFormatting.GRAY));
            }
            if (entity == null) {
                tip.append("\n").append(Lang.tr(player, "residents.away").withStyle(ChatFormatting.DARK_GRAY));
            }
            // A locked note appears only for errand givers who do not yet trust the player, the
            // same rule as in greet.
            if (ErrandGenerator.Giver.of(village, r).givesErrands()
                    && !Trust.trusts(level.getServer(), state, ErrandGenerator.Giver.of(village, r))) {
                tip.append("\n").append(Lang.tr(player, "residents.locked").withStyle(ChatFormatting.GRAY));
            }
            tips.add(tip);

            // Givers open their errand view with fromList true, looking up the entity again at
            // click time. Others only reopen this list, so clicking them just refreshes it.
            ErrandGenerator.Giver giver = ErrandGenerator.Giver.of(village, r);
            actions.add(giver.givesErrands()
                    ? p -> villagerView(p, giver, Villages.loaded(p.level(), r.id), place, true)
                    : p -> residents(p, bell, village.center));
        }

        // TextWidth.columns aligns the two columns for the player's language. The loop below runs
        // over labels.size() and indexes tips and actions with the same i.
        List<MutableComponent> labels = TextWidth.columns(left, right, Lang.language(player));
        List<ActionButton> buttons = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            buttons.add(button(player, labels.get(i), tips.get(i), LIST_WIDTH, actions.get(i)));
        }
        // Every resident was a baby, or the village has none.
        if (buttons.isEmpty()) {
            body.add(new PlainMessage(Lang.tr(player, "residents.none").withStyle(ChatFormatting.GRAY), LIST_WIDTH));
        }

        show(player, title, body, buttons, button(player, Lang.tr(player, "menu.back"), null, 150,
                p -> board(p, bell, village.center)), 1);
    }

    // ----- the journal -----

    public static void journal(ServerPlayer player, Consumer<ServerPlayer> back) {
        // The journal's Place never counts as near and accepts no errand, so errand cards opened
        // from here show no accept, give or hand-in buttons; only track and abandon remain.
        DialogActions.begin(player);
        ServerLevel level = player.level();
        ErrandsData.PlayerState state = ErrandService.state(player);
        Place place = new Place(p -> false, e -> false, p -> journal(p, back));

        Component title = Component.empty().append(Icons.of(Items.WRITABLE_BOOK))
                .append(Lang.tr(player, "menu.journal"));
        List<DialogBody> body = new ArrayList<>();
        // Header with active errands against the configured maximum, e.g. "3/5".
        body.add(new PlainMessage(Lang.tr(player, "menu.journal_count",
                state.active.size(), ErrandsConfig.INSTANCE.maxActiveErrands).withStyle(ChatFormatting.GRAY), LIST_WIDTH));

        List<ActionButton> buttons = new ArrayList<>();
        for (ErrandsData.Active a : state.active) {
            // The giver is looked up by UUID in the player's current level and is null when absent
            // or not a Villager.
            Villager villager = level.getEntity(a.errand.villager()) instanceof Villager v ? v : null;
            // listButton receives withFace true, because journal entries come from many givers.
            buttons.add(listButton(player, a.errand, villager, true, place));
        }

        // With no active errands, the note also explains how to get one.
        if (buttons.isEmpty()) {
            body.add(new PlainMessage(Lang.tr(player, "journal.empty").withStyle(ChatFormatting.GRAY)
                    .append("\n").append(Lang.tr(player, "journal.how").withStyle(ChatFormatting.DARK_GRAY)), LIST_WIDTH));
        }

        // the treasury is reachable from the journal too
        addIfAny(buttons, treasuryButton(player, p -> journal(p, back), LIST_WIDTH));

        // the chronicle: what the player has achieved
        buttons.add(button(player,
                Component.empty().append(Icons.of(Items.WRITTEN_BOOK))
                        .append(Lang.tr(player, "menu.chronicle").withStyle(ChatFormatting.GOLD)),
                null, LIST_WIDTH, Chronicle::open));

        // A null back means the journal was opened without a caller screen, and the exit simply
        // closes.
        ActionButton exit = back != null ? button(player, Lang.tr(player, "menu.back"), null, 150, back) : closeButton(player);
        show(player, title, body, buttons, exit, 1);
    }

    // ----- the treasury -----

    /** Adds the button unless it is null. */
    private static void addIfAny(List<ActionButton> buttons, ActionButton button) {
        // Skips null, so a screen can call addIfAny without checking first.
        if (button != null) buttons.add(button);
    }

    /**
     * Settles the treasury for today before reading it, so the label shows the amount as of the
     * current day.
     */
    private static ActionButton treasuryButton(ServerPlayer player, Consumer<ServerPlayer> back, int width) {
        ErrandsData.PlayerState state = ErrandService.state(player);
        Treasury.settle(player.level().getServer(), state, ErrandGenerator.day(player.level()));
        // Floored for the label, so 2.9 waiting reads as 2.
        int waiting = (int) Math.floor(Treasury.waiting(state));

        Component label = Component.empty()
                .append(Icons.of(Items.EMERALD))
                .append(Lang.tr(player, "board.treasury", waiting)
                        .withStyle(waiting > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        // The treasury's back button runs the back passed in, so it returns to whichever screen
        // placed this button.
        return button(player, label, null, width, p -> treasury(p, back));
    }

    /**
     * Settles first, so entries, waiting and the network bonus all reflect the current day.
     */
    public static void treasury(ServerPlayer player, Consumer<ServerPlayer> back) {
        DialogActions.begin(player);
        ServerLevel level = player.level();
        ErrandsData.PlayerState state = ErrandService.state(player);
        Treasury.settle(level.getServer(), state, ErrandGenerator.day(level));

        List<Treasury.Entry> entries = Treasury.entries(player, state);
        // Daily income is the sum of each entry's per-day rate.
        double perDay = entries.stream().mapToDouble(Treasury.Entry::perDay).sum();
        double waiting = Treasury.waiting(state);
        int friendly = Treasury.friendlyVillages(level.getServer(), state);

        Component title = Component.empty().append(Icons.of(Items.EMERALD))
                .append(Lang.tr(player, "treasury.title"));
        List<DialogBody> body = new ArrayList<>();

        // Header: income via money(), waiting emeralds floored, optional network bonus, then the
        // keep-days help.
        MutableComponent head = Component.empty()
                .append(Lang.tr(player, "treasury.income", money(perDay)).withStyle(ChatFormatting.GREEN))
                .append("\n").append(Lang.tr(player, "treasury.waiting", (int) Math.floor(waiting))
                        .withStyle(ChatFormatting.YELLOW));
        // The network line appears only with at least one friendly village. It uses a singular key
        // for exactly one, and networkBonus is shown as a percent.
        if (friendly > 0) {
            head.append("\n").append(Lang.tr(player,
                            friendly == 1 ? "treasury.network.one" : "treasury.network",
                            Math.round(Treasury.networkBonus(friendly) * 100), friendly)
                            .withStyle(ChatFormatting.DARK_GREEN));
        }
        head.append("\n").append(Lang.tr(player, "treasury.help", ErrandsConfig.INSTANCE.treasuryKeepDays)
                .withStyle(ChatFormatting.GRAY));
        body.add(new PlainMessage(head, TEXT_WIDTH));

        // name and location on the left, rate and waiting sum on the right
        if (entries.isEmpty()) {
            // Without entries, a note replaces the table.
            body.add(new PlainMessage(Lang.tr(player, "treasury.none").withStyle(ChatFormatting.GRAY), LIST_WIDTH));
        } else {
            List<Component> left = new ArrayList<>();
            List<Component> right = new ArrayList<>();
            for (Treasury.Entry e : entries) {
                int tier = Reputation.villageTier(state, Optional.of(e.center()));
                // Village name in its tier color, followed by distance and direction from where().
                left.add(Component.empty().append(Icons.of(Items.BELL))
                        .append(Component.literal(ErrandText.villageName(player, e.center()))
                                .withColor(ErrandText.tierColor(tier)))
                        // where — so one knows whether the village is worth riding out there
                        .append(Component.literal("  ").append(where(player, e.center())).withStyle(ChatFormatting.GRAY)));
                // Rate turns green above zero, waiting turns yellow from 1 up; waiting is floored
                // like the header total.
                right.add(Component.empty()
                        .append(Lang.tr(player, "treasury.per_day", money(e.perDay()))
                                .withStyle(e.perDay() > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY))
                        .append("  ").append(Icons.of(Items.EMERALD))
                        .append(Component.literal(String.valueOf((int) Math.floor(e.waiting())))
                                .withStyle(e.waiting() >= 1 ? ChatFormatting.YELLOW : ChatFormatting.GRAY)));
            }
            // Rows are joined with newlines between them, never before the first, and each row's
            // rendered width is measured as it goes.
            String lang = Lang.language(player);
            MutableComponent list = Component.empty();
            boolean first = true;
            int widest = 0;
            for (MutableComponent line : TextWidth.columns(left, right, lang)) {
                if (!first) list.append("\n");
                first = false;
                list.append(line);
                // The box width is the widest line plus 4, kept between TEXT_WIDTH and 1024. A
                // 410-wide line gives 414, a 200-wide one gives 320, and 2000 gives 1024.
                widest = Math.max(widest, (int) Math.ceil(TextWidth.of(line, lang)));
            }
            // fitted to the widest line, never narrower than the text
            body.add(new PlainMessage(list, Math.clamp(widest + 4, TEXT_WIDTH, 1024)));
        }

        List<ActionButton> buttons = new ArrayList<>();
        // always shown; the color says whether there is anything to send
        boolean any = waiting >= 1;
        // The send button is always present. The click settles again, sends what it can to the
        // ender chest and counts it.
        buttons.add(button(player,
                Component.empty().append(Icons.of(Items.ENDER_CHEST))
                        .append(Lang.tr(player, "treasury.send")
                                .withStyle(any ? ChatFormatting.GREEN : ChatFormatting.GRAY)),
                null, 200, p -> {
                    ErrandsData.PlayerState st = ErrandService.state(p);
                    Treasury.settle(p.level().getServer(), st, ErrandGenerator.day(p.level()));
                    // before is the whole-emerald amount before sending. If sent falls short, e.g.
                    // 12 waiting and 9 sent, the player is told 3 did not fit.
                    int before = (int) Math.floor(Treasury.waiting(st));
                    int sent = Treasury.sendToEnderChest(p, st);
                    // milestones count what was actually sent
                    st.treasurySent += sent;
                    Milestones.check(p);
                    if (sent > 0) {
                        p.sendSystemMessage(Lang.tr(p, "treasury.sent", sent).withStyle(ChatFormatting.GREEN));
                        ErrandService.sound(p, SoundEvents.ENDER_CHEST_OPEN);
                    }
                    if (sent < before) {
                        p.sendSystemMessage(Lang.tr(p, "treasury.full", before - sent).withStyle(ChatFormatting.YELLOW));
                    }
                    // Reopens with the same back, so the numbers shown are the ones after sending.
                    treasury(p, back);
                }));

        // Same exit rule as the journal: back when given, otherwise close.
        ActionButton exit = back != null ? button(player, Lang.tr(player, "menu.back"), null, 150, back) : closeButton(player);
        show(player, title, body, buttons, exit, 1);
    }

    /**
     * Whole numbers from ten up; one decimal from one up, two below that.
     */
    private static String money(double value) {
        // 12.6 gives "13", 3.14 gives "3.1" and 0.456 gives "0.46". Locale.ROOT keeps the decimal
        // point a dot whatever the server's locale.
        if (value >= 10) return String.valueOf(Math.round(value));
        return String.format(Locale.ROOT, value >= 1 ? "%.1f" : "%.2f", value);
    }

    /** Where the village stands — distance and direction, or that it lies in another dimension. */
    private static Component where(ServerPlayer player, GlobalPos center) {
        // A village in another dimension gets no distance, only the elsewhere line.
        if (!center.dimension().equals(player.level().dimension())) {
            return Lang.tr(player, "treasury.elsewhere");
        }
        // Horizontal distance from the player to the center of the village block. Height is
        // ignored.
        double dx = center.pos().getX() + 0.5 - player.getX();
        double dz = center.pos().getZ() + 0.5 - player.getZ();
        int distance = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
        // Under 16 blocks reads as "here" instead of a distance and direction.
        if (distance < 16) return Lang.tr(player, "treasury.here");

        // one of eight compass directions, from the angle
        int eighth = Math.floorMod(Math.round(Math.toDegrees(Math.atan2(dx, -dz)) / 45), 8);
        // atan2(dx, -dz) measures clockwise from north (-Z); dividing by 45 and rounding picks one
        // of eight sectors, and floorMod turns -1 into 7 (nw). A village 100 blocks east and 100
        // north gives 45 degrees, index 1, "ne".
        String[] dirs = {"n", "ne", "e", "se", "s", "sw", "w", "nw"};
        return Lang.tr(player, "treasury.distance", distance, Lang.tr(player, "dir." + dirs[eighth]));
    }

    private static ActionButton journalButton(ServerPlayer player, Consumer<ServerPlayer> back) {
        // Default width for menus laid out in one full-width column.
        return journalButton(player, back, LIST_WIDTH);
    }

    private static ActionButton journalButton(ServerPlayer player, Consumer<ServerPlayer> back, int width) {
        // The label shows active errands against the configured maximum, read when the button is
        // built.
        int active = ErrandService.state(player).active.size();
        Component label = Component.empty().append(Icons.of(Items.BOOK))
                .append(Lang.tr(player, "menu.journal").withStyle(ChatFormatting.GOLD))
                .append(Component.literal(" (" + active + "/" + ErrandsConfig.INSTANCE.maxActiveErrands + ")")
                        .withStyle(ChatFormatting.GRAY));
        return button(player, label, null, width, p -> journal(p, back));
    }

    // ----- one errand -----

    /**
     * One errand. {@code place} says where accepting and handing in are allowed.
     */
    private static void errand(ServerPlayer player, Errand errand, Place place) {
        // Detail card for one errand, used from every list. The place decides which of accept,
        // give part and hand in appear.
        DialogActions.begin(player);
        ServerLevel level = player.level();
        ErrandsData.PlayerState state = ErrandService.state(player);
        // The giver entity may be null; the title's name lookup receives that null.
        Villager villager = level.getEntity(errand.villager()) instanceof Villager v ? v : null;
        ErrandService.Status status = ErrandService.status(player, errand);
        // Null when the player has not accepted this errand; progress bars and give-part depend on
        // it.
        ErrandsData.Active active = state.find(errand.id());

        Component title = Component.empty()
                .append(face(errand))
                .append(" ")
                .append(ErrandText.villagerName(player, errand.villager(), villager));

        List<DialogBody> body = new ArrayList<>();
        // Giver profession, clamped level, and stars for the errand tier minus one.
        MutableComponent who = Component.empty()
                .append(ErrandText.profession(errand.profession()).copy())
                .append(" (").append(Component.translatable("merchant.level." + Math.clamp(errand.villagerLevel(), 1, 5))).append(")")
                .append("  ").append(ErrandText.stars(errand.tier() - 1));
        // For village errands, the village name and center coordinates go on a second line.
        errand.village().ifPresent(v -> who.append("\n")
                .append(Lang.tr(player, "journal.village", ErrandText.villageName(player, v), v.pos().getX(), v.pos().getY(), v.pos().getZ())));
        body.add(new PlainMessage(who.withStyle(ChatFormatting.GRAY), LIST_WIDTH));

        // The card: the task and its lore next to the icon.
        ItemStack icon = ErrandText.icon(errand);
        // The task in bold gold, followed by the lore when ErrandText provides one.
        MutableComponent heading = Component.empty()
                .append(ErrandText.task(player, errand).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        ErrandText.lore(player, errand).ifPresent(l -> heading.append("\n\n").append(l));
        // contracts run until the end of the week
        if (ErrandGenerator.isContract(errand)) {
            // Days left for a contract: the first day of the next week, (week + 1) * 7, minus
            // today. With week 3 and day 23 that is 28 - 23 = 5.
            long today = ErrandGenerator.day(player.level());
            long left = (ErrandGenerator.week(today) + 1) * 7 - today;
            heading.append("\n").append(Lang.tr(player, "contract.days_left", left)
                    .withStyle(ChatFormatting.GRAY));
        }
        // The icon and heading sit together in one item body, 16 by 16.
        body.add(new ItemBody(ItemStackTemplate.fromNonEmptyStack(icon),
                Optional.of(new PlainMessage(heading, 220)), true, true, 16, 16));

        // What is needed, as a small table: the item on the left, the progress on the right.
        Set<String> stations = new LinkedHashSet<>();
        // One row per objective: icon and short text on the left, and a progress bar on the right
        // only once the errand is accepted (null before that).
        List<Component> left = new ArrayList<>();
        List<Component> right = new ArrayList<>();
        for (int k = 0; k < errand.objectives().size(); k++) {
            Objective o = errand.objectives().get(k);
            left.add(Component.empty().append(Icons.of(ErrandText.icon(o).getItem()))
                    .append(ErrandText.objectiveShort(player, o).withStyle(ChatFormatting.WHITE)));
            right.add(active != null
                    ? ErrandText.bar(ErrandService.progress(player, active, k), o.needed(), 5)
                    : null);
            // Smelt objectives collect their hint variant; the LinkedHashSet keeps first-seen
            // order and drops repeats, so each hint shows once.
            if (o.type() == Objective.Type.SMELT) stations.add(ErrandText.smeltVariant(o));
        }
        // the box grows to its widest line, never narrower than the list
        String lang = Lang.language(player);
        MutableComponent objectives = Component.empty();
        int widest = 0;
        // Every row, the first included, is preceded by a newline.
        for (MutableComponent line : TextWidth.columns(left, right, lang)) {
            objectives.append("\n").append(line);
            widest = Math.max(widest, (int) Math.ceil(TextWidth.of(line, lang)));
        }
        // Same widening rule as the treasury, but with LIST_WIDTH as the floor and 1024 as the
        // cap.
        body.add(new PlainMessage(objectives, Math.clamp(widest + 4, LIST_WIDTH, 1024)));
        // station hints, rewards and status in one text box under the objectives
        MutableComponent text = Component.empty();
        // Each collected smelt hint is one gray line above the rewards.
        for (String variant : stations) {
            text.append(Lang.tr(player, "hint.smelt" + variant).withStyle(ChatFormatting.DARK_GRAY)).append("\n");
        }
        // Rewards and status share one text box under the objectives.
        text.append("\n").append(rewards(player, level, errand, state));
        text.append("\n\n").append(statusLine(player, errand, status, place));
        body.add(new PlainMessage(text, TEXT_WIDTH));

        List<ActionButton> buttons = new ArrayList<>();
        // here needs both the place's distance test and its errand filter. The journal's place
        // fails both, a villager's board fails the filter for other givers' errands.
        boolean here = place.near().test(player) && place.handsIn().test(errand);

        // Accepting and handing in only where the errand belongs; tracking and abandoning anywhere.
        switch (status) {
            // Accepting needs here. The click tests only the distance again; if accept fails, the
            // card is rebuilt.
            case AVAILABLE -> {
                if (here) {
                    buttons.add(button(player, Lang.tr(player, "button.accept").withStyle(ChatFormatting.GREEN), null, 150, p -> {
                        if (place.near().test(p) && ErrandService.accept(p, errand)) place.back().accept(p);
                        else errand(p, errand, place);
                    }));
                }
            }
            // Tracking is offered anywhere for accepted and ready errands; it is toggled through
            // ErrandService.track and the card reopens.
            case ACCEPTED, READY -> {
                // pin to the HUD
                boolean isTracked = state.isTracked(errand.id());
                buttons.add(button(player,
                        (isTracked
                                ? Lang.tr(player, "button.tracked")
                                : Lang.tr(player, "button.track"))
                                .withStyle(isTracked ? ChatFormatting.GOLD : ChatFormatting.WHITE),
                        Lang.tr(player, isTracked ? "button.tracked_tip" : "button.track_tip"),
                        150, p -> {
                            ErrandService.track(p, errand.id());
                            errand(p, errand, place);
                        }));

                // Partial giving needs here, an errand that is not yet READY, and at least one
                // givable item. A null active gives 0.
                if (here && status != ErrandService.Status.READY) {
                    int givable = active != null ? ErrandService.givable(player, active) : 0;
                    if (givable > 0) {
                        buttons.add(button(player,
                                Lang.tr(player, "button.give_part", givable).withStyle(ChatFormatting.YELLOW),
                                Lang.tr(player, "button.give_part_tip"),
                                150, p -> {
                                    // The click tests the distance again before giving. Either way
                                    // the card reopens with updated progress.
                                    if (place.near().test(p)) ErrandService.givePart(p, errand.id());
                                    errand(p, errand, place);
                                }));
                    }
                }
                // gray until everything is gathered
                if (here) {
                    // Hand-in appears whenever here. It is green when READY and gray otherwise.
                    Component label = Lang.tr(player, "button.hand_in")
                            .withStyle(status == ErrandService.Status.READY ? ChatFormatting.GREEN : ChatFormatting.GRAY);
                    // Click order: too far only reopens the card. A top-reward errand that can be
                    // handed in goes to the choice screen first. Otherwise handIn is tried,
                    // leading back on success or reopening the card on failure.
                    buttons.add(button(player, label, null, 150, p -> {
                        if (!place.near().test(p)) {
                            // too far away — the menu explains itself, it doesn't punish
                            errand(p, errand, place);
                        } else if (TopRewards.hasChoice(p, errand)
                                && ErrandService.canHandIn(p, ErrandService.state(p).find(errand.id()))) {
                            chooseTop(p, errand, place);
                        } else if (ErrandService.handIn(p, errand.id())) {
                            place.back().accept(p);
                        } else {
                            errand(p, errand, place);
                        }
                    }));
                }
                // Abandoning always goes through a confirmation screen.
                buttons.add(button(player, Lang.tr(player, "button.abandon").withStyle(ChatFormatting.RED), null, 150,
                        p -> confirmAbandon(p, errand, place)));
            }
            // Finished errands get only the back button.
            default -> {} // DONE: no actions
        }

        // Two columns of 150-wide buttons; back follows the place's way back.
        show(player, title, body, buttons,
                button(player, Lang.tr(player, "menu.back"), null, 150, place.back()), 2);
    }

    // ----- choosing a top reward -----

    /**
     * The choice between the top rewards of the craft, one button each.
     */
    public static void chooseTop(ServerPlayer player, Errand errand, Place place) {
        // Lists the top-reward options. errand.item().get() requires an item reward, whose seed
        // picks the options.
        DialogActions.begin(player);
        ServerLevel level = player.level();
        List<List<ItemStack>> options = TopRewards.options(errand.profession(), level,
                errand.item().get().seed(), null);

        Component title = Component.empty().append(Icons.of(Items.NETHER_STAR))
                .append(Lang.tr(player, "choose.title"));
        List<DialogBody> body = new ArrayList<>();
        body.add(new PlainMessage(Lang.tr(player, "choose.help", ErrandText.profession(errand.profession()))
                .withStyle(ChatFormatting.GRAY), TEXT_WIDTH));

        List<ActionButton> buttons = new ArrayList<>();
        // option is a final copy of k for the click lambda; each option's first stack leads its
        // label.
        for (int k = 0; k < options.size(); k++) {
            int option = k;
            List<ItemStack> stacks = options.get(k);
            ItemStack first = stacks.getFirst();
            MutableComponent label = Component.empty().append(Icons.of(first.getItem()))
                    .append(Component.empty()
                            .append(first.getCount() > 1 ? first.getCount() + "× " : "")
                            .append(first.getHoverName())
                            .withStyle(ChatFormatting.AQUA));
            // how this option differs from the others
            Component apart = TopRewards.distinction(player, options, k);
            // A null distinction adds nothing to the label.
            if (apart != null) {
                label.append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY)).append(apart);
            }
            // Further stacks of the same option follow in gray, starting from index 1.
            for (int i = 1; i < stacks.size(); i++) {
                label.append(Component.literal(" + " + stacks.get(i).getCount() + "× ").withStyle(ChatFormatting.GRAY))
                        .append(Component.empty().append(stacks.get(i).getHoverName()).withStyle(ChatFormatting.GRAY));
            }
            // Tooltip lists every stack with count, one per line, plus enchantments when their
            // text is not empty. The newline is skipped before the first entry.
            MutableComponent tip = Component.empty();
            for (ItemStack st : stacks) {
                if (!tip.getString().isEmpty()) tip.append("\n");
                tip.append(Component.empty().append(st.getCount() + "× ").append(st.getHoverName()).withStyle(ChatFormatting.AQUA));
                Component ench = ErrandText.enchantments(st);
                if (!ench.getString().isEmpty()) tip.append("\n").append(ench);
            }
            // one button per line
            buttons.add(button(player, label, tip, LIST_WIDTH, p -> {
                // Distance is checked again on click. handIn receives the option index, and any
                // failure reopens the card.
                if (place.near().test(p) && ErrandService.handIn(p, errand.id(), option)) place.back().accept(p);
                else errand(p, errand, place);
            }));
        }

        // Back returns to the errand card with the same place.
        show(player, title, body, buttons, button(player, Lang.tr(player, "menu.back"), null, 150,
                p -> errand(p, errand, place)), 1);
    }

    /** Opens the top-reward choice for an active errand by its id. */
    public static void chooseTop(ServerPlayer player, String errandId) {
        // Unknown or no longer active ids do nothing.
        ErrandsData.Active a = ErrandService.state(player).find(errandId);
        if (a == null) return;
        // no place restriction here; back leads to the journal
        Place anywhere = new Place(p -> true, e -> true, p -> journal(p, null));
        chooseTop(player, a.errand, anywhere);
    }

    private static void confirmAbandon(ServerPlayer player, Errand errand, Place place) {
        DialogActions.begin(player);
        Component title = Lang.tr(player, "button.abandon");
        // Confirmation naming the errand's task.
        MutableComponent text = Lang.tr(player, "confirm.abandon", ErrandText.task(player, errand));
        // what was already delivered stays with the giver — that has to be said
        ErrandsData.Active accepted = ErrandService.state(player).find(errand.id());
        // Delivered amounts are summed over all objectives of the accepted errand. Only when some
        // were delivered does the text add that they stay with the giver.
        if (accepted != null) {
            int given = 0;
            for (int i = 0; i < errand.objectives().size(); i++) {
                given += ErrandService.delivered(accepted, i);
            }
            if (given > 0) {
                text.append("\n").append(Lang.tr(player, "confirm.abandon_kept", given)
                        .withStyle(ChatFormatting.GOLD));
            }
        }
        List<DialogBody> body = List.of(new PlainMessage(text, TEXT_WIDTH));

        // Confirming abandons by id and follows the place's way back.
        List<ActionButton> buttons = List.of(button(player, Lang.tr(player, "button.abandon_yes").withStyle(ChatFormatting.RED), null, 150, p -> {
            ErrandService.abandon(p, errand.id());
            place.back().accept(p);
        }));

        // Back returns to the errand card unchanged.
        show(player, title, body, buttons, button(player, Lang.tr(player, "menu.back"), null, 150, p -> errand(p, errand, place)), 2);
    }

    /**
     * An errand as a button, with the status in its text. {@code withFace} adds
     * the giver's face — pointless in the giver's own menu.
     */
    private static ActionButton listButton(ServerPlayer player, Errand errand, Villager villager,
                                           boolean withFace, Place place) {
        // Builds an errand row: status color, markers, task, progress and a tooltip. Clicking
        // opens the full card with the same place.
        ServerLevel level = player.level();
        ErrandsData.PlayerState state = ErrandService.state(player);
        ErrandService.Status status = ErrandService.status(player, errand);

        // The switch covers all four statuses: white available, yellow accepted, green ready, dark
        // gray done.
        ChatFormatting color = switch (status) {
            case AVAILABLE -> ChatFormatting.WHITE;
            case ACCEPTED -> ChatFormatting.YELLOW;
            case READY -> ChatFormatting.GREEN;
            case DONE -> ChatFormatting.DARK_GRAY;
        };

        MutableComponent label = Component.empty();
        // Markers are added in a fixed order: star if tracked, the face when requested, a diamond
        // for trial errands.
        if (state.isTracked(errand.id())) label.append(Component.literal("★ ").withStyle(ChatFormatting.GOLD));
        if (withFace) label.append(face(errand)).append(" ");
        // trial errands are marked with a diamond
        if (ErrandGenerator.isTrial(errand)) {
            label.append(Component.literal("◆ ").withStyle(ChatFormatting.GOLD));
        }
        // The icon of what the errand asks for comes before the task text.
        label.append(targetIcon(errand))
                .append(ErrandText.task(player, errand).withStyle(color));

        // the progress of the objective in focus, as a bar
        switch (status) {
            // Accepted errands show a five-segment bar for the objective ErrandService.focus picks
            // for this player.
            case ACCEPTED -> {
                ErrandsData.Active a = state.find(errand.id());
                int focus = ErrandService.focus(player, a);
                label.append("  ").append(ErrandText.bar(ErrandService.progress(player, a, focus),
                        errand.objectives().get(focus).needed(), 5));
            }
            // Ready and done both show a check mark, in green and dark gray.
            case READY -> label.append(Component.literal("  ✔").withStyle(ChatFormatting.GREEN));
            case DONE -> label.append(Component.literal("  ✔").withStyle(ChatFormatting.DARK_GRAY));
            default -> {}
        }

        // the tooltip: lore, the giver and the rewards
        MutableComponent tooltip = Component.empty();
        // Tooltip order: lore when present, the giver line, then the same rewards block as the
        // card.
        ErrandText.lore(player, errand).ifPresent(l -> tooltip.append(l).append("\n"));
        tooltip.append(ErrandText.villagerLine(player, errand, villager).withStyle(ChatFormatting.GRAY))
                .append("\n\n").append(rewards(player, level, errand, state));

        // full width
        return button(player, label, tooltip, LIST_WIDTH, p -> errand(p, errand, place));
    }

    // ----- assembling the pieces -----

    /** The icon of what the errand asks for. */
    private static Component targetIcon(Errand errand) {
        // Uses the item of the errand's icon stack.
        return Icons.of(ErrandText.icon(errand).getItem());
    }

    /** The rewards block, with the village bonus applied. */
    private static Component rewards(ServerPlayer player, ServerLevel level, Errand errand, ErrandsData.PlayerState state) {
        // The village bonus comes from the player's tier with the errand's village; errands
        // without a village pass an empty Optional.
        double bonus = Reputation.VILLAGE_BONUS[Reputation.villageTier(state, errand.village())];
        MutableComponent out = Lang.tr(player, "errand.rewards").withStyle(ChatFormatting.GOLD);

        // Emeralds and XP are shown after ErrandText.withBonus, and each line is left out when the
        // result is zero.
        int emeralds = ErrandText.withBonus(errand.paidEmeralds(), bonus);
        int xp = ErrandText.withBonus(errand.paidXp(), bonus);

        if (emeralds > 0) {
            out.append("\n ").append(Icons.of(Items.EMERALD))
                    .append(Lang.tr(player, "reward.emeralds", emeralds).withStyle(ChatFormatting.GREEN));
        }
        if (xp > 0) {
            out.append("\n ").append(Icons.of(Items.EXPERIENCE_BOTTLE))
                    .append(Lang.tr(player, "reward.xp", xp).withStyle(ChatFormatting.YELLOW));
        }

        // A loot reward stays a surprise; only the profession is named.
        Optional<Errand.ItemReward> item = errand.item();
        // map prizes are listed as items, not as a surprise
        boolean mapPrize = item.isPresent() && item.get().id().contains(":top/map_");
        // Three cases. Loot rewards are a surprise naming only the profession, except map prizes
        // (id containing ":top/map_"). Top rewards list option names. Everything else, map prizes
        // included, lists the actual stacks.
        if (item.isPresent() && item.get().kind() == ErrandPools.RewardKind.LOOT && !mapPrize) {
            out.append("\n ").append(Icons.of(Items.CHEST))
                    .append(Lang.tr(player, "reward.surprise", ErrandText.profession(errand.profession())).withStyle(ChatFormatting.LIGHT_PURPLE));
        } else if (item.isPresent() && item.get().kind() == ErrandPools.RewardKind.TOP) {
            // the top rewards of the craft, each name once; the choice happens at hand-in
            out.append("\n ").append(Lang.tr(player, "reward.top", ErrandText.profession(errand.profession()))
                    .withStyle(ChatFormatting.GOLD));
            // Called with the same arguments as in chooseTop, so the names listed match the
            // options offered at hand-in.
            List<List<ItemStack>> options = TopRewards.options(errand.profession(), level,
                    item.get().seed(), null);
            Set<String> named = new LinkedHashSet<>();
            MutableComponent names = Component.empty();
            for (List<ItemStack> option : options) {
                ItemStack first = option.getFirst();
                // Names are deduplicated by hover text, so two options led by the same item show
                // it once.
                if (!named.add(first.getHoverName().getString())) continue;
                // The comma comes before the second and later names only.
                if (named.size() > 1) {
                    names.append(Component.literal(", ").withStyle(ChatFormatting.GRAY));
                }
                names.append(Icons.of(first.getItem()))
                        .append(Component.empty().append(first.getHoverName()).withStyle(ChatFormatting.AQUA));
            }
            out.append("\n ").append(names);
        } else {
            // several stacks possible
            for (ItemStack stack : item.map(i -> i.create(level, Reputation.enchantBonus(state, errand.village()))).orElse(List.of())) {
                // Stacks come from item.create with the reputation enchant bonus; no item reward
                // yields an empty list. Enchanted stacks use the reward.enchanted wording.
                Component name = stack.isEnchanted()
                        ? Lang.tr(player, "reward.enchanted", stack.getHoverName())
                        : stack.getHoverName();
                MutableComponent line = Component.empty().append(stack.getCount() + "× ").append(name);

                out.append("\n ").append(Icons.of(stack.getItem())).append(line.withStyle(ChatFormatting.AQUA));
                // enchantments listed under the item
                Component enchantments = ErrandText.enchantments(stack);
                // The enchantment line is added only when its text is not empty.
                if (!enchantments.getString().isEmpty()) out.append("\n ").append(enchantments);
            }
        }

        // Reputation gain is always listed, and the bonus percent follows only when above zero.
        out.append("\n ").append(Icons.of(Items.EMERALD_BLOCK))
                .append(Lang.tr(player, "reward.reputation", errand.reputation()).withStyle(ChatFormatting.DARK_AQUA));

        if (bonus > 0) {
            out.append("\n ").append(Lang.tr(player, "reward.bonus", Math.round(bonus * 100)).withStyle(ChatFormatting.DARK_GREEN));
        }

        return out;
    }

    private static Component statusLine(ServerPlayer player, Errand errand, ErrandService.Status status, Place place) {
        // Same here test as on the card, so the status text agrees with whether action buttons are
        // shown.
        boolean here = place.near().test(player) && place.handsIn().test(errand);
        return switch (status) {
            // Available errands tell the player to go to the giver when not here.
            case AVAILABLE -> here ? Lang.tr(player, "status.available").withStyle(ChatFormatting.WHITE)
                    : Lang.tr(player, "status.go_to_giver").withStyle(ChatFormatting.GRAY);
            // Accepted errands read "working" when the errand has actions and "collecting"
            // otherwise.
            case ACCEPTED -> Lang.tr(player, errand.hasActions()
                    ? "status.working" : "status.collecting").withStyle(ChatFormatting.YELLOW);
            // Ready reads differently when the player is not where it can be handed in.
            case READY -> (here ? Lang.tr(player, "status.ready") : Lang.tr(player, "journal.ready")).withStyle(ChatFormatting.GOLD);
            case DONE -> Lang.tr(player, "status.done").withStyle(ChatFormatting.DARK_GREEN);
        };
    }

    private static Component face(Errand errand) {
        // The face from the profession and villager type stored in the errand, so it needs no
        // loaded entity.
        return VillagerHeads.face(ErrandText.path(errand.profession()), ErrandText.path(errand.villagerType()));
    }

    private static ActionButton closeButton(ServerPlayer player) {
        // Closing sends the clear-dialog packet. With DialogAction.NONE in show, clicking a button
        // does not close the dialog by itself.
        return button(player, Lang.tr(player, "menu.close"), null, 150,
                p -> p.connection.send(ClientboundClearDialogPacket.INSTANCE));
    }

    private static ActionButton button(ServerPlayer player, Component label, Component tooltip, int width,
                                       Consumer<ServerPlayer> action) {
        // The action is registered through DialogActions.command, which returns the command
        // string; clicking runs that command. A null tooltip becomes an empty Optional.
        String command = DialogActions.command(player, action);
        return new ActionButton(new CommonButtonData(label, Optional.ofNullable(tooltip), width),
                Optional.of(new StaticAction(new ClickEvent.RunCommand(command))));
    }

    /**
     * Opens a dialog. Without buttons the exit stands alone in a single column.
     */
    private static void show(ServerPlayer player, Component title, List<DialogBody> body,
                             List<ActionButton> buttons, ActionButton exit, int columns) {
        // Title, no external title, closable with escape, no pause, NONE after an action, the
        // given body, no inputs.
        CommonDialogData common = new CommonDialogData(title, Optional.empty(), true, false,
                DialogAction.NONE, body, List.of());
        // With no buttons, the exit becomes the only action in one column, so the action list is
        // never empty; otherwise the buttons fill the requested columns and the exit sits apart.
        player.openDialog(Holder.direct(buttons.isEmpty()
                ? new MultiActionDialog(common, List.of(exit), Optional.empty(), 1)
                : new MultiActionDialog(common, buttons, Optional.of(exit), columns)));
    }

}
