/*
 * Registers the /errands command tree on the Brigadier dispatcher. The bare command opens the
 * journal dialog, and the click and input branches pass action tokens from dialog buttons and text
 * fields on to DialogActions. The book and track branches open the chronicle, and village reports
 * on the village around the caller. The admin branches (village name, emeralds, xp, reload, reset)
 * need the admin permission level. They change ErrandsConfig, the village registry or one player's
 * saved state, then save the config or mark data dirty so the change lasts. Handlers mostly return
 * 1 when they act and 0 when they do nothing.
 */
package net.zennonor.villagersremember;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.zennonor.villagersremember.ui.Chronicle;
import net.zennonor.villagersremember.ui.DialogActions;
import net.zennonor.villagersremember.ui.ErrandDialogs;

public final class ErrandsCommand {

    /**
     * The whole tree is built as one chained literal, so a requires check on a branch also gates
     * every node below it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Tokens use word(), so a token can't contain spaces, while the optional text uses
        // greedyString and takes the rest of the line. When input has no text, runInput gets "",
        // so the action still runs with empty text.
        dispatcher.register(literal("errands")
                .executes(ctx -> {
                    // getPlayerOrException throws CommandSyntaxException when the source is not a
                    // player. Brigadier reports that as a failed command, so the console can't use
                    // these player branches.
                    ErrandDialogs.journal(ctx.getSource().getPlayerOrException(), null);
                    return 1;
                })
                // dialog buttons and text inputs send their action tokens here
                .then(literal("click").then(argument("token", StringArgumentType.word())
                        .executes(ctx -> DialogActions.run(ctx.getSource().getPlayerOrException(),
                                StringArgumentType.getString(ctx, "token")) ? 1 : 0)))
                .then(literal("input").then(argument("token", StringArgumentType.word())
                        .executes(ctx -> DialogActions.runInput(ctx.getSource().getPlayerOrException(),
                                StringArgumentType.getString(ctx, "token"), "") ? 1 : 0)
                        .then(argument("text", StringArgumentType.greedyString())
                                .executes(ctx -> DialogActions.runInput(ctx.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(ctx, "token"),
                                        StringArgumentType.getString(ctx, "text")) ? 1 : 0))))
                .then(literal("book").executes(ctx -> {
                    Chronicle.open(ctx.getSource().getPlayerOrException());
                    return 1;
                }))
                .then(literal("track").then(argument("errand", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // The errand is a greedy string, so names with spaces fit. The errand
                            // is tracked before the chronicle opens, so the book shows the new
                            // tracking.
                            ErrandService.track(player, StringArgumentType.getString(ctx, "errand"));
                            Chronicle.open(player);
                            return 1;
                        })))
                .then(literal("village")
                        .executes(ctx -> villageInfo(ctx.getSource()))
                        .then(literal("name").requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
                                .then(argument("name", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            // Finds the village that holds the player's block
                                            // position in the player's current dimension.
                                            Optional<VillageRegistry.Village> found = VillageRegistry.get(
                                                    ctx.getSource().getServer())
                                                    .villageAt(player.level().dimension(), player.blockPosition());
                                            if (found.isEmpty()) {
                                                ctx.getSource().sendFailure(Component.literal("You are not in a village"));
                                                return 0;
                                            }
                                            String name = StringArgumentType.getString(ctx, "name");
                                            // Changes the name on the Village object that the
                                            // registry holds. Without the setDirty that follows,
                                            // the rename could be lost when the registry is saved.
                                            found.get().name = name;
                                            VillageRegistry.get(ctx.getSource().getServer()).setDirty();
                                            // Passing true also sends the message to other
                                            // operators and the server log.
                                            ctx.getSource().sendSuccess(
                                                    () -> Component.literal("Village renamed to " + name), true);
                                            return 1;
                                        }))))
                .then(literal("emeralds").requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
                        .executes(ctx -> {
                            boolean now = ErrandsConfig.INSTANCE.emeraldRewards;
                            // String concatenation binds tighter than the ternary, so the treasury
                            // note is only added to the "off" message.
                            ctx.getSource().sendSuccess(() -> Component.literal(now
                                    ? "Emerald rewards are on: errands, contracts and village orders pay emeralds"
                                    : "Emerald rewards are off: no emeralds from errands, contracts or village orders"
                                    + " (the treasury still pays)"), false);
                            // Returns 1 when on and 0 when off, so execute store can read the
                            // state.
                            return now ? 1 : 0;
                        })
                        .then(literal("on").executes(ctx -> emeralds(ctx.getSource(), true)))
                        .then(literal("off").executes(ctx -> emeralds(ctx.getSource(), false))))
                .then(literal("xp").requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
                        .executes(ctx -> {
                            double now = ErrandsConfig.INSTANCE.xpMultiplier;
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Experience multiplier: x" + now), false);
                            // The result is the multiplier in hundredths: 1.5 gives 150 and 0.25
                            // gives 25.
                            return (int) Math.round(now * 100);
                        })
                        .then(argument("multiplier", DoubleArgumentType.doubleArg(0, 10))
                                .executes(ctx -> {
                                    // doubleArg(0, 10) rejects values outside the same 0 to 10
                                    // range that ErrandsConfig.sanitized clamps xpMultiplier to.
                                    double factor = DoubleArgumentType.getDouble(ctx, "multiplier");
                                    ErrandsConfig.INSTANCE.xpMultiplier = factor;
                                    // The value is saved at once because reload rereads the file,
                                    // which would otherwise drop an unsaved change.
                                    ErrandsConfig.save();
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            "Experience from errands, contracts and village orders: x" + factor), true);
                                    return 1;
                                })))
                .then(literal("reload").requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
                        .executes(ctx -> {
                            // Each step rereads its data, so config edits made in memory and never
                            // saved are replaced by what is on disk.
                            ErrandsConfig.load();
                            Lang.load();
                            ErrandPools.reload(ctx.getSource().getServer());
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Villagers Remember: config and errand pools reloaded"), true);
                            return 1;
                        }))
                .then(literal("reset").requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
                        .then(argument("player", EntityArgument.player())
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                    ErrandsData data = ErrandsData.get(ctx.getSource().getServer());
                                    // The PlayerState object is kept and only its five collections
                                    // are emptied. setDirty then marks the data for saving.
                                    ErrandsData.PlayerState state = data.player(target.getUUID());
                                    state.active.clear();
                                    state.done.clear();
                                    state.villagerRep.clear();
                                    state.trialsPassed.clear();
                                    state.villageRep.clear();
                                    data.setDirty();
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            "Villagers Remember: reset " + target.getScoreboardName()), true);
                                    return 1;
                                }))));
        // AdminCommands registers its own commands on the same dispatcher after /errands.
        AdminCommands.register(dispatcher);
    }

    /**
     * Sets the flag in place on the current config and saves it. The reply says that errands
     * offered earlier keep their listed pay.
     */
    private static int emeralds(CommandSourceStack source, boolean value) {
        ErrandsConfig.INSTANCE.emeraldRewards = value;
        ErrandsConfig.save();
        source.sendSuccess(() -> Component.literal(value
                ? "Emerald rewards on. Errands offered before keep their listed pay."
                : "Emerald rewards off. Errands, contracts and village orders pay no emeralds; the treasury still pays."),
                true);
        return 1;
    }

