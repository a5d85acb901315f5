// Stand-in for Minecraft's RandomSource: a seedable random number source.
package net.minecraft.util;

import java.util.Random;

/**
 * Wraps java.util.Random; Minecraft's RandomSource is an interface instead.
 */
public final class RandomSource {
    private final Random random;

    private RandomSource(Random random) { this.random = random; }

    public static RandomSource create() { return new RandomSource(new Random()); }
    public static RandomSource create(long seed) { return new RandomSource(new Random(seed)); }

    public int nextInt(int bound) { return random.nextInt(bound); }
    public long nextLong() { return random.nextLong(); }
    public float nextFloat() { return random.nextFloat(); }
    public double nextDouble() { return random.nextDouble(); }
    public boolean nextBoolean() { return random.nextBoolean(); }
}
