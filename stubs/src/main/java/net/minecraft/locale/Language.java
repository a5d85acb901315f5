// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.locale;

public class Language {
}
