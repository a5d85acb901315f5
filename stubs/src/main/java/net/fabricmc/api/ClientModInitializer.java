// Stand-in (skeleton): to be filled by its owner.
package net.fabricmc.api;

public class ClientModInitializer {
}
