// Stand-in (skeleton): to be filled by its owner.
package com.terraformersmc.modmenu.api;

public class ConfigScreenFactory<A> {
}
