package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.stream.Stream;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

/**
 * Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item with a count, damage, an optional custom
 * name and attribute modifiers (the data components the mod reads).
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    private final Item item;
    private int count;
    private int damage;
    private Component customName;
    private final List<ModifierEntry> modifiers = new ArrayList<>();

    /** An attribute modifier the stack gives in a slot. */
    public record ModifierEntry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlot slot) {
    }

    private ItemStack(Void unused) {
        this.item = null;
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItemHolder().is(tag);
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    public Stream<TagKey<Item>> getTags() {
        return getItemHolder().tags();
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void limitSize(int max) {
        if (!isEmpty() && getCount() > max) setCount(max);
    }

    public void grow(int amount) {
        setCount(getCount() + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack out = copyWithCount(n);
        shrink(n);
        return out;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.damage = damage;
        c.customName = customName;
        c.modifiers.addAll(modifiers);
        return c;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        c.setCount(count);
        return c;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        setCount(0);
        return c;
    }

    public int getMaxStackSize() {
        return getItem().getMaxStackSize(this);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage(this);
    }

    public boolean isDamageableItem() {
        return !isEmpty() && getMaxDamage() > 0;
    }

    public boolean isDamaged() {
        return isDamageableItem() && damage > 0;
    }

    public int getDamageValue() {
        return Math.max(0, Math.min(damage, getMaxDamage()));
    }

    /**
     * Only negatives are raised to zero here, with the upper clamp left to getDamageValue; the
     * game clamps to the maximum damage when setting.
     */
    public void setDamageValue(int damage) {
        this.damage = Math.max(0, damage);
    }

    public boolean isBarVisible() {
        return isDamaged();
    }

    public int getBarWidth() {
        return Math.round(13.0F - getDamageValue() * 13.0F / Math.max(1, getMaxDamage()));
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId(this);
    }

    public Component getHoverName() {
        return customName != null ? customName : getItem().getName(this);
    }

    /** Stand-in-internal: the custom name (the game's CUSTOM_NAME component); null clears it. */
    public void setCustomName(Component name) {
        this.customName = name;
    }

    public boolean hasCustomHoverName() {
        return customName != null;
    }

    /**
     * The game's version also colours the bracketed name by rarity and adds a hover event that
     * shows the item; here only the brackets and the italic custom name are applied.
     */
    public Component getDisplayName() {
        MutableComponent name = Component.empty().append(getHoverName());
        if (customName != null) name.withStyle(ChatFormatting.ITALIC);
        return Component.literal("[").append(name).append("]");
    }

    public boolean hasFoil() {
        return getItem().isFoil(this);
    }

    /**
     * Always false here; the game's stack reports whether it holds enchantments.
     */
    public boolean isEnchanted() {
        return false;
    }

    /**
     * Only the hover name and the item's own lines; the game's tooltip adds further lines such as
     * enchantments, attribute modifiers and, for advanced tooltips, the item id and durability.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        return lines;
    }

    /** Stand-in-internal: adds an attribute modifier the stack gives in the slot. */
    public void addAttributeModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlot slot) {
        modifiers.add(new ModifierEntry(attribute, modifier, slot));
    }

    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (ModifierEntry e : modifiers) {
            if (e.slot() == slot) action.accept(e.attribute(), e.modifier());
        }
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.damage == b.damage && Objects.equals(a.customName, b.customName) && a.modifiers.equals(b.modifiers);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
