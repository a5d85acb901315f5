// Stand-in for Minecraft's Player: profile, inventory, ender chest, experience, hands and the open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private final PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
        inventoryMenu = new InventoryMenu(inventory, true, this);
        containerMenu = inventoryMenu;
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public GameProfile getGameProfile() { return gameProfile; }
    public String getScoreboardName() { return gameProfile.name(); }
    @Override public Component getName() { return Component.literal(gameProfile.name()); }
    public Inventory getInventory() { return inventory; }
    public PlayerEnderChestContainer getEnderChestInventory() { return enderChestInventory; }

    private int handSlot(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND;
    }

    public ItemStack getItemInHand(InteractionHand hand) { return inventory.getItem(handSlot(hand)); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { inventory.setItem(handSlot(hand), stack); }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9
                : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /**
     * Negative points here never lower the level and the total is unclamped; Minecraft's Player
     * takes levels away and keeps the total at zero or above.
     */
    public void giveExperiencePoints(int xp) {
        totalExperience += xp;
        float points = experienceProgress * getXpNeededForNextLevel() + xp;
        while (points >= getXpNeededForNextLevel()) {
            points -= getXpNeededForNextLevel();
            experienceLevel++;
        }
        experienceProgress = Math.max(0, points) / getXpNeededForNextLevel();
    }

    /** Throws the stack into the world at the player as an item entity. */
    public ItemEntity drop(ItemStack stack, boolean randomly, Prediction prediction) {
        // Ignores randomly and prediction and sets no motion or pickup delay, unlike Minecraft,
        // which throws the item with motion and a pickup delay.
        if (stack.isEmpty()) return null;
        ItemEntity item = EntityTypes.ITEM.create(level(), EntitySpawnReason.NATURAL);
        item.setPos(getX(), getY() + 1.3, getZ());
        item.setItem(stack);
        level().addFreshEntity(item);
        return item;
    }
}
