// Stand-in (skeleton): to be filled by its owner.
package com.mojang.authlib.properties;

public class PropertyMap {
}
