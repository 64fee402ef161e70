/*
 * Drives the UI kit's font and cursor hooks directly on a client started once for the class,
 * without going through any mixin. The first test mounts a temporary resource pack of empty font
 * files and checks which "_g2" or "_g3" variant FontScale.forScale picks for the GUI scale, for
 * smooth text's density and under the pixel font. The second registers glyph atlases with
 * FontAtlasSampling and checks which ones are sampled linearly. The third nests
 * ScreenTransitions.keepCursor calls and checks when the hold ends and when the mouse is grabbed
 * again. The static state these tests change is put back in finally blocks, because the same
 * client serves every test in the class.
 */
package com.chad.tensuragui.ui;

import com.chad.tensuragui.Client;
import com.chad.tensuragui.client.ui.FontAtlasSampling;
import com.chad.tensuragui.client.ui.FontScale;
import com.chad.tensuragui.client.ui.ScreenTransitions;
import com.chad.tensuragui.client.ui.SmoothText;
import com.chad.tensuragui.client.ui.UiFonts;
import com.mojang.blaze3d.font.SheetGlyphInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.font.FontTexture;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.*;

/** The hooks the UI kit's mixins call (font variants, glyph atlas filtering, cursor hold), run directly. */
class UiHooksTest {

    @BeforeAll
    static void start() {
        // Scale 2 is the baseline the tests assume and return to, e.g. forScale picks "_g2" before
        // any setGuiSize call.
        Client.start("{\"mods\": [\"tensura\"], \"gui\": {\"width\": 640, \"height\": 360, \"scale\": 2}}");
    }

    /**
     * Ids in this namespace are the only ones forScale is shown to swap; a minecraft-namespace id
     * comes back untouched.
     */
    private static ResourceLocation font(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_gui", path);
    }

    /**
     * SmoothText.run takes a Runnable with no result, so the resolved id is passed out through an
     * AtomicReference.
     */
    private static ResourceLocation inSmooth(float density, ResourceLocation id) {
        AtomicReference<ResourceLocation> out = new AtomicReference<>();
        SmoothText.run(density, () -> out.set(FontScale.forScale(id)));
        return out.get();
    }

    @Test
    void forScalePicksTheShippedVariantForTheGuiScaleOrTheSmoothOversample(@TempDir Path pack) throws Exception {
        Path fonts = Files.createDirectories(pack.resolve("assets/tensura_gui/font"));
        // Each file holds only an empty object, so the checks rely on the files being present.
        // "only2" gets a "_g2" file but no "_g3" file.
        for (String f : List.of("both_g2", "both_g3", "only2_g2")) Files.writeString(fonts.resolve(f + ".json"), "{}");
        Minecraft mc = Client.mc();
        // Kept so the finally block can put the client's real resource manager back.
        ResourceManager before = mc.getResourceManager();
        // The replacement manager sees only the temporary pack, so variant lookups find exactly
        // the three files written above.
        mc.setResourceManager(new ClasspathResourceManager(PackType.CLIENT_RESOURCES, List.of(new PathPackResources(
            new PackLocationInfo("fonts", Component.literal("fonts"), PackSource.DEFAULT, Optional.empty()), pack))));
        try {
            ResourceLocation both = font("both");
            // At scale 2, "both" becomes "both_g2", because that file exists.
            assertEquals(font("both_g2"), FontScale.forScale(both));
            // "only2" stays as it is even at scale 2, although "only2_g2" exists, because its
            // "_g3" file is absent.
            assertEquals(font("only2"), FontScale.forScale(font("only2")), "both variants or neither");
            assertEquals(font("both_g2"), FontScale.forScale(font("both_g2")), "a variant has none of its own");
            ResourceLocation vanilla = ResourceLocation.withDefaultNamespace("both");
            // assertSame checks that the vanilla id comes back as the same instance, not as a
            // rebuilt equal one.
            assertSame(vanilla, FontScale.forScale(vanilla));
            assertNull(FontScale.forScale(null));

            // Scale 3 selects "_g3". Scale 1 selects no variant and returns the base id.
            mc.getWindow().setGuiSize(320, 240, 3);
            assertEquals(font("both_g3"), FontScale.forScale(both));
            mc.getWindow().setGuiSize(640, 360, 1);
            assertEquals(both, FontScale.forScale(both));
            // At scale 1, the smooth-text density decides instead: 3 gives "_g3", 1.5 gives "_g2",
            // and 4 gives the base id.
            assertEquals(font("both_g3"), inSmooth(3f, both), "smooth text's oversample wins over the scale");
            assertEquals(font("both_g2"), inSmooth(1.5f, both));
            assertEquals(both, inSmooth(4f, both), "no oversample above density 3");
            // With the pixel font chosen, density 2 at scale 3 still yields "_g3", so the GUI
            // scale decides again.
            UiFonts.set(UiFonts.Choice.PIXEL);
            mc.getWindow().setGuiSize(320, 240, 3);
            assertEquals(font("both_g3"), inSmooth(2f, both), "the pixel font turns smooth text off");
        } finally {
            // Puts back the SMOOTH font, the scale-2 size and the original manager, even if an
            // assertion failed.
            UiFonts.set(UiFonts.Choice.SMOOTH);
            mc.getWindow().setGuiSize(640, 360, 2);
            mc.setResourceManager(before);
        }
    }

