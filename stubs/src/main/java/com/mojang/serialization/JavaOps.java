// Stand-in (skeleton): to be filled by its owner.
package com.mojang.serialization;

public class JavaOps {
}
