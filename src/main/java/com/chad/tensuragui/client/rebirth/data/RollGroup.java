package com.chad.tensuragui.client.rebirth.data;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/**
 * A group of skills rolled from: K of the {@link #pool}; {@link #upTo} marks "up to K", and
 * {@link #note} carries an optional annotation.
 */
public record RollGroup(int k, List<SkillRef> pool, boolean upTo, @Nullable Component note) {}
