package net.zennonor.villagersremember;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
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

	/**
	 * Calls a private game method by its Mojang name, for where no mixin exposes it (Paper).
	 */
	public static void invokeHidden(Object target, Class<?> owner, String name, Object... args) {
		try {
			for (Method m : owner.getDeclaredMethods()) {
				if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
				m.setAccessible(true);
				m.invoke(target, args);
				return;
			}
			throw new NoSuchMethodException(owner.getName() + "." + name);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads a private static game field by its Mojang name, for where no mixin exposes it. */
	@SuppressWarnings("unchecked")
	public static <T> T hiddenField(Class<?> owner, String name) {
		try {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private Platform() {}
}
