package com.chad.tensuragui.client.rebirth.data;

import com.chad.tensuragui.client.rebirth.art.RebirthFamily;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/**
 * One form: its stats, locked or rolled, and its skills fixed or learnable.
 */
public record FormFacts(
        String id,
        String name,
        String modId,
        Component modName,
        AlignmentInfo alignment,
        RebirthFamily family,
        double baseEp,
        Range ep,
        double hp,
        double spiritHp,
        double atk,
        double movePct,
        double sizePct,
        List<SkillRef> fixedSkills,
        List<SkillRef> learnableSkills,
        List<RollGroup> rolled,
        @Nullable Component description,
        RaceStats stats) {
}
