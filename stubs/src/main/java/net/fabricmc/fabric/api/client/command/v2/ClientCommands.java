// Stand-in (skeleton): to be filled by its owner.
package net.fabricmc.fabric.api.client.command.v2;

public class ClientCommands {
}
