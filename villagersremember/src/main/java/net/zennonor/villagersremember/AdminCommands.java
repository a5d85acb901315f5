/*
 * Registers the operator-only subcommands of the "errands" Brigadier command and carries them out
 * against the saved per-player errand data. Each executor first resolves its arguments through
 * shared helpers. A village can be named as "here", as an id or as the name the player sees. A
 * villager is named by a per-viewer unique resident name built by residentNames. The suggestion
 * providers call those same resolvers, so what is suggested is what parsing accepts. Most write
 * operations change an ErrandsData.PlayerState and then call done(), which marks the data dirty,
 * re-checks every village's patron, checks milestones and refreshes the player's HUD.
 */
package net.zennonor.villagersremember;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.item.ItemStack;
import net.zennonor.villagersremember.mixin.VillagerInvoker;

/**
 * Operator commands: reputation, errands, villager levels, treasury, fame,
 * village orders, patrons, legendary items and trust.
 */
public final class AdminCommands {

	/**
	 * Thrown by here() when the player's position is inside no registered village, which also
	 * covers "here" typed as the village argument.
	 */
	private static final SimpleCommandExceptionType NOT_IN_VILLAGE = new SimpleCommandExceptionType(Component.literal("The player is not in a village"));

	/**
	 * Every subcommand carries its own admin permission check. Arguments are read only inside
	 * executes, through the helpers below, so a bad village or villager name fails at run time
	 * with a readable message. The "tier" forms turn a tier index into the point threshold of
	 * VILLAGER_TIERS or VILLAGE_TIERS. For a villager, "tier 2" stores VILLAGER_TIERS[2] points
	 * and 2 passed trials. "set" passes -1 so trials stay as they are, and "reset" passes 0 points
	 * and 0 trials, which removes both entries.
	 */
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.literal("errands")
				.then(Commands.literal("rep")
						.requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
						.then(Commands.argument("player", EntityArgument.player())
								.then(Commands.argument("village", StringArgumentType.string()).suggests(VILLAGES)
										// Read: the standing of the player in this village.
										.then(Commands.literal("show")
												.executes(ctx -> show(ctx.getSource(), player(ctx), village(ctx))))
										// One resident of the village.
										.then(Commands.literal("villager")
												.then(Commands.argument("villager", StringArgumentType.string()).suggests(VILLAGERS)
														.then(Commands.literal("set")
																.then(Commands.argument("points", IntegerArgumentType.integer(-500, 100000))
																		.executes(ctx -> setVillager(ctx, IntegerArgumentType.getInteger(ctx, "points"), -1))))
														.then(Commands.literal("tier")
																.then(Commands.argument("tier", IntegerArgumentType.integer(0, Reputation.MAX_TIER))
																		.executes(ctx -> setVillager(ctx, Reputation.VILLAGER_TIERS[IntegerArgumentType.getInteger(ctx, "tier")],
																				IntegerArgumentType.getInteger(ctx, "tier")))))
														.then(Commands.literal("reset")
																.executes(ctx -> setVillager(ctx, 0, 0)))))
										// The village standing alone.
										.then(Commands.literal("village")
												.then(Commands.literal("set")
														.then(Commands.argument("points", IntegerArgumentType.integer(-500, 100000))
																.executes(ctx -> setVillage(ctx, IntegerArgumentType.getInteger(ctx, "points")))))
												.then(Commands.literal("tier")
														.then(Commands.argument("tier", IntegerArgumentType.integer(0, Reputation.MAX_TIER))
																.executes(ctx -> setVillage(ctx, Reputation.VILLAGE_TIERS[IntegerArgumentType.getInteger(ctx, "tier")]))))
												.then(Commands.literal("reset")
														.executes(ctx -> setVillage(ctx, 0))))
										// The whole village: its standing and every working resident's.
										.then(Commands.literal("all")
												.then(Commands.literal("tier")
														.then(Commands.argument("tier", IntegerArgumentType.integer(0, Reputation.MAX_TIER))
																.executes(ctx -> allTier(ctx.getSource(), player(ctx), village(ctx),
																		IntegerArgumentType.getInteger(ctx, "tier")))))
												.then(Commands.literal("reset")
														.executes(ctx -> allReset(ctx.getSource(), player(ctx), village(ctx))))))))
				// The same as "rep ... all tier" for the village the player stands in.
				.then(Commands.literal("standing")
						.requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
						.then(Commands.argument("player", EntityArgument.player())
								.then(Commands.argument("tier", IntegerArgumentType.integer(0, Reputation.MAX_TIER))
										.executes(ctx -> {
											// There is no village argument here; the village is
											// the one the target stands in, and here() fails with
											// NOT_IN_VILLAGE otherwise.
											ServerPlayer target = player(ctx);
											return allTier(ctx.getSource(), target, here(target),
													IntegerArgumentType.getInteger(ctx, "tier"));
										}))))
				.then(Commands.literal("give")
						.requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
						.then(Commands.argument("player", EntityArgument.player())
								.then(Commands.argument("village", StringArgumentType.string()).suggests(VILLAGES)
										.then(Commands.argument("villager", StringArgumentType.string()).suggests(VILLAGERS)
												.then(Commands.argument("errand", StringArgumentType.string()).suggests(ERRANDS)
														.executes(AdminCommands::give))))))
				// Level up the nearest villager, or a named one of a village.
				.then(Commands.literal("villager")
						.requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
						.then(Commands.literal("levelup")
								.executes(ctx -> levelUp(ctx.getSource(), nearestVillager(ctx.getSource()), 1))
								.then(Commands.argument("levels", IntegerArgumentType.integer(1, 4))
										.executes(ctx -> levelUp(ctx.getSource(), nearestVillager(ctx.getSource()),
												IntegerArgumentType.getInteger(ctx, "levels")))))
						.then(Commands.argument("village", StringArgumentType.string()).suggests(VILLAGES)
								.then(Commands.argument("villager", StringArgumentType.string()).suggests(VILLAGERS)
										.then(Commands.literal("levelup")
												.executes(ctx -> levelUp(ctx.getSource(), namedVillager(ctx), 1))
												.then(Commands.argument("levels", IntegerArgumentType.integer(1, 4))
														.executes(ctx -> levelUp(ctx.getSource(), namedVillager(ctx),
																IntegerArgumentType.getInteger(ctx, "levels"))))))))
				.then(Commands.literal("treasury")
						.requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
						.then(Commands.argument("player", EntityArgument.player())
								.executes(ctx -> treasury(ctx.getSource(), player(ctx)))))
				.then(Commands.literal("villages")
						.requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
						.executes(ctx -> villages(ctx.getSource())))
				.then(Commands.literal("finish")
						.requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
						.then(Commands.argument("player", EntityArgument.player())
								.executes(ctx -> finish(ctx.getSource(), player(ctx), false))
								.then(Commands.literal("items")
										.executes(ctx -> finish(ctx.getSource(), player(ctx), true)))))
				.then(Commands.literal("fame")
						.requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
						.then(Commands.argument("player", EntityArgument.player())
								.executes(ctx -> fame(ctx.getSource(), player(ctx), null, 0))
								.then(Commands.literal("set")
										.then(Commands.argument("points", IntegerArgumentType.integer(0, 1_000_000))
												.executes(ctx -> fame(ctx.getSource(), player(ctx), "set",
														IntegerArgumentType.getInteger(ctx, "points")))))
								.then(Commands.literal("add")
										.then(Commands.argument("points", IntegerArgumentType.integer(1, 1_000_000))
												.executes(ctx -> fame(ctx.getSource(), player(ctx), "add",
														IntegerArgumentType.getInteger(ctx, "points")))))))
				// Village orders: show the current order, or add to a player's part in it.
				.then(Commands.literal("order")
						.requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
						.then(Commands.argument("village", StringArgumentType.string()).suggests(VILLAGES)
								.executes(ctx -> order(ctx.getSource(), village(ctx), null, 0))
								.then(Commands.literal("add")
										.then(Commands.argument("player", EntityArgument.player())
												.then(Commands.argument("amount", IntegerArgumentType.integer(1, 100_000))
														.executes(ctx -> order(ctx.getSource(), village(ctx), player(ctx),
																IntegerArgumentType.getInteger(ctx, "amount"))))))))
				// The patron of a village: look at it, or clear it.
				.then(Commands.literal("patron")
						.requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
						.then(Commands.argument("village", StringArgumentType.string()).suggests(VILLAGES)
								.executes(ctx -> patron(ctx.getSource(), village(ctx), false))
								.then(Commands.literal("clear")
										.executes(ctx -> patron(ctx.getSource(), village(ctx), true)))))
				.then(Commands.literal("legend")
						.requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
						.then(Commands.argument("player", EntityArgument.player())
								.then(Commands.argument("profession", StringArgumentType.word())
										.suggests((ctx, builder) -> SharedSuggestionProvider.suggest(Legends.professions(), builder))
										.executes(ctx -> legend(ctx.getSource(), player(ctx),
												StringArgumentType.getString(ctx, "profession"))))))
				.then(Commands.literal("trust")
						.requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
						.then(Commands.argument("player", EntityArgument.player())
								.then(Commands.argument("village", StringArgumentType.string()).suggests(VILLAGES)
										.executes(ctx -> trust(ctx.getSource(), player(ctx), village(ctx), null, false))
										.then(Commands.literal("reset")
												.executes(ctx -> trust(ctx.getSource(), player(ctx),
														village(ctx), null, true)))
										.then(Commands.literal("add")
												.then(Commands.argument("villager", StringArgumentType.string()).suggests(VILLAGERS)
														.executes(ctx -> trust(ctx.getSource(), player(ctx), village(ctx),
																villager(ctx, player(ctx), village(ctx)), false)))))))
		);
	}

	/** Shows a player's trust circle in a village; can reset it or add a villager to it. */
	private static int trust(CommandSourceStack source, ServerPlayer target, VillageRegistry.Village village,
			VillageRegistry.Resident add, boolean reset) {
		// Reads the player's circle for this village after Trust.refresh, optionally after
		// dropping the stored circle or adding one member, and prints each member with their
		// points. It returns the member count.
		MinecraftServer server = source.getServer();
		ErrandsData data = ErrandsData.get(server);
		ErrandsData.PlayerState state = data.player(target.getUUID());
		String key = ErrandsData.villageKey(village.center);
		// Removing the stored circle under the village key before refresh makes refresh start from
		// no saved circle for this village.
		if (reset) {
			state.circles.remove(key);
		}
		Trust.Circle circle = Trust.refresh(server, state, village);
		// A villager already in the circle is skipped, so repeating "add" never raises the bonus
		// twice.
		if (add != null && !circle.members.contains(add.id)) {
			// A villager added by hand counts as a bonus place in the circle.
			circle.members.add(add.id);
			circle.bonus++;
		}
		// Marked dirty on every call, including a plain look with neither reset nor add.
		data.setDirty();
		MutableComponent out = Component.literal("Trust of " + target.getScoreboardName()
				+ " in #" + village.id + ": " + circle.members.size() + " in the circle, room for "
				+ Math.min(Trust.earned(state, village, circle), 999)
				+ (Trust.enabled() ? "" : " (gradual trust is off)"));
		// The level is null when the village's dimension is not loaded; villagerName is then given
		// no entity for any member.
		ServerLevel level = server.getLevel(village.center.dimension());
		for (UUID id : circle.members) {
			String name = ErrandText.villagerName(target, id, level != null ? Villages.loaded(
					level, id) : null);
			// A member recorded as lost is shown as died even if it is also in the zombie map,
			// because the lost check comes first.
			String how = circle.lost.containsKey(id) ? " (died)" : circle.zombies.containsKey(id) ? " (zombie)" : "";
			out.append("\n - " + name + ", " + Reputation.villager(state, id) + " points" + how);
		}
		// Other operators are told only when something changed, through reset or add; a plain look
		// is sent to the caller alone.
		source.sendSuccess(() -> out, reset || add != null);
		return circle.members.size();
	}

	/** Shows a player's fame, or sets it or adds to it. */
	private static int fame(CommandSourceStack source, ServerPlayer target, String op, int points) {
		ErrandsData data = ErrandsData.get(source.getServer());
		ErrandsData.PlayerState state = data.player(target.getUUID());
		if ("set".equals(op)) {
			state.fame = points;
			data.setDirty();
			Fame.updateTeam(target);
			Milestones.check(target);
		}
		else if ("add".equals(op)) {
			Fame.add(target, points);
		}
		int title = Fame.title(state);
		source.sendSuccess(() -> Component.literal(target.getScoreboardName() + ": " + state.fame + " fame, title "
				+ Lang.raw("en_us", "fame.title." + title)), op != null);
		return state.fame;
	}

	/**
	 * Shows the village's current group order and, when a helper is given, first adds their amount
	 * to it. An empty view from GroupOrder.current is reported as orders being off, and nothing is
	 * added.
	 */
	private static int order(CommandSourceStack source, VillageRegistry.Village village, ServerPlayer helper, int amount) {
		Optional<GroupOrder.View> view = GroupOrder.current(source.getServer(), village);
		if (view.isEmpty()) {
			source.sendFailure(Component.literal("Village orders are turned off"));
			return 0;
		}
		if (helper != null) {
			GroupOrder.add(source.getServer(), village, view.get(), helper.getUUID(), amount);
		}
		// Both the add and the report use this one view, which was obtained before the add.
		GroupOrder.View v = view.get();
		StringBuilder who = new StringBuilder();
		// Each contributor is shown by the first 8 characters of their UUID string, such as "
		// 1a2b3c4d=5", so the list stays short.
		v.order().contrib.forEach((id, n) -> who.append(' ').append(id.toString(), 0, 8).append('=').append(n));
		source.sendSuccess(() -> Component.literal("Village order of #" + village.id + ": "
				+ v.kind().key() + " " + Math.min(v.order().progress, v.target()) + "/" + v.target()
				+ " for " + v.order().players + " regular players, " + v.daysLeft() + " days left"
				+ (v.order().settled ? ", paid" : "") + (who.isEmpty() ? "" : ", helpers:" + who)), helper != null);
		return v.order().progress;
	}

	/**
	 * Clearing wipes the stored patron and its name. Patron.check then runs either way, so a
	 * village can get a new patron straight after a clear, and the message shows the result after
	 * that check. It returns 1 when a patron is set.
	 */
	private static int patron(CommandSourceStack source, VillageRegistry.Village village, boolean clear) {
		if (clear) {
			village.patron = null;
			village.patronName = null;
			VillageRegistry.get(source.getServer()).setDirty();
		}
		Patron.check(source.getServer(), Optional.of(village.center));
		String who = village.patron != null ? village.patronName + " (" + village.patron + ")" : "nobody";
		source.sendSuccess(() -> Component.literal("Patron of #" + village.id + ": " + who), clear);
		return village.patron != null ? 1 : 0;
	}

	/**
	 * Hands over the legendary item of a profession, made out to the player and
	 * the village they stand in, and records it as theirs.
	 */
	private static int legend(CommandSourceStack source, ServerPlayer target, String profession) {
		// This is the same list that the profession argument suggests, so a suggested name always
		// passes this check.
		if (!Legends.professions().contains(profession)) {
			source.sendFailure(Component.literal("No legendary item for " + profession));
			return 0;
		}
		ErrandsData.PlayerState state = ErrandService.state(target);
		Optional<VillageRegistry.Village> here = VillageRegistry.get(source.getServer())
				.villageAt(target.level().dimension(), target.blockPosition());
		// Outside any village the item is made out to "?" as its village.
		String villageName = here.map(v -> ErrandText.villageName(target, v.center)).orElse("?");
		ItemStack stack = Legends.create(target.level(), target, profession, target.getScoreboardName(), villageName);
		// The profession is recorded as owned before the item is handed over and before milestones
		// are checked, so the check sees the new legend.
		state.legends.add(profession);
		ErrandsData.get(source.getServer()).setDirty();
		ErrandService.give(target, stack, 1);
		Milestones.check(target);
		source.sendSuccess(() -> Component.literal("Gave " + target.getScoreboardName() + " the legendary item of " + profession), true);
		return 1;
	}

	// --- Arguments ----------------------------------------------------------

	private static ServerPlayer player(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		// Brigadier throws IllegalArgumentException when the command path has no "player"
		// argument; EntityArgument throws CommandSyntaxException when the selector matches no
		// player.
		return EntityArgument.getPlayer(ctx, "player");
	}

	/** The player argument if there is one, else the source's own player, or null. */
	private static ServerPlayer viewer(CommandContext<CommandSourceStack> ctx) {
		// Both failures are caught, whether the argument is missing or matches nobody. For a
		// console source getPlayer returns null, which the suggestion providers treat as no
		// viewer.
		try {
			return EntityArgument.getPlayer(ctx, "player");
		}
		catch (Exception e) {
			return ctx.getSource().getPlayer();
		}
	}

	private static VillageRegistry.Village here(ServerPlayer target) throws CommandSyntaxException {
		return VillageRegistry.get(target.level().getServer()).villageAt(target.level().dimension(), target.blockPosition())
				.orElseThrow(NOT_IN_VILLAGE::create);
	}

	/** The player argument, or the source's own player when the command has none. */
	private static ServerPlayer playerOrSelf(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		// Unlike viewer(), only a missing argument falls back to the source. A selector that
		// matches no player still fails, and a non-player source fails in getPlayerOrException.
		try {
			return EntityArgument.getPlayer(ctx, "player");
		}
		catch (IllegalArgumentException noArgument) {
			return ctx.getSource().getPlayerOrException();
		}
	}

	/**
	 * Resolution order is "here" (any case), then a numeric id, then a shown name. For example,
	 * "#6" strips to "6" and looks up id 6. If no village has that id, the text falls through to
	 * name matching, so a village shown as "12" can still be found. Only "here" and names need a
	 * player, because names differ per viewer.
	 */
	private static VillageRegistry.Village village(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		String arg = StringArgumentType.getString(ctx, "village");
		if (arg.equalsIgnoreCase("here")) {
			return here(playerOrSelf(ctx));
		}
		VillageRegistry registry = VillageRegistry.get(ctx.getSource().getServer());
		// By id, written as "6" or "#6".
		String id = arg.startsWith("#") ? arg.substring(1) : arg;
		// An empty string, such as a bare "#", skips the id lookup and goes straight to name
		// matching.
		if (!id.isEmpty() && id.chars().allMatch(Character::isDigit)) {
			Optional<VillageRegistry.Village> v = registry.byId(Integer.parseInt(id));
			if (v.isPresent()) {
				return v.get();
			}
		}
		// By the name the player is shown; only "here" and a name need a player, an id does not.
		ServerPlayer target = playerOrSelf(ctx);
		// The first village in registry order whose shown name equals the argument, ignoring case,
		// wins.
		for (VillageRegistry.Village v : registry.all()) {
			if (ErrandText.villageName(target, v.center).equalsIgnoreCase(arg)) {
				return v;
			}
		}
		throw new SimpleCommandExceptionType(Component.literal("No village called " + arg)).create();
	}

	/**
	 * Names are quoted by escapeIfRequired when they contain spaces or other characters a plain
	 * string argument would stop at. That way the text the player picks parses back through
	 * village(). Without a player viewer it offers ids, which village() accepts without a player.
	 */
	private static final SuggestionProvider<CommandSourceStack> VILLAGES = (ctx, builder) -> {
		// "here", then the village names a player sees, or the ids without a player.
		List<String> out = new ArrayList<>();
		out.add("here");
		ServerPlayer viewer = viewer(ctx);
		for (VillageRegistry.Village v : VillageRegistry.get(ctx.getSource().getServer()).all()) {
			out.add(viewer != null ? StringArgumentType.escapeIfRequired(ErrandText.villageName(viewer, v.center))
					: String.valueOf(v.id));
		}
		return SharedSuggestionProvider.suggest(out, builder);
	};

	/**
	 * The residents of a village under the names the viewer sees, made unique:
	 * a shared name gets the profession, a name still shared gets the start of
	 * the id.
	 */
	public static Map<String, VillageRegistry.Resident> residentNames(MinecraftServer server,
			ServerPlayer viewer, VillageRegistry.Village village) {
		// The level may be null when the dimension is not loaded, and then names are built without
		// entities.
		ServerLevel level = server.getLevel(village.center.dimension());
		Map<String, Integer> counts = new HashMap<>();
		Map<VillageRegistry.Resident, String> names = new HashMap<>();
		for (VillageRegistry.Resident r : village.residents.values()) {
			String name = ErrandText.villagerName(viewer, r.id, level != null ? Villages.loaded(level, r.id) : null);
			names.put(r, name);
			counts.merge(name.toLowerCase(Locale.ROOT), 1, Integer::sum);
		}
		Map<String, Integer> withTrade = new HashMap<>();
		for (VillageRegistry.Resident r : village.residents.values()) {
			String name = names.get(r);
			if (counts.get(name.toLowerCase(Locale.ROOT)) > 1) {
				name = name + "." + ErrandText.path(r.profession);
				names.put(r, name);
			}
			withTrade.merge(name.toLowerCase(Locale.ROOT), 1, Integer::sum);
		}
		// A LinkedHashMap keeps the order in which residents were iterated, which is also the
		// order of the suggestions.
		Map<String, VillageRegistry.Resident> out = new LinkedHashMap<>();
		for (VillageRegistry.Resident r : village.residents.values()) {
			String name = names.get(r);
			if (withTrade.get(name.toLowerCase(Locale.ROOT)) > 1) {
				name = name + "." + r.id.toString().substring(0, 4);
			}
			out.put(name, r);
		}
		return out;
	}

	/** The resident names of the chosen village. */
	private static final SuggestionProvider<CommandSourceStack> VILLAGERS = (ctx, builder) -> {
		ServerPlayer viewer = viewer(ctx);
		if (viewer == null) {
			return builder.buildFuture();
		}
		try {
			VillageRegistry.Village village = village(ctx);
			List<String> out = new ArrayList<>();
			for (String name : residentNames(ctx.getSource().getServer(), viewer, village).keySet()) {
				out.add(StringArgumentType.escapeIfRequired(name));
			}
			return SharedSuggestionProvider.suggest(out, builder);
		}
		catch (CommandSyntaxException e) {
			return builder.buildFuture();
		}
	};

	/**
	 * The resident named by the villager argument, ignoring case. When none
	 * matches, the error lists the names that start the same way.
	 */
	private static VillageRegistry.Resident villager(CommandContext<CommandSourceStack> ctx,
			ServerPlayer target, VillageRegistry.Village village) throws CommandSyntaxException {
		// Names are built as the target player sees them, not the command sender, so a name must
		// be typed as the target would see it.
		String arg = StringArgumentType.getString(ctx, "villager");
		Map<String, VillageRegistry.Resident> names = residentNames(ctx.getSource().getServer(), target, village);
		for (Map.Entry<String, VillageRegistry.Resident> e : names.entrySet()) {
			if (e.getKey().equalsIgnoreCase(arg)) {
				return e.getValue();
			}
		}
		// Suggests every unique name that starts with the typed text, ignoring case. Typing "bo"
		// when "Bob.farmer" exists yields "did you mean Bob.farmer?".
		List<String> similar = names.keySet().stream()
				.filter(n -> n.toLowerCase(Locale.ROOT).startsWith(arg.toLowerCase(Locale.ROOT))).toList();
		throw new SimpleCommandExceptionType(Component.literal("No villager called " + arg
				+ (similar.isEmpty() ? "" : ", did you mean " + String.join(" or ", similar) + "?"))).create();
	}

	/** The task names of the chosen villager's profession. */
	private static final SuggestionProvider<CommandSourceStack> ERRANDS = (ctx, builder) -> {
		ServerPlayer viewer = viewer(ctx);
		if (viewer == null) {
			return builder.buildFuture();
		}
		try {
			VillageRegistry.Resident r = villager(ctx, viewer, village(ctx));
			return SharedSuggestionProvider.suggest(ErrandGenerator.taskNames(r.profession).keySet().stream()
					.map(StringArgumentType::escapeIfRequired).toList(), builder);
		}
		catch (CommandSyntaxException e) {
			return builder.buildFuture();
		}
	};

	/**
	 * Gives a player a named errand of one villager, as if they had accepted
	 * it; fails when they already hold as many errands as allowed.
	 */
	private static int give(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		ServerPlayer target = player(ctx);
		VillageRegistry.Village village = village(ctx);
		VillageRegistry.Resident r = villager(ctx, target, village);
		String name = StringArgumentType.getString(ctx, "errand");
		Map<String, ErrandPools.Task> tasks = ErrandGenerator.taskNames(r.profession);
		ErrandPools.Task task = tasks.get(name);
		if (task == null) {
			// Suggestions are mentioned only when the profession has at least one task to suggest.
			throw new SimpleCommandExceptionType(Component.literal("No errand " + name
					+ " for a " + ErrandText.path(r.profession)
					+ (tasks.isEmpty() ? "" : "; try one of the suggestions"))).create();
		}
		ErrandGenerator.Giver giver = ErrandGenerator.Giver.of(village, r);
		Errand errand = ErrandGenerator.forTask(giver, ErrandGenerator.day(target.level()), task);
		if (!ErrandService.accept(target, errand)) {
			ctx.getSource().sendFailure(Component.literal(target.getScoreboardName()
					+ " cannot take another errand (" + ErrandsConfig.INSTANCE.maxActiveErrands + " at most)"));
			return 0;
		}
		// The villager is echoed as it was typed, not as its resolved unique name.
		String villagerName = StringArgumentType.getString(ctx, "villager");
		ctx.getSource().sendSuccess(() -> Component.literal(target.getScoreboardName() + " took ")
				.append(ErrandText.task(target, errand).withStyle(net.minecraft.ChatFormatting.YELLOW))
				.append(" from " + villagerName + " (T" + errand.tier() + ")"), true);
		return 1;
	}

	// --- Operations ---------------------------------------------------------

	private static int setVillager(CommandContext<CommandSourceStack> ctx, int points, int trials) throws CommandSyntaxException {
		ServerPlayer target = player(ctx);
		VillageRegistry.Village village = village(ctx);
		VillageRegistry.Resident r = villager(ctx, target, village);
		ErrandsData data = ErrandsData.get(ctx.getSource().getServer());
		ErrandsData.PlayerState state = data.player(target.getUUID());
		// A value of 0 removes the entry instead of storing 0, which is also how "reset" clears a
		// villager.
		if (points == 0) {
			state.villagerRep.remove(r.id);
		}
		else {
			state.villagerRep.put(r.id, points);
		}
		// A negative trials value leaves the passed trials as they are.
		if (trials == 0) {
			state.trialsPassed.remove(r.id);
		}
		else if (trials > 0) {
			state.trialsPassed.put(r.id, trials);
		}
		// The tier is read back after the write, so it shows what the stored points and trials now
		// give.
		int tier = Reputation.villagerTier(state, r.id);
		done(data, target);
		String name = StringArgumentType.getString(ctx, "villager");
		ctx.getSource().sendSuccess(() -> Component.literal(target.getScoreboardName() + " with " + name + ": ")
				.append(ErrandText.stars(tier)).append(" " + points + " points, ")
				.append(Lang.tr(target, "rep.villager." + tier).withColor(ErrandText.tierColor(tier))), true);
		return 1;
	}

	/**
	 * Village standing is stored under the key built from the village center, the same key that
	 * trust and allTier use. A value of 0 removes it.
	 */
	private static int setVillage(CommandContext<CommandSourceStack> ctx, int points) throws CommandSyntaxException {
		ServerPlayer target = player(ctx);
		VillageRegistry.Village village = village(ctx);
		ErrandsData data = ErrandsData.get(ctx.getSource().getServer());
		ErrandsData.PlayerState state = data.player(target.getUUID());
		String key = ErrandsData.villageKey(village.center);
		if (points == 0) {
			state.villageRep.remove(key);
		}
		else {
			state.villageRep.put(key, points);
		}
		done(data, target);
		// The reported tier is the effective one, which the residents' standing may hold lower.
		Reputation.Standing s = Reputation.standing(state, Optional.of(village.center));
		ctx.getSource().sendSuccess(() -> Component.literal(target.getScoreboardName() + " in "
				+ ErrandText.villageName(target, village.center) + ": " + points + " points, ")
				.append(Lang.tr(target, "rep.village." + s.tier()).withColor(ErrandText.tierColor(s.tier())))
				.append(s.tier() < Reputation.tier(points, Reputation.VILLAGE_TIERS)
						? Component.literal(" (the residents' standing holds it lower)")
								.withStyle(net.minecraft.ChatFormatting.GRAY) : Component.empty()), true);
		return 1;
	}

	// --- Bulk ---------------------------------------------------------------

	/**
	 * Sets the village standing and the standing and trials of every working
	 * resident to one tier, and warns when the village has fewer working
	 * residents than the tier needs.
	 */
	static int allTier(CommandSourceStack source, ServerPlayer target, VillageRegistry.Village village, int tier) {
		// Only residents returned by workers() get points and trials; other residents keep
		// whatever they had.
		ErrandsData data = ErrandsData.get(source.getServer());
		ErrandsData.PlayerState state = data.player(target.getUUID());
		// Tier 0 still stores VILLAGE_TIERS[0] points here, whereas allReset removes the entry
		// entirely.
		state.villageRep.put(ErrandsData.villageKey(village.center), Reputation.VILLAGE_TIERS[tier]);
		int count = 0;
		for (VillageRegistry.Resident r : village.workers()) {
			state.villagerRep.put(r.id, Reputation.VILLAGER_TIERS[tier]);
			// The tier number doubles as the count of passed trials, so tier 3 records 3 trials
			// and tier 0 removes the record.
			if (tier > 0) {
				state.trialsPassed.put(r.id, tier);
			}
			else {
				state.trialsPassed.remove(r.id);
			}
			count++;
		}
		done(data, target);
		// An effectively final copy of the count, so the message lambda can capture it.
		int residents = count;
		source.sendSuccess(() -> Component.literal(target.getScoreboardName() + " in "
				+ ErrandText.villageName(target, village.center) + ": ")
				.append(Lang.tr(target, "rep.village." + tier).withColor(ErrandText.tierColor(tier)))
				.append(" (" + Reputation.VILLAGE_TIERS[tier] + " points), "
						+ residents + " working residents at ").append(ErrandText.stars(tier)), true);
		// The change is kept either way. When the village has fewer working residents than
		// VILLAGE_NEEDS[tier], a failure line follows the success message, warning that the tier
		// is not backed by enough workers.
		if (count < Reputation.VILLAGE_NEEDS[tier]) {
			source.sendFailure(Component.literal("The village needs " + Reputation.VILLAGE_NEEDS[tier]
					+ " working residents for this tier and has " + count));
		}
		return 1;
	}

	/**
	 * Clears the village standing and the points and trials of every resident, not just the
	 * working ones, so allTier's writes are fully undone.
	 */
	private static int allReset(CommandSourceStack source, ServerPlayer target, VillageRegistry.Village village) {
		ErrandsData data = ErrandsData.get(source.getServer());
		ErrandsData.PlayerState state = data.player(target.getUUID());
		state.villageRep.remove(ErrandsData.villageKey(village.center));
		for (UUID id : village.residents.keySet()) {
			state.villagerRep.remove(id);
			state.trialsPassed.remove(id);
		}
		done(data, target);
		source.sendSuccess(() -> Component.literal(target.getScoreboardName() + " is a stranger again in "
				+ ErrandText.villageName(target, village.center)), true);
		return 1;
	}

	/**
	 * Prints the effective village standing, then one line per resident. Residents are sorted by
	 * points, highest first, then by name. Sorting by negated points gives the descending order.
	 * It returns the number of residents listed.
	 */
	private static int show(CommandSourceStack source, ServerPlayer target, VillageRegistry.Village village) {
		ErrandsData.PlayerState state = ErrandsData.get(source.getServer()).player(target.getUUID());
		// The effective standing: the village's, capped by its residents'.
		Reputation.Standing s = Reputation.standing(state, Optional.of(village.center));
		source.sendSuccess(() -> Component.literal(target.getScoreboardName() + " in "
				+ ErrandText.villageName(target, village.center) + " #" + village.id + ": ")
				.append(Lang.tr(target, "rep.village." + s.tier()).withColor(ErrandText.tierColor(s.tier())))
				.append(", " + s.points() + " points"), false);
		Map<String, VillageRegistry.Resident> names = residentNames(source.getServer(), target, village);
		List<Map.Entry<String, VillageRegistry.Resident>> list = new ArrayList<>(names.entrySet());
		list.sort(Comparator.comparingInt((Map.Entry<String, VillageRegistry.Resident> e)
				-> -Reputation.villager(state, e.getValue().id)).thenComparing(Map.Entry::getKey));
		for (Map.Entry<String, VillageRegistry.Resident> e : list) {
			int points = Reputation.villager(state, e.getValue().id);
			int tier = Reputation.villagerTier(state, e.getValue().id);
			MutableComponent line = Component.literal(" ").append(ErrandText.stars(tier)).append(" ")
					.append(Component.literal(e.getKey()).withColor(ErrandText.tierColor(tier)))
					.append(Component.literal(", ").withStyle(net.minecraft.ChatFormatting.DARK_GRAY))
					.append(ErrandText.profession(e.getValue().profession).copy()
							.withStyle(net.minecraft.ChatFormatting.GRAY))
					.append(Component.literal(" " + points).withStyle(net.minecraft.ChatFormatting.YELLOW));
			source.sendSuccess(() -> line, false);
		}
		return names.size();
	}

	/**
	 * Lists every known village with its id, name, residents and bells, the
	 * position offering a teleport command on click.
	 */
	private static int villages(CommandSourceStack source) {
		List<VillageRegistry.Village> all = VillageRegistry.get(source.getServer()).all();
		ServerPlayer viewer = source.getPlayer();
		source.sendSuccess(() -> Component.literal(plural(all.size(), "village")), false);
		for (VillageRegistry.Village v : all) {
			String name = viewer != null ? ErrandText.villageName(viewer, v.center)
					: v.name != null ? v.name : "";
			net.minecraft.core.BlockPos pos = v.center.pos();
			// Suggested into the chat box, not run.
			String tp = "/execute in " + v.center.dimension().identifier()
					+ " run tp @s " + pos.getX() + " " + (pos.getY() + 1) + " " + pos.getZ();
			MutableComponent line = Component.literal(" #" + v.id).withStyle(net.minecraft.ChatFormatting.GRAY)
					.append(Component.literal(name.isEmpty() ? "" : " " + name)
							.withStyle(net.minecraft.ChatFormatting.WHITE))
					.append(Component.literal(" [" + pos.toShortString() + "]")
							.withStyle(style -> style.withColor(net.minecraft.ChatFormatting.AQUA)
									.withClickEvent(new net.minecraft.network.chat.ClickEvent.SuggestCommand(tp))))
					.append(Component.literal(" " + plural(v.residents.size(), "resident")
							+ ", " + v.workers().size() + " working, " + plural(v.bells.size(), "bell"))
							.withStyle(net.minecraft.ChatFormatting.GRAY));
			source.sendSuccess(() -> line, false);
		}
		return all.size();
	}

	/** The entity of the named resident; fails when it is not loaded. */
	private static Villager namedVillager(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		ServerPlayer viewer = playerOrSelf(ctx);
		VillageRegistry.Village village = village(ctx);
		VillageRegistry.Resident r = villager(ctx, viewer, village);
		ServerLevel level = ctx.getSource().getServer().getLevel(village.center.dimension());
		Villager entity = level != null ? Villages.loaded(level, r.id) : null;
		if (entity == null) {
			throw new SimpleCommandExceptionType(Component.literal(StringArgumentType.getString(ctx, "villager")
					+ " is not loaded; go closer to the village")).create();
		}
		return entity;
	}

	private static Villager nearestVillager(CommandSourceStack source) throws CommandSyntaxException {
		net.minecraft.world.phys.Vec3 pos = source.getPosition();
		// The box is the source position grown by 8 blocks on every axis, a 16-block cube. Among
		// the living villagers in it, the one at the least squared distance wins.
		List<Villager> list = source.getLevel().getEntitiesOfClass(Villager.class,
				new net.minecraft.world.phys.AABB(pos, pos).inflate(8.0),
				v -> v.isAlive());
		return list.stream()
				.min(Comparator.comparingDouble(v -> v.distanceToSqr(pos)))
				.orElseThrow(() -> new SimpleCommandExceptionType(Component.literal("No villager within 8 blocks"))
						.create());
	}

	/**
	 * Raises the villager up to the asked number of levels. It stops early once
	 * VillagerData.canLevelUp rejects the current level. It returns how many levels were actually
	 * gained, which can be 0, and reports the final level and trade count.
	 */
	private static int levelUp(CommandSourceStack source, Villager villager, int levels) {
		// Villagers without a profession and nitwits have no trades to level.
		VillagerData data = villager.getVillagerData();
		String profession = ErrandGenerator.professionId(data);
		if (profession.equals("minecraft:none") || profession.equals("minecraft:nitwit")) {
			source.sendFailure(Component.literal("This villager has no trade to level up"));
			return 0;
		}

		int done = 0;
		// The check is made on the villager's current data on each pass, so it stops at the last
		// level it accepts.
		while (done < levels && VillagerData.canLevelUp(villager.getVillagerData().level())) {
			// The vanilla level-up path, then the experience of the new level.
			if (villager instanceof VillagerInvoker invoker) invoker.villagersremember$increaseMerchantCareer(source.getLevel());
			else Platform.invokeHidden(villager, Villager.class, "increaseMerchantCareer", source.getLevel());
			// Experience is set to the minimum of the new level, so the villager sits at the start
			// of that level rather than keeping old experience.
			villager.setVillagerXp(VillagerData.getMinXpPerLevel(villager.getVillagerData().level()));
			done++;
		}
		int raised = done;
		int level = villager.getVillagerData().level();
		source.sendSuccess(() -> Component.literal("Raised " + ErrandText.path(profession)
				+ " by " + plural(raised, "level") + " to ").append(Component.translatable("merchant.level." + level))
				.append(" (" + villager.getOffers().size() + " trades)"), true);
		return raised;
	}

	private static int treasury(CommandSourceStack source, ServerPlayer target) {
		ErrandsData.PlayerState state = ErrandsData.get(source.getServer()).player(target.getUUID());
		// Settling up to the target's current day first brings the waiting amounts up to date
		// before they are listed.
		Treasury.settle(source.getServer(), state, ErrandGenerator.day(target.level()));
		List<Treasury.Entry> entries = Treasury.entries(target, state);
		// The daily total is the sum of all entries. The network bonus is a fraction shown as a
		// rounded percentage, so 0.15 is printed as "+15%".
		double perDay = entries.stream().mapToDouble(Treasury.Entry::perDay).sum();
		int friendly = Treasury.friendlyVillages(source.getServer(), state);
		source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
				"%s: %.1f emeralds a day, %.1f waiting, network bonus +%d%% (%s)",
				target.getScoreboardName(), perDay, Treasury.waiting(state),
				Math.round(Treasury.networkBonus(friendly) * 100.0), plural(friendly, "friendly village"))), false);
		for (Treasury.Entry e : entries) {
			// Each village name is colored by the target's own tier there.
			int tier = Reputation.villageTier(state, Optional.of(e.center()));
			MutableComponent line = Component.literal(" ")
					.append(Component.literal(ErrandText.villageName(target, e.center())).withColor(ErrandText.tierColor(tier)))
					.append(Component.literal(String.format(Locale.ROOT, " [%s] %.2f a day, %.2f waiting, %s counted",
							e.center().pos().toShortString(), e.perDay(), e.waiting(), e.counted()))
							.withStyle(net.minecraft.ChatFormatting.GRAY));
			source.sendSuccess(() -> line, false);
		}
		return entries.size();
	}

	/**
	 * Completes every objective of a player's active errands that is not about
	 * carried items; with {@code items}, also gives the carried items still
	 * missing.
	 */
	private static int finish(CommandSourceStack source, ServerPlayer target, boolean items) {
		ErrandsData data = ErrandsData.get(source.getServer());
		ErrandsData.PlayerState state = data.player(target.getUUID());
		for (ErrandsData.Active a : state.active) {
			for (int i = 0; i < a.errand.objectives().size(); i++) {
				Objective o = a.errand.objectives().get(i);
				if (!o.isCarried()) {
					a.progress[i] = o.needed();
				}
				else if (items) {
					int missing = o.needed() - ErrandService.countItems(target, o);
					ItemStack stack = ErrandText.icon(o);
					if (missing > 0 && !stack.isEmpty()) {
						ErrandService.give(target, stack, missing);
					}
				}
			}
		}
		done(data, target);
		int n = state.active.size();
		source.sendSuccess(() -> Component.literal("Villagers Remember: finished the actions of "
				+ plural(n, "errand") + " of " + target.getScoreboardName()
				+ (items ? ", with the items to bring" : "")), true);
		return n;
	}

	/**
	 * Adds "s" for every count but 1, so 0 gives "0 villages" and 1 gives "1 village".
	 */
	private static String plural(int n, String word) {
		return n + " " + word + (n == 1 ? "" : "s");
	}

	/**
	 * Shared tail of every reputation change. It saves the data, re-checks every village's patron,
	 * checks the player's milestones and refreshes their HUD, in that order.
	 */
	private static void done(ErrandsData data, ServerPlayer target) {
		data.setDirty();
		// Tiers may have changed, so every village's patron is checked again.
		MinecraftServer server = target.level().getServer();
		for (VillageRegistry.Village v : VillageRegistry.get(server).all()) {
			Patron.check(server, Optional.of(v.center));
		}
		Milestones.check(target);
		Hud.refresh(target);
	}

	/**
	 * No instances; everything is reached through the static register method and the command tree.
	 */
	private AdminCommands() {
	}
}