    /**
     * Without a village at the player's position, this sends the localized village.none failure
     * and returns 0. Otherwise it sends a localized summary with the player's standing, then the
     * resident counts per profession.
     */
    private static int villageInfo(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        VillageRegistry registry = VillageRegistry.get(source.getServer());
        Optional<VillageRegistry.Village> found = registry.villageAt(
                player.level().dimension(), player.blockPosition());
        if (found.isEmpty()) {
            source.sendFailure(Lang.tr(player, "village.none"));
            return 0;
        }
        VillageRegistry.Village village = found.get();
        ErrandsData.PlayerState state = ErrandService.state(player);
        Reputation.Standing standing = Reputation.standing(state, Optional.of(village.center));
        // A TreeMap keeps the profession keys sorted. merge adds 1 per resident, so three
        // residents under two keys give two entries that add up to 3.
        Map<String, Integer> byProfession = new TreeMap<>();
        for (VillageRegistry.Resident resident : village.residents.values()) {
            byProfession.merge(ErrandText.path(resident.profession), 1, Integer::sum);
        }
        source.sendSuccess(() -> Lang.tr(player, "village.info",
                ErrandText.villageName(player, village.center),
                village.center.pos().toShortString(), village.bells.size(), village.residents.size(),
                village.workers().size(), Lang.tr(player, "rep.village." + standing.tier()), standing.points()), false);
        // Printed as the map's toString, in the form {key=count, ...}.
        source.sendSuccess(() -> Component.literal(byProfession.toString()), false);
        return 1;
    }
}
