// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216335_(long seed) { return new JavaRandom(new Random(seed)); }

    int m_188503_(int bound);
    long m_188505_();
    double m_188500_();
    float m_188501_();

    /** Plumbing: backed by java.util.Random. */
    record JavaRandom(Random random) implements RandomSource {
        public int m_188503_(int bound) { return random.nextInt(bound); }
        public long m_188505_() { return random.nextLong(); }
        public double m_188500_() { return random.nextDouble(); }
        public float m_188501_() { return random.nextFloat(); }
    }
}
