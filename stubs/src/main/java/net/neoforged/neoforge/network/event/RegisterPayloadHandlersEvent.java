// Stand-in (skeleton): to be filled by its owner.
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent {
}
