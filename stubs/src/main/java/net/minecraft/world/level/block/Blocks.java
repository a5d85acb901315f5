// Stand-in for Minecraft's Blocks: vanilla blocks and block tags, registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class Blocks {
    private static final Map<String, Block> BY_ID = new HashMap<>();

    public static final Block AIR = register("air", new Block());
    public static final Block BELL = register("bell", new Block());
    public static final Block WHEAT = register("wheat>wheat_seeds", new CropBlock(CropBlock.AGE));
    public static final Block CARROTS = register("carrots>carrot", new CropBlock(CropBlock.AGE));
    public static final Block POTATOES = register("potatoes>potato", new CropBlock(CropBlock.AGE));
    public static final Block BEETROOTS = register("beetroots>beetroot_seeds",
            new CropBlock(IntegerProperty.create("age", 0, 3)));
    public static final Block TORCHFLOWER_CROP = register("torchflower_crop>torchflower_seeds",
            new CropBlock(IntegerProperty.create("age", 0, 1)));
    public static final Block NETHER_WART = register("nether_wart", new NetherWartBlock());
    public static final Block COCOA = register("cocoa>cocoa_beans", new CocoaBlock());

    // Each line: a tag name ("-" for none) followed by its members; blocks not yet registered are plain blocks.
    private static final String[] TABLE = {
            "crops wheat carrots potatoes beetroots torchflower_crop",
            "logs oak_log spruce_log birch_log jungle_log acacia_log dark_oak_log mangrove_log cherry_log pale_oak_log",
            "leaves oak_leaves spruce_leaves birch_leaves jungle_leaves acacia_leaves dark_oak_leaves",
            "base_stone_overworld stone granite diorite andesite tuff deepslate",
            "coal_ores coal_ore deepslate_coal_ore", "iron_ores iron_ore deepslate_iron_ore",
            "copper_ores copper_ore deepslate_copper_ore", "gold_ores gold_ore deepslate_gold_ore nether_gold_ore",
            "diamond_ores diamond_ore deepslate_diamond_ore", "emerald_ores emerald_ore deepslate_emerald_ore",
            "lapis_ores lapis_ore deepslate_lapis_ore", "redstone_ores redstone_ore deepslate_redstone_ore",
            "- cobblestone cobbled_deepslate dirt grass_block sand gravel clay obsidian netherrack nether_quartz_ore"
                    + " ancient_debris melon pumpkin sugar_cane cactus bamboo sweet_berry_bush composter lectern"
                    + " barrel smithing_table crafting_table furnace chest"};

    static {
        // Unlike Minecraft, where block tags come from data packs, they are bound here when this
        // class first loads, and each name not already registered above becomes a new plain Block
        // with no properties.
        for (String line : TABLE) {
            String[] words = line.split(" ");
            List<Block> members = new ArrayList<>();
            for (int i = 1; i < words.length; i++) {
                Block b = BY_ID.get(words[i]);
                members.add(b != null ? b : register(words[i], new Block()));
            }
            if (!words[0].equals("-")) {
                BuiltInRegistries.BLOCK.bindTag(TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(words[0])), members);
            }
        }
    }

    /** id may name the block's item after a '>' when it differs from the block id. */
    private static Block register(String id, Block block) {
        String[] ids = id.split(">");
        block.item = Identifier.withDefaultNamespace(ids[ids.length - 1]);
        block.holder = BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(ids[0]), block);
        BY_ID.put(ids[0], block);
        return block;
    }

    private Blocks() {
    }
}