    /**
     * An 8x8 glyph whose only varying property is its oversample, which is the input that decides
     * atlas sampling below.
     */
    private static SheetGlyphInfo glyph(float oversample) {
        return new SheetGlyphInfo() {
            public int getPixelWidth() { return 8; }
            public int getPixelHeight() { return 8; }
            public void upload(int x, int y) {}
            public boolean isColored() { return false; }
            public float getOversample() { return oversample; }
        };
    }

    @Test
    void onlyTheModsOversampledGlyphAtlasesAreSampledLinearlyUnlessThePixelFontIsChosen() {
        // Four fresh textures, so the effect of each registration can be checked on its own.
        FontTexture own = new FontTexture(), vanilla = new FontTexture(), plain = new FontTexture(), pixel = new FontTexture();
        // Of the first three registrations, only the mod namespace combined with oversample 2
        // blurs. The vanilla namespace at 2 stays crisp, and so does the mod namespace at 1.
        FontAtlasSampling.register(font("serif_10"), own, glyph(2f));
        FontAtlasSampling.register(ResourceLocation.withDefaultNamespace("default"), vanilla, glyph(2f));
        FontAtlasSampling.register(font("serif_10"), plain, glyph(1f));
        assertTrue(own.blur() && FontAtlasSampling.smooth(own));
        assertFalse(vanilla.blur() || FontAtlasSampling.smooth(vanilla));
        assertFalse(plain.blur() || FontAtlasSampling.smooth(plain));
        // While the pixel font is chosen, a newly registered oversampled mod atlas is not blurred.
        // The earlier atlas "own" also reports crisp, so smooth() reads the font choice at call
        // time.
        UiFonts.set(UiFonts.Choice.PIXEL);
        try {
            FontAtlasSampling.register(font("serif_10"), pixel, glyph(2f));
            assertFalse(pixel.blur());
            assertFalse(FontAtlasSampling.smooth(own), "the pixel font samples every atlas crisply");
        } finally {
            UiFonts.set(UiFonts.Choice.SMOOTH);
        }
        // The atlas registered during the pixel font reports smooth once SMOOTH is back, so
        // registration recorded it even while blurring was off.
        assertTrue(FontAtlasSampling.smooth(pixel), "tracked all along, smooth again once another font is chosen");
    }

    @Test
    void keepCursorHoldsWhileAScreenIsOpenAndRegrabsOnlyWhenTheOutermostHoldLeavesNone() {
        Minecraft mc = Client.mc();
        // With no screen open, the first hold has nothing to keep.
        mc.setScreen(null);
        AtomicBoolean held = new AtomicBoolean(true);
        ScreenTransitions.keepCursor(() -> held.set(ScreenTransitions.holdsCursor()));
        assertFalse(held.get(), "no screen, nothing to hold");

        mc.setScreen(new TitleScreen());
        // Nested holds: the inner body closes the screen and releases the mouse, and still sees
        // the hold active. Once both holds return, the hold is gone and the mouse is grabbed
        // again, because no screen is left.
        ScreenTransitions.keepCursor(() -> ScreenTransitions.keepCursor(() -> {
            mc.setScreen(null);
            mc.mouseHandler.releaseMouse(); // the grab the mixin cancels while a hold is on
            held.set(ScreenTransitions.holdsCursor());
        }));
        assertTrue(held.get());
        assertFalse(ScreenTransitions.holdsCursor());
        assertTrue(mc.mouseHandler.isMouseGrabbed(), "no screen left: grabbed again");

        mc.setScreen(new TitleScreen());
        // When the body opens another screen, ending the hold leaves the mouse free for that
        // screen.
        ScreenTransitions.keepCursor(() -> mc.setScreen(new TitleScreen()));
        assertFalse(mc.mouseHandler.isMouseGrabbed(), "the next screen keeps the cursor");
        // The body's exception propagates out of keepCursor, and the hold still ends.
        assertThrows(IllegalStateException.class, () -> ScreenTransitions.keepCursor(() -> {
            throw new IllegalStateException();
        }));
        assertFalse(ScreenTransitions.holdsCursor(), "a failing body still ends its hold");
        mc.setScreen(null);
    }
}
