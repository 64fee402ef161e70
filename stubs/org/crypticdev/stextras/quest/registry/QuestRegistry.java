package org.crypticdev.stextras.quest.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.crypticdev.stextras.quest.definition.QuestCategory;
import org.crypticdev.stextras.quest.definition.QuestDefinition;

/**
 * Stand-in for SlimeThroneExtras' QuestRegistry: the quest definitions registered, by id and, for race prestige
 * quests, by race in registration order. Client and server share it in the same JVM.
 */
public final class QuestRegistry {
    public static final QuestRegistry INSTANCE = new QuestRegistry();

    private final Map<ResourceLocation, QuestDefinition> byId = new LinkedHashMap<>();

    private QuestRegistry() {
    }

    public synchronized void register(QuestDefinition definition) {
        byId.put(definition.id, definition);
    }

    public synchronized void clear() {
        byId.clear();
    }

    public synchronized QuestDefinition byId(ResourceLocation id) {
        return byId.get(id);
    }

    /** The definition the client knows for an id, or null. */
    public QuestDefinition byIdClient(ResourceLocation id) {
        return byId(id);
    }

    public synchronized List<QuestDefinition> byCategory(QuestCategory category) {
        List<QuestDefinition> out = new ArrayList<>();
        for (QuestDefinition definition : byId.values()) if (definition.category == category) out.add(definition);
        return out;
    }

    /** The race prestige quests of a race, in registration order. */
    public synchronized List<QuestDefinition> raceQuests(ResourceLocation raceId) {
        List<QuestDefinition> out = new ArrayList<>();
        for (QuestDefinition definition : byId.values()) {
            if (definition.category == QuestCategory.RACE_PRESTIGE && raceId != null && raceId.equals(definition.raceId)) {
                out.add(definition);
            }
        }
        return out;
    }

    /** The races that have race prestige quests, in registration order. */
    public synchronized Set<ResourceLocation> raceIds() {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        for (QuestDefinition definition : byId.values()) {
            if (definition.category == QuestCategory.RACE_PRESTIGE && definition.raceId != null) out.add(definition.raceId);
        }
        return out;
    }
}
