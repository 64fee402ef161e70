package mezz.jei.api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import com.mojang.blaze3d.platform.InputConstants;

import mezz.jei.api.gui.builder.IClickableIngredientFactory;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.gui.handlers.IScreenHandler;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferContext;
import mezz.jei.api.recipe.transfer.IRecipeTransferListener;
import mezz.jei.api.recipe.transfer.RecipeTransferResult;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.api.runtime.IIngredientFilter;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiKeyMapping;
import mezz.jei.api.runtime.IJeiKeyMappings;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in-internal runtime for JEI (not part of JEI's API). {@link #start()} (called by the launcher when the world
 * file lists {@code jei}) finds the {@link JeiPlugin} classes on the classpath, lets them register their gui
 * handlers and recipe transfer listeners, and hands them the {@link IJeiRuntime}. It keeps what they registered and
 * answers from it: gui properties and extra areas of a screen, click areas and the ingredient under the mouse (mouse
 * clicks on a container screen go through them as in JEI), the ingredient list and its filter text, and a recipes
 * screen that records what it was asked to show. Ingredients are put in by the launcher or a test
 * ({@link #addIngredients}, {@link #addItemStacks}).
 */
public final class JeiStandIn {
    private static final Logger LOG = LoggerFactory.getLogger("JEI stand-in");
    private static final byte[] MARKER = "Lmezz/jei/api/JeiPlugin;".getBytes(java.nio.charset.StandardCharsets.US_ASCII);

    /** JEI's item stack ingredient type. */
    public static final IIngredientType<ItemStack> ITEM_STACK = new IIngredientType<>() {
        @Override
        public String getUid() {
            return "item_stack";
        }

        @Override
        public Class<? extends ItemStack> getIngredientClass() {
            return ItemStack.class;
        }
    };

    private record ContainerHandler(Class<?> screenClass, boolean generic, IGuiContainerHandler<?> handler) {
    }

    private record Ingredients<T>(IIngredientType<T> type, List<T> values, Function<T, String> names,
            IIngredientRenderer<T> renderer) {
    }

    private static final List<IModPlugin> PLUGINS = new ArrayList<>();
    private static final List<ContainerHandler> CONTAINER_HANDLERS = new ArrayList<>();
    private static final Map<Class<?>, IScreenHandler<?>> SCREEN_HANDLERS = new LinkedHashMap<>();
    private static final List<IRecipeTransferListener> TRANSFER_LISTENERS = new ArrayList<>();
    private static final Map<IIngredientType<?>, Ingredients<?>> INGREDIENTS = new LinkedHashMap<>();

    private static volatile Runtime runtime;
    private static boolean listening;
    private static String filterText = "";

    private JeiStandIn() {
    }

    // ---------------------------------------------------------------- start / stop

    /** Finds and runs the plugins, then makes the runtime available to them. Does nothing when already started. */
    public static synchronized void start() {
        if (runtime != null) return;
        PLUGINS.clear();
        CONTAINER_HANDLERS.clear();
        SCREEN_HANDLERS.clear();
        TRANSFER_LISTENERS.clear();
        for (Class<?> type : findPluginClasses()) {
            try {
                PLUGINS.add((IModPlugin) type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | RuntimeException e) {
                LOG.error("JEI plugin {} could not be created", type.getName(), e);
            }
        }
        // Only two of IModPlugin's registration phases run here, gui handlers and recipe transfer
        // handlers; JEI also runs its subtype, ingredient, category and recipe phases before the
        // runtime becomes available.
        IGuiHandlerRegistration guiRegistration = new GuiRegistration();
        for (IModPlugin plugin : PLUGINS) run(plugin, "registerGuiHandlers", () -> plugin.registerGuiHandlers(guiRegistration));
        IRecipeTransferRegistration transferRegistration = TRANSFER_LISTENERS::add;
        for (IModPlugin plugin : PLUGINS) {
            run(plugin, "registerRecipeTransferHandlers", () -> plugin.registerRecipeTransferHandlers(transferRegistration));
        }
        Runtime started = new Runtime();
        runtime = started;
        for (IModPlugin plugin : PLUGINS) run(plugin, "onRuntimeAvailable", () -> plugin.onRuntimeAvailable(started));
        if (!listening) {
            listening = true;
            NeoForge.EVENT_BUS.addListener((ScreenEvent.MouseButtonPressed.Pre event) -> {
                if (click(event.getScreen(), event.getMouseX(), event.getMouseY(), event.getButton())) {
                    event.setCanceled(true);
                }
            });
        }
    }

    /** Tells the plugins the runtime is gone and forgets what they registered. */
    public static synchronized void stop() {
        if (runtime == null) return;
        runtime = null;
        for (IModPlugin plugin : PLUGINS) run(plugin, "onRuntimeUnavailable", plugin::onRuntimeUnavailable);
        PLUGINS.clear();
        CONTAINER_HANDLERS.clear();
        SCREEN_HANDLERS.clear();
        TRANSFER_LISTENERS.clear();
    }

    private static void run(IModPlugin plugin, String phase, Runnable call) {
        try {
            call.run();
        } catch (RuntimeException e) {
            LOG.error("JEI plugin {} failed in {}", plugin.getPluginUid(), phase, e);
        }
    }

    public static boolean started() {
        return runtime != null;
    }

    /** The running runtime, or null before {@link #start()}. */
    public static IJeiRuntime runtime() {
        return runtime;
    }

    /** The plugins found, in the order they were called. */
    public static List<IModPlugin> plugins() {
        return List.copyOf(PLUGINS);
    }

    // ---------------------------------------------------------------- discovery

    /** Classes on the classpath that carry {@link JeiPlugin} and implement {@link IModPlugin}, by name. */
    static List<Class<?>> findPluginClasses() {
        // Plugins are found by scanning the raw class bytes of every classpath directory and jar
        // for the annotation's descriptor and are then loaded in class-name order, whereas JEI on
        // NeoForge reads the annotation data the mod loader has already gathered.
        Set<String> names = new TreeSet<>();
        Set<Path> seen = new java.util.HashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) scan(Path.of(entry).toAbsolutePath().normalize(), names, seen);
        }
        // A launcher started with -jar (JUnit's console launcher) puts the classes on its own class loader instead.
        for (ClassLoader l = JeiStandIn.class.getClassLoader(); l != null; l = l.getParent()) {
            if (!(l instanceof java.net.URLClassLoader urls)) continue;
            for (java.net.URL url : urls.getURLs()) {
                try {
                    scan(Path.of(url.toURI()).toAbsolutePath().normalize(), names, seen);
                } catch (java.net.URISyntaxException | RuntimeException ignored) {
                    // a non-file entry is skipped
                }
            }
        }
        List<Class<?>> found = new ArrayList<>();
        ClassLoader loader = JeiStandIn.class.getClassLoader();
        for (String name : names) {
            if (name.startsWith("mezz.jei.")) continue;
            try {
                Class<?> type = Class.forName(name, false, loader);
                if (type.isAnnotationPresent(JeiPlugin.class) && IModPlugin.class.isAssignableFrom(type)) found.add(type);
            } catch (ClassNotFoundException | LinkageError e) {
                LOG.warn("JEI stand-in: {} could not be loaded", name, e);
            }
        }
        return found;
    }

    private static void scan(Path path, Set<String> names, Set<Path> seen) {
        if (!seen.add(path)) return;
        try {
            if (Files.isDirectory(path)) {
                try (Stream<Path> files = Files.walk(path)) {
                    for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                        if (marked(Files.readAllBytes(file))) {
                            String relative = path.relativize(file).toString().replace(File.separatorChar, '/');
                            names.add(className(relative));
                        }
                    }
                }
            } else if (Files.isRegularFile(path) && path.toString().endsWith(".jar")) {
                try (JarFile jar = new JarFile(path.toFile())) {
                    Manifest manifest = jar.getManifest();
                    String classPath = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                    if (classPath != null) {
                        for (String item : classPath.trim().split("\\s+")) {
                            if (item.isEmpty()) continue;
                            try {
                                URI uri = path.toUri().resolve(item);
                                if ("file".equals(uri.getScheme())) scan(Path.of(uri).toAbsolutePath().normalize(), names, seen);
                            } catch (RuntimeException ignored) {
                                // an unreadable Class-Path item is skipped
                            }
                        }
                    }
                    for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                        if (!entry.getName().endsWith(".class") || entry.getName().startsWith("META-INF/")) continue;
                        try (InputStream in = jar.getInputStream(entry)) {
                            if (marked(in.readAllBytes())) names.add(className(entry.getName()));
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            LOG.debug("JEI stand-in: classpath entry {} skipped", path, e);
        }
    }

    private static String className(String file) {
        return file.substring(0, file.length() - ".class".length()).replace('/', '.');
    }

    private static boolean marked(byte[] bytes) {
        outer:
        for (int i = 0; i <= bytes.length - MARKER.length; i++) {
            for (int j = 0; j < MARKER.length; j++) {
                if (bytes[i + j] != MARKER[j]) continue outer;
            }
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- ingredients

    /** Adds ingredients of a type to the ingredient list; {@code names} gives the text the filter searches. */
    public static synchronized <T> void addIngredients(IIngredientType<T> type, Collection<T> values,
            Function<T, String> names) {
        @SuppressWarnings("unchecked")
        Ingredients<T> existing = (Ingredients<T>) INGREDIENTS.get(type);
        List<T> all = new ArrayList<>(existing == null ? List.of() : existing.values());
        all.addAll(values);
        INGREDIENTS.put(type, new Ingredients<>(type, List.copyOf(all), names, new NamedRenderer<>(names)));
    }

    /** Adds item stacks to the ingredient list, searched by their hover names. */
    public static void addItemStacks(Collection<ItemStack> stacks) {
        addIngredients(ITEM_STACK, stacks, stack -> stack.getHoverName().getString());
    }

    /** Empties the ingredient list. */
    public static synchronized void clearIngredients() {
        INGREDIENTS.clear();
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> Ingredients<T> ingredients(IIngredientType<T> type) {
        return (Ingredients<T>) INGREDIENTS.get(type);
    }

    /** The name the ingredient list shows and searches for an ingredient. */
    public static <T> String name(ITypedIngredient<T> ingredient) {
        Ingredients<T> list = ingredients(ingredient.getType());
        return list == null ? String.valueOf(ingredient.getIngredient()) : list.names().apply(ingredient.getIngredient());
    }

    /**
     * Each whitespace-separated word of the filter must occur in the lower-cased name, so "iron
     * ing" matches "Iron Ingot"; JEI's search prefixes such as @ for a mod or - for an exclusion
     * mean nothing here and are matched as plain text.
     */
    private static boolean matches(String name, String filter) {
        String text = name.toLowerCase(Locale.ROOT);
        for (String word : filter.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!word.isEmpty() && !text.contains(word)) return false;
        }
        return true;
    }

    /** Draws nothing (the stand-in renderer draws no items) and names the ingredient in its tooltip. */
    private record NamedRenderer<T>(Function<T, String> names) implements IIngredientRenderer<T> {
        @Override
        public void render(GuiGraphics guiGraphics, T ingredient) {
        }

        @Override
        public List<Component> getTooltip(T ingredient, Item.TooltipContext tooltipContext, Player player,
                TooltipFlag tooltipFlag) {
            return List.of(Component.literal(names.apply(ingredient)));
        }
    }

    private static final class Typed<T> implements ITypedIngredient<T> {
        private final IIngredientType<T> type;
        private final T ingredient;

        Typed(IIngredientType<T> type, T ingredient) {
            this.type = type;
            this.ingredient = ingredient;
        }

        @Override
        public IIngredientType<T> getType() {
            return type;
        }

        @Override
        public T getIngredient() {
            return ingredient;
        }

        @Override
        public String toString() {
            return name(this);
        }
    }

    private record Clickable<T>(ITypedIngredient<T> typed, Rect2i area) implements IClickableIngredient<T> {
        @Override
        public ITypedIngredient<T> getTypedIngredient() {
            return typed;
        }

        @Override
        public Rect2i getArea() {
            return area;
        }
    }

    private record Focus<V>(ITypedIngredient<V> typed, RecipeIngredientRole role) implements IFocus<V> {
        @Override
        public ITypedIngredient<V> getTypedValue() {
            return typed;
        }

        @Override
        public RecipeIngredientRole getRole() {
            return role;
        }
    }

    // ---------------------------------------------------------------- registration

    private static final class GuiRegistration implements IGuiHandlerRegistration {
        @Override
        public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass,
                IGuiContainerHandler<T> guiHandler) {
            CONTAINER_HANDLERS.add(new ContainerHandler(guiClass, false, guiHandler));
        }

        @Override
        public <T extends AbstractContainerScreen<?>> void addGenericGuiContainerHandler(Class<? extends T> guiClass,
                IGuiContainerHandler<?> guiHandler) {
            CONTAINER_HANDLERS.add(new ContainerHandler(guiClass, true, guiHandler));
        }

        @Override
        public <T extends Screen> void addGuiScreenHandler(Class<T> guiClass, IScreenHandler<T> handler) {
            // As in JEI, one handler a screen class; a second registration for the same class is ignored.
            if (SCREEN_HANDLERS.putIfAbsent(guiClass, handler) != null) {
                LOG.warn("JEI stand-in: a screen handler for {} is already registered", guiClass.getName());
            }
        }
    }

    // ---------------------------------------------------------------- answers

    /**
     * The gui properties of the screen from the handler registered for its class, or for its nearest superclass
     * with one; null when none is registered or the handler gives none.
     */
    @SuppressWarnings("unchecked")
    public static IGuiProperties guiProperties(Screen screen) {
        if (screen == null) return null;
        for (Class<?> type = screen.getClass(); type != null; type = type.getSuperclass()) {
            IScreenHandler<?> handler = SCREEN_HANDLERS.get(type);
            if (handler != null) return ((IScreenHandler<Screen>) handler).apply(screen);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<IGuiContainerHandler<AbstractContainerScreen<?>>> containerHandlers(Screen screen) {
        List<IGuiContainerHandler<AbstractContainerScreen<?>>> out = new ArrayList<>();
        if (!(screen instanceof AbstractContainerScreen<?>)) return out;
        for (ContainerHandler entry : CONTAINER_HANDLERS) {
            boolean applies = entry.generic() ? entry.screenClass().isInstance(screen)
                    : entry.screenClass() == screen.getClass();
            if (applies) out.add((IGuiContainerHandler<AbstractContainerScreen<?>>) entry.handler());
        }
        return out;
    }

    /** Every area the container handlers of the screen keep JEI's overlay out of. */
    public static List<Rect2i> extraAreas(Screen screen) {
        List<Rect2i> areas = new ArrayList<>();
        for (var handler : containerHandlers(screen)) {
            areas.addAll(handler.getGuiExtraAreas((AbstractContainerScreen<?>) screen));
        }
        return areas;
    }

    /** The click areas of the screen under the mouse (screen coordinates). */
    public static List<IGuiClickableArea> clickableAreas(Screen screen, double mouseX, double mouseY) {
        List<IGuiClickableArea> hits = new ArrayList<>();
        if (!(screen instanceof AbstractContainerScreen<?> container)) return hits;
        double guiX = mouseX - container.getGuiLeft();
        double guiY = mouseY - container.getGuiTop();
        for (var handler : containerHandlers(screen)) {
            for (IGuiClickableArea area : handler.getGuiClickableAreas(container, guiX, guiY)) {
                if (contains(area.getArea(), guiX, guiY)) hits.add(area);
            }
        }
        return hits;
    }

    /** The ingredient a container handler reports under the mouse, if any. */
    public static Optional<IClickableIngredient<?>> ingredientUnderMouse(Screen screen, double mouseX, double mouseY) {
        // Only registered container handlers are asked; JEI also takes the stack in the hovered
        // slot and the ingredients shown in its own overlays, so with no handler this stub finds
        // nothing under the mouse.
        for (var handler : containerHandlers(screen)) {
            Optional<? extends IClickableIngredient<?>> found = handler.getClickableIngredientUnderMouse(
                    FACTORY, (AbstractContainerScreen<?>) screen, mouseX, mouseY);
            if (found != null && found.isPresent()) return Optional.of(found.get());
        }
        return Optional.empty();
    }

    /**
     * A mouse click on a screen as JEI takes it: on an ingredient the show-recipe / show-uses binding opens the
     * recipes screen; a left click on a click area shows its recipe types. Returns whether JEI took the click.
     */
    public static boolean click(Screen screen, double mouseX, double mouseY, int button) {
        Runtime current = runtime;
        if (current == null || !(screen instanceof AbstractContainerScreen<?>)) return false;
        InputConstants.Key input = InputConstants.Type.MOUSE.getOrCreate(button);
        Optional<IClickableIngredient<?>> ingredient = ingredientUnderMouse(screen, mouseX, mouseY);
        if (ingredient.isPresent()) {
            if (current.showRecipe.isActiveAndMatches(input)) {
                showFocus(current, RecipeIngredientRole.OUTPUT, ingredient.get());
                return true;
            }
            if (current.showUses.isActiveAndMatches(input)) {
                showFocus(current, RecipeIngredientRole.INPUT, ingredient.get());
                return true;
            }
        }
        if (button == 0) {
            List<IGuiClickableArea> areas = clickableAreas(screen, mouseX, mouseY);
            if (!areas.isEmpty()) {
                areas.getFirst().onClick(current, current.recipes);
                return true;
            }
        }
        return false;
    }

    private static <T> void showFocus(Runtime current, RecipeIngredientRole role, IClickableIngredient<T> ingredient) {
        current.recipes.show(current.createFocus(role, ingredient.getTypedIngredient()));
    }

    /** Tells the transfer listeners that a recipe of the given type was moved into the screen. */
    public static <R> void recipeTransferred(Screen screen, RecipeType<R> recipeType, RecipeTransferResult result) {
        IRecipeTransferContext<?, R> context = new IRecipeTransferContext<>() {
            @Override
            public RecipeType<R> getRecipeType() {
                return recipeType;
            }

            @Override
            public Screen getScreen() {
                return screen;
            }
        };
        for (IRecipeTransferListener listener : List.copyOf(TRANSFER_LISTENERS)) {
            listener.afterRecipeTransfer(context, result);
        }
    }

    private static boolean contains(Rect2i area, double x, double y) {
        return area != null && x >= area.getX() && y >= area.getY()
                && x < area.getX() + area.getWidth() && y < area.getY() + area.getHeight();
    }

    private static final IClickableIngredientFactory FACTORY = new IClickableIngredientFactory() {
        @Override
        public <V> IBuilder<V> createBuilder(ITypedIngredient<V> value) {
            return (x, y, width, height) -> Optional.of(new Clickable<>(value, new Rect2i(x, y, width, height)));
        }
    };

    // ---------------------------------------------------------------- runtime

    private record KeyMapping(List<InputConstants.Key> keys) implements IJeiKeyMapping {
        @Override
        public boolean isActiveAndMatches(InputConstants.Key key) {
            return key != null && keys.contains(key);
        }
    }

    private static final class Runtime implements IJeiRuntime, IIngredientManager, IIngredientFilter,
            IJeiKeyMappings, IJeiHelpers, IFocusFactory {
        // JEI's default mouse bindings: left click shows recipes, right click shows uses.
        final IJeiKeyMapping showRecipe = new KeyMapping(List.of(InputConstants.Type.MOUSE.getOrCreate(0)));
        /**
         * Just these two mouse buttons match, and they cannot be changed; JEI also binds the R and
         * U keys to these actions by default and lets players rebind all of them.
         */
        final IJeiKeyMapping showUses = new KeyMapping(List.of(InputConstants.Type.MOUSE.getOrCreate(1)));
        final RecipesScreen recipes = new RecipesScreen();

        @Override
        public IIngredientManager getIngredientManager() {
            return this;
        }

        @Override
        public IIngredientFilter getIngredientFilter() {
            return this;
        }

        @Override
        public IJeiKeyMappings getKeyMappings() {
            return this;
        }

        @Override
        public IRecipesGui getRecipesGui() {
            return recipes;
        }

        @Override
        public IJeiHelpers getJeiHelpers() {
            return this;
        }

        @Override
        public IFocusFactory getFocusFactory() {
            return this;
        }

        @Override
        public <V> IFocus<V> createFocus(RecipeIngredientRole role, ITypedIngredient<V> typedIngredient) {
            return new Focus<>(typedIngredient, role);
        }

        @Override
        public IJeiKeyMapping getShowRecipe() {
            return showRecipe;
        }

        @Override
        public IJeiKeyMapping getShowUses() {
            return showUses;
        }

        @Override
        public Collection<IIngredientType<?>> getRegisteredIngredientTypes() {
            synchronized (JeiStandIn.class) {
                // Only the types added by the launcher or a test are listed, so this is empty
                // until one is added; JEI's built-in plugin always registers item stacks and
                // fluids.
                return List.copyOf(INGREDIENTS.keySet());
            }
        }

        @Override
        public <V> Optional<ITypedIngredient<V>> createTypedIngredient(IIngredientType<V> ingredientType, V ingredient,
                boolean normalize) {
            // The normalize flag is ignored and any instance of the type's class is accepted, so a
            // stack keeps its count and an empty item stack still gives a value; JEI normalizes
            // item stacks to a count of one and rejects empty ones.
            if (ingredientType == null || ingredient == null) return Optional.empty();
            if (!ingredientType.getIngredientClass().isInstance(ingredient)) return Optional.empty();
            return Optional.of(new Typed<>(ingredientType, ingredient));
        }

        @Override
        public <V> IIngredientRenderer<V> getIngredientRenderer(IIngredientType<V> ingredientType) {
            Ingredients<V> list = ingredients(ingredientType);
            return list != null ? list.renderer() : new NamedRenderer<>(String::valueOf);
        }

        @Override
        public String getFilterText() {
            return filterText;
        }

        @Override
        public void setFilterText(String text) {
            filterText = text == null ? "" : text;
        }

        @Override
        public <T> List<T> getFilteredIngredients(IIngredientType<T> ingredientType) {
            Ingredients<T> list = ingredients(ingredientType);
            if (list == null) return List.of();
            String filter = filterText;
            // A blank filter returns the stored list in the order the ingredients were added, with
            // none of the sorting or hiding that JEI's ingredient list applies.
            if (filter.isBlank()) return list.values();
            List<T> out = new ArrayList<>();
            for (T value : list.values()) {
                if (matches(list.names().apply(value), filter)) out.add(value);
            }
            return out;
        }
    }

    /** JEI's recipes screen: opens over the current screen and records what it shows. */
    public static final class RecipesScreen extends Screen implements IRecipesGui {
        private Screen parent;
        private IFocus<?> focus;
        private List<RecipeType<?>> types = List.of();

        RecipesScreen() {
            super(Component.literal("Recipes"));
        }

        @Override
        public <V> void show(IFocus<V> shown) {
            // Only records the focus and opens this screen; no recipes are looked up, where JEI
            // finds the categories that have recipes for the focus.
            focus = shown;
            types = List.of();
            open();
        }

        @Override
        public void showTypes(List<RecipeType<?>> recipeTypes) {
            focus = null;
            types = List.copyOf(recipeTypes);
            open();
        }

        private void open() {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.screen != this) {
                parent = minecraft.screen;
                minecraft.setScreen(this);
            }
        }

        @Override
        public Optional<Screen> getParentScreen() {
            return Optional.ofNullable(parent);
        }

        /** The focus last shown, or null when recipe types were shown. */
        public IFocus<?> focus() {
            return focus;
        }

        /** The recipe types last shown, empty when a focus was shown. */
        public List<RecipeType<?>> types() {
            return types;
        }

        @Override
        public void onClose() {
            Screen back = parent;
            parent = null;
            Minecraft.getInstance().setScreen(back);
        }

        /**
         * Draws only a title and text lines naming the focus or the recipe type ids, with no
         * background; JEI's recipes screen lays out the recipes of each category.
         */
        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            var font = Minecraft.getInstance().font;
            graphics.drawString(font, "Recipes", 8, 8, 0xFFFFFFFF);
            int y = 22;
            if (focus != null) {
                String role = focus.getRole() == RecipeIngredientRole.INPUT ? "Uses of " : "Recipes for ";
                graphics.drawString(font, role + name(focus.getTypedValue()), 8, y, 0xFFFFFFFF);
            }
            for (RecipeType<?> type : types) {
                graphics.drawString(font, type.getUid().toString(), 8, y, 0xFFFFFFFF);
                y += 10;
            }
        }
    }
}
