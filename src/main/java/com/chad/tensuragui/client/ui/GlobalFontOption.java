package com.chad.tensuragui.client.ui;

import java.lang.reflect.Method;

import net.minecraft.Util;

/* Seam to the hub's UI-font override (com.chad.tensuramainmenu.client.ui.UiFonts)
   without a hard dependency. Reflection is bound once; a missing hub just means no override. */
final class GlobalFontOption {

   private GlobalFontOption() {}

   private static boolean lookedUp;
   private static Method read, write;
   private static Class<?> choiceType;
   private static long nextRead;
   private static UiFonts.Choice cached;

   private static void lookup() {
      if (lookedUp) return;
      // Set before the reflection runs, so a failed bind is never retried and later calls pay
      // nothing.
      lookedUp = true;
      try {
         Class<?> uiFonts = Class.forName("com.chad.tensuramainmenu.client.ui.UiFonts");
         choiceType = Class.forName("com.chad.tensuramainmenu.client.ui.UiFonts$Choice");
         read = uiFonts.getMethod("choice");
         write = uiFonts.getMethod("set", choiceType);
      } catch (ReflectiveOperationException | LinkageError ignored) {
         read = null;
         write = null;
      }
   }

   /* Live hub choice, or null when the hub isn't present. Polled at most every 50ms. */
   static UiFonts.Choice current() {
      lookup();
      if (read == null) return null;
      long now = Util.getMillis();
      if (now < nextRead) return cached;
      nextRead = now + 50;
      try {
         // The hub's enum is matched to the local UiFonts.Choice by constant name, so a name
         // present only in the hub is caught below and yields null.
         cached = UiFonts.Choice.valueOf(((Enum<?>) read.invoke(null)).name());
      } catch (ReflectiveOperationException | RuntimeException ignored) {
         cached = null;
      }
      return cached;
   }

   /* Picker writeback (no-op without the hub). Refreshes the polling cache at once. */
   static void set(UiFonts.Choice choice) {
      lookup();
      if (write == null) return;
      try {
         // The hub enum constant is resolved by name through its static valueOf method.
         Object value = choiceType.getMethod("valueOf", String.class).invoke(null, choice.name());
         write.invoke(null, value);
         cached = choice;
         nextRead = Util.getMillis() + 50;
      } catch (ReflectiveOperationException | RuntimeException ignored) {}
   }
}
