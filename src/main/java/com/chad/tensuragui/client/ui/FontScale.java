package com.chad.tensuragui.client.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/* Picks the _g2/_g3 font variant matching the gui scale (or the smooth-text oversample),
   when the resource pack ships both variants. */
public final class FontScale {

   private FontScale() {}

   private static final Map<ResourceLocation, ResourceLocation[]> VARIANTS = new ConcurrentHashMap<>();
   private static final ResourceLocation[] NONE = new ResourceLocation[0];

   public static ResourceLocation forScale(ResourceLocation id) {
      if (id == null || !"tensura_gui".equals(id.getNamespace())) return id;
      // Smooth text owns the font for its duration: read oversample regardless of the coarse gate.
      if (SmoothText.active()) {
         int k = SmoothText.oversample();
         if (k == 0) return id;
         // Only 2 and 3 reach the index below, so oversample 2 picks the _g2 font and 3 picks _g3.
         ResourceLocation[] v = VARIANTS.computeIfAbsent(id, FontScale::lookup);
         return v == NONE ? id : v[k - 2];
      }
      // Outside smooth text the rounded gui scale chooses the variant, and only scales 2 and 3
      // have one.
      int s = scale();
      if (s < 2 || s > 3) return id;
      // The first lookup per id is cached, NONE included, so resource pack changes are not
      // re-checked after it.
      ResourceLocation[] v = VARIANTS.computeIfAbsent(id, FontScale::lookup);
      return v == NONE ? id : v[s - 2];
   }

   private static int scale() {
      Minecraft mc = Minecraft.getInstance();
      // Rounded, so a fractional scale such as 2.5 rounds up to 3.
      return mc == null || mc.getWindow() == null ? 0 : (int) Math.round(mc.getWindow().getGuiScale());
   }

   private static ResourceLocation[] lookup(ResourceLocation id) {
      // A font that already is a variant never gets variants of its own.
      String path = id.getPath();
      if (path.endsWith("_g2") || path.endsWith("_g3")) return NONE;
      ResourceLocation g2 = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), path + "_g2");
      ResourceLocation g3 = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), path + "_g3");
      try {
         ResourceManager rm = Minecraft.getInstance().getResourceManager();
         // Both variants must ship as font/<path>.json, or neither is used, so the array always
         // holds g2 at index 0 and g3 at index 1.
         boolean ok = rm.getResource(g2.withPath(p -> "font/" + p + ".json")).isPresent()
                && rm.getResource(g3.withPath(p -> "font/" + p + ".json")).isPresent();
         return ok ? new ResourceLocation[] { g2, g3 } : NONE;
      } catch (RuntimeException e) {
         return NONE; // resources unavailable — no variants, never re-query
      }
   }
}
