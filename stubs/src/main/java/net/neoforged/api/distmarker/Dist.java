// Stand-in (skeleton): to be filled by its owner.
package net.neoforged.api.distmarker;

public class Dist {
}
