package com.chad.tensurarebalanced.client.skillnumbers;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for TensuraRebalanced's SkillNumbersScreens: adds a skill's summary to a screen's text. */
public final class SkillNumbersScreens {
    private SkillNumbersScreens() {
    }

    /** The text with the skill's summary (for the client player) after it; unchanged when there is none. */
    public static Component withSummary(MutableComponent base, ResourceLocation skill) {
        String summary = SkillNumbers.summary(Minecraft.getInstance().player, skill);
        return summary == null ? base : base.append(Component.literal(" " + summary));
    }
}
