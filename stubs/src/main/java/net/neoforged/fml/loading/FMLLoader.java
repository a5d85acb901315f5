// Stand-in (skeleton): to be filled by its owner.
package net.neoforged.fml.loading;

public class FMLLoader {
}
