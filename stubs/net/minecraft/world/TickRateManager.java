package net.minecraft.world;

/** Stand-in for Minecraft's net.minecraft.world.TickRateManager: the level's tick rate (20 unless set). */
public class TickRateManager {
    private float tickrate = 20.0F;
    private boolean frozen;

    public float tickrate() {
        return tickrate;
    }

    public void setTickRate(float tickrate) {
        this.tickrate = Math.max(tickrate, 1.0F);
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /**
     * Just !frozen here, while the game also runs frozen levels while stepping ticks.
     */
    public boolean runsNormally() {
        return !frozen;
    }
}
