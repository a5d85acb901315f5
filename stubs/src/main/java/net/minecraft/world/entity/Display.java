// Stand-in for Minecraft's Display entities: a billboard mode and, for TextDisplay, text and style held as synched data.
package net.minecraft.world.entity;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;

public abstract class Display extends Entity {
    private static final List<String> BILLBOARDS = List.of("fixed", "vertical", "horizontal", "center");
    private static final EntityDataAccessor<Byte> DATA_BILLBOARD = SynchedEntityData.defineId(Display.class);

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        entityData.define(DATA_BILLBOARD, (byte) 0);
    }

    /** Reads the saved display properties into synched data (the transformation is not kept here). */
    public void load(ValueInput input) {
        entityData.set(DATA_BILLBOARD, (byte) Math.max(0, BILLBOARDS.indexOf(input.getStringOr("billboard", "fixed"))));
    }

    public static class TextDisplay extends Display {
        private static final EntityDataAccessor<Component> DATA_TEXT = SynchedEntityData.defineId(TextDisplay.class);
        private static final EntityDataAccessor<Integer> DATA_BACKGROUND = SynchedEntityData.defineId(TextDisplay.class);
        private static final EntityDataAccessor<Byte> DATA_STYLE_FLAGS = SynchedEntityData.defineId(TextDisplay.class);
        private static final int DEFAULT_BACKGROUND = 0x40000000;

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
            entityData.define(DATA_TEXT, Component.empty()).define(DATA_BACKGROUND, DEFAULT_BACKGROUND).define(DATA_STYLE_FLAGS, (byte) 0);
        }

        /**
         * Reads only text, background, shadow and see_through, unlike Minecraft, which also reads
         * line width, text opacity, default_background and alignment.
         */
        @Override
        public void load(ValueInput input) {
            super.load(input);
            entityData.set(DATA_TEXT, input.read("text", ComponentSerialization.CODEC).orElse(Component.empty()));
            entityData.set(DATA_BACKGROUND, input.getIntOr("background", DEFAULT_BACKGROUND));
            // Style flags: 1 shadow, 2 see through.
            entityData.set(DATA_STYLE_FLAGS, (byte) ((input.getBooleanOr("shadow", false) ? 1 : 0)
                    | (input.getBooleanOr("see_through", false) ? 2 : 0)));
        }
    }
}
