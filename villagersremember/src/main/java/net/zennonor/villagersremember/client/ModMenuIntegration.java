/*
 * Hands Mod Menu the SettingsScreen constructor, so its config button opens that screen with Mod
 * Menu's screen as argument.
 */
package net.zennonor.villagersremember.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return SettingsScreen::new;
    }
}
