/*
 * Answers client requests about one skill with a snapshot built on the server, covering ownership,
 * mastery, disablement and the unlock prerequisite tree, and sends it back as JSON. init registers
 * both payloads on the mod bus and the lifecycle listeners on the NeoForge bus. The server handler
 * throttles each player, looks up the skill, asks UnlockRules.inspect for its requirements and
 * replies. The client handler parses the JSON and passes it to receive. The per-player throttle
 * map is cleared on logout and server stop, and UnlockRules' caches are reset on full datapack
 * reloads and server stop.
 */
package com.chad.tensuragui.skillchronicle;

import com.chad.tensuragui.config.InterfaceCommonConfig;
import com.google.gson.Gson;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Server-side ownership and prerequisite authority for the read-only UI. */
public final class ChronicleNetwork
{
	/**
	 * Client-side sink for decoded snapshots; it starts as a no-op, so replies are dropped until
	 * something assigns a consumer.
	 */
	public static Consumer<Snapshot> receive = snapshot -> {};
	private static final Gson JSON = new Gson();
	/**
	 * Maps each player's UUID to the server tick of their last accepted request.
	 */
	private static final Map<UUID, Long> LAST = new HashMap<>();

	public record Request(ResourceLocation id) implements CustomPacketPayload
	{
		public static final Type<Request> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("tensura_gui", "chronicle_request"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC =
				StreamCodec.ofMember((p, b) -> b.writeResourceLocation(p.id),
						b -> new Request(b.readResourceLocation()));

		@Override
		public Type<Request> type()
		{
			return TYPE;
		}
	}

	public record Reply(String json) implements CustomPacketPayload
	{
		public static final Type<Reply> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("tensura_gui", "chronicle_reply"));
		/**
		 * Strings are capped at 60,000 characters on both write and read; the server sends only
		 * JSON shorter than 58,000 characters, which keeps a margin below that cap.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Reply> CODEC =
				StreamCodec.ofMember((p, b) -> b.writeUtf(p.json, 60_000),
						b -> new Reply(b.readUtf(60_000)));

		@Override
		public Type<Reply> type()
		{
			return TYPE;
		}
	}

	/** Membership arrives only from the authoritative server. */
	public record Snapshot(String id, boolean owned, boolean mastered, boolean disabled,
		String disabledReason, UnlockRules.Check requirements)
	{
	}

	public static void init(IEventBus modBus)
	{
		modBus.addListener((final RegisterPayloadHandlersEvent event) -> {
			// optional() marks the channel as not required, so a peer without it can still
			// connect.
			PayloadRegistrar registrar = event.registrar("skill-chronicle-1").optional();
			registrar.playToServer(Request.TYPE, Request.CODEC, (Request payload, IPayloadContext context) -> {
				// The common master switch off: the handler steps aside and sends no reply.
				if(!InterfaceCommonConfig.enabled() || !(context.player() instanceof ServerPlayer player))
					return;
				// Throttle each player to one request per 10 server ticks.
				long tick = player.server.getTickCount();
				Long previous = LAST.get(player.getUUID());
				// For example, a request at tick 100 is accepted; one at 105 is dropped without
				// updating LAST, and one at 110 is accepted.
				if(previous != null && tick - previous < 10)
					return;
				LAST.put(player.getUUID(), tick);
				ManasSkill skill = SkillAPI.getSkillRegistry().get(payload.id);
				// Unknown ids get no reply, but they still use up the player's throttle slot.
				if(skill == null)
					return;
				Optional<ManasSkillInstance> owned = SkillAPI.getSkillsFrom(player).getSkill(skill);
				// An empty reason means the skill is enabled; any non-empty string marks it
				// disabled and is sent on as the displayed reason.
				String blacklistReason = disabledReason(player, payload.id);
				boolean disabled = !blacklistReason.isEmpty();
				UnlockRules.Check requirements = UnlockRules.inspect(player, skill);
				Snapshot snapshot = new Snapshot(payload.id.toString(), owned.isPresent(),
						owned.map(skillInstance -> skillInstance.isMastered(player)).orElse(false),
						disabled, blacklistReason, requirements);
				String json = JSON.toJson(snapshot);
				// An oversized snapshot is not sent, so the client gets no reply for that request.
				if(json.length() < 58_000)
					PacketDistributor.sendToPlayer(player, new Reply(json));
			});
			registrar.playToClient(Reply.TYPE, Reply.CODEC, (Reply payload, IPayloadContext context) -> {
				try
				{
					// Malformed JSON throws a RuntimeException that is caught below, and a
					// snapshot without a requirements tree is also discarded.
					Snapshot snapshot = JSON.fromJson(payload.json, Snapshot.class);
					if(snapshot != null && snapshot.requirements != null)
						receive.accept(snapshot);
				}
				catch(RuntimeException ignored)
				{
				}
			});
		});
		NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) ->
				LAST.remove(event.getEntity().getUUID()));
		// A null player means a datapack reload for everyone, not a single player's join sync.
		NeoForge.EVENT_BUS.addListener((OnDatapackSyncEvent event) -> {
			// Only a reload that applies to everyone clears the caches; a single player's join
			// sync leaves them in place.
			if(event.getPlayer() == null)
				UnlockRules.resetCaches();
		});
		NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> {
			// A new server's tick count starts again from zero, so stale entries with higher ticks
			// would otherwise block those players until the count caught up.
			LAST.clear();
			UnlockRules.resetCaches();
		});
	}

	/**
	 * Asks the optional skill-blacklist add-on through reflection; if that add-on is absent or any
	 * reflective call fails, the skill counts as not disabled.
	 */
	private static boolean disabled(ResourceLocation id)
	{
		try
		{
			Class<?> config = Class.forName("com.tensuraskilldisabled.config.SkillBlacklistConfig");
			Object instance = config.getMethod("getInstance").invoke(null);
			return (Boolean) config.getMethod("isDisabled", ResourceLocation.class)
					.invoke(instance, id);
		}
		catch(ReflectiveOperationException | LinkageError ignored)
		{
			return false;
		}
	}

	/**
	 * The rebalanced add-on's per-world status map takes precedence: a non-null entry for the
	 * skill's id is returned as the reason via toString. Otherwise the blacklist decides, and an
	 * empty string means the skill is not disabled.
	 */
	private static String disabledReason(ServerPlayer player, ResourceLocation id)
	{
		try
		{
			Class<?> availability = Class.forName("com.chad.tensurarebalanced.skillfixes.rulings.CreativeSkillAvailability");
			Object statuses = availability.getMethod("evaluate", Level.class)
					.invoke(null, player.level());
			if(statuses instanceof Map<?, ?> map)
			{
				// Statuses are looked up by the id's string form, namespace:path, not by the
				// ResourceLocation itself.
				Object status = map.get(id.toString());
				if(status != null)
					return status.toString();
			}
		}
		catch(ReflectiveOperationException | LinkageError ignored)
		{
		}
		return disabled(id) ? "Disabled by the server's skill blacklist" : "";
	}
}
