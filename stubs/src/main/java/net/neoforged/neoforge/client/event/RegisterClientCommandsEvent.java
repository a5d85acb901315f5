// Stand-in (skeleton): to be filled by its owner.
package net.neoforged.neoforge.client.event;

public class RegisterClientCommandsEvent {
}
