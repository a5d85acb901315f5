package net.zennonor.villagersremember;

import java.nio.file.Path;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Loader-specific services, set by the loader entry point.
 */
public final class Platform {
	/**
	 * Implemented once per mod loader and installed through set().
	 */
	public interface Services {
		Path configDir();
		boolean isModLoaded(String modId);
		String version();
		String loader();
		/** Sends a clientbound payload to the player. */
		void send(ServerPlayer player, CustomPacketPayload payload);
	}

	private static Services services;

	public static void set(Services s) { services = s; }

	/**
	 * Fails loudly when used before the loader entry point has called set().
	 */
	public static Services get() {
		if (services == null) throw new IllegalStateException("Villagers Remember: the loader entry point has not run");
		return services;
	}

	private Platform() {}
}
