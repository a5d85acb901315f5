// Stand-in (skeleton): to be filled by its owner.
package net.neoforged.neoforge.client.network.event;

public class RegisterClientPayloadHandlersEvent {
}
