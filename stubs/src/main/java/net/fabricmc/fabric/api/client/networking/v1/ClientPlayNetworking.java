// Stand-in (skeleton): to be filled by its owner.
package net.fabricmc.fabric.api.client.networking.v1;

public class ClientPlayNetworking {
}
