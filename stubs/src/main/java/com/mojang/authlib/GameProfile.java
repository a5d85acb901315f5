// Stand-in (skeleton): to be filled by its owner.
package com.mojang.authlib;

public class GameProfile {
}
