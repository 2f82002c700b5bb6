// Stand-in for the Minecraft client's main loop: plays the game's part from commands on standard input.
package standin.client;

import com.terraformersmc.modmenu.ModMenu;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11910;
import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_2761;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

import standin.Mods;

/**
 * Creates the client, runs the mods' entrypoints as Fabric does, then runs one command per line
 * from standard input (see the README of the host or {@link #run}). Loaded by the host class loader.
 */
public final class Host {
    private static final Map<String, Integer> KEYS = new HashMap<>();

    static {
        for (char c = 'A'; c <= 'Z'; c++) KEYS.put(String.valueOf(c), (int) c);
        for (char c = '0'; c <= '9'; c++) KEYS.put(String.valueOf(c), (int) c);
        for (int i = 1; i <= 12; i++) KEYS.put("F" + i, GLFW.GLFW_KEY_F1 + i - 1);
        Object[] named = {"ESCAPE", GLFW.GLFW_KEY_ESCAPE, "ENTER", GLFW.GLFW_KEY_ENTER, "TAB", GLFW.GLFW_KEY_TAB,
            "BACKSPACE", GLFW.GLFW_KEY_BACKSPACE, "DELETE", GLFW.GLFW_KEY_DELETE, "LEFT", GLFW.GLFW_KEY_LEFT,
            "RIGHT", GLFW.GLFW_KEY_RIGHT, "UP", GLFW.GLFW_KEY_UP, "DOWN", GLFW.GLFW_KEY_DOWN, "HOME", GLFW.GLFW_KEY_HOME,
            "END", GLFW.GLFW_KEY_END, "MINUS", GLFW.GLFW_KEY_MINUS, "EQUAL", GLFW.GLFW_KEY_EQUAL,
            "KP_ADD", GLFW.GLFW_KEY_KP_ADD, "KP_SUBTRACT", GLFW.GLFW_KEY_KP_SUBTRACT, "SPACE", GLFW.GLFW_KEY_SPACE,
            "LEFT_SHIFT", GLFW.GLFW_KEY_LEFT_SHIFT, "LEFT_CONTROL", GLFW.GLFW_KEY_LEFT_CONTROL};
        for (int i = 0; i < named.length; i += 2) KEYS.put((String) named[i], (Integer) named[i + 1]);
    }

    private final class_310 client;
    private class_634 handler;

    private Host(class_310 client) {
        this.client = client;
    }

    public static void main(String[] args) throws Exception {
        Path runDir = Path.of(System.getProperty("standin.runDir", "target/run"));
        Files.createDirectories(runDir.resolve("config"));
        Host host = new Host(new class_310(runDir, 1920, 1080, 2));
        host.startMods();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                if (!host.run(line)) return;
            } catch (Exception | LinkageError | AssertionError e) {
                System.out.println(("error: " + describe(e)).replace('\n', ' '));
            }
            System.out.flush();
        }
        host.quit();
    }

    /** A bad command gives its message; a failure elsewhere gives the exception, with a trace on stderr. */
    private static String describe(Throwable e) {
        String at = Arrays.stream(e.getStackTrace()).map(StackTraceElement::getClassName)
                .filter(c -> !c.startsWith("java.") && !c.startsWith("jdk.")).findFirst().orElse("");
        if (!at.equals(Host.class.getName())) {
            e.printStackTrace();
            return e.toString();
        }
        return e instanceof IndexOutOfBoundsException ? "missing argument" : e.getMessage();
    }

    /** Main entrypoints of every mod, then the client ones; modmenu ones go to the Mod Menu stand-in. */
    private void startMods() throws ReflectiveOperationException {
        for (Mods.Mod mod : Mods.get().mods()) {
            for (String name : mod.entrypoints("main")) ((ModInitializer) create(name)).onInitialize();
        }
        for (Mods.Mod mod : Mods.get().mods()) {
            for (String name : mod.entrypoints("client")) ((ClientModInitializer) create(name)).onInitializeClient();
        }
        for (Mods.Mod mod : Mods.get().mods()) {
            for (String name : mod.entrypoints("modmenu")) ModMenu.offer(mod.getId(), (ModMenuApi) create(name));
        }
    }

    private static Object create(String className) throws ReflectiveOperationException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Only a class with a no-argument constructor works here; Fabric Loader's default adapter
        // also accepts a "Class::field" or "Class::method" reference, which Class.forName cannot
        // resolve.
        return Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
    }

    /** Runs one command; false on quit. */
    private boolean run(String line) throws Exception {
        String[] a = line.split("\\s+");
        class_437 screen = client.field_1755;
        switch (a[0]) {
            case "tick" -> {
                // A tick fires only END_CLIENT_TICK, and only when asked, while the game ticks by
                // itself twenty times a second and also fires START_CLIENT_TICK before each tick.
                for (int n = a.length > 1 ? Integer.parseInt(a[1]) : 1; n > 0; n--) {
                    for (ClientTickEvents.EndTick l : ClientTickEvents.END_CLIENT_TICK.listeners()) l.onEndTick(client);
                }
            }
            case "key" -> {
                int code = key(a[1]);
                int mods = mods(a, 2);
                held(mods, () -> {
                    // As in the game, a key goes to the open screen alone, and presses the key binds only with no screen open.
                    class_11908 event = new class_11908(code, 0, mods);
                    if (screen != null) {
                        screen.method_25404(event);
                    } else {
                        for (class_304 bind : client.field_1690.field_1839) {
                            if (bind.method_1417(event)) bind.press();
                        }
                    }
                });
            }
            case "type" -> {
                if (screen != null) {
                    line.substring(Math.min(line.length(), 5)).codePoints().forEach(c -> screen.method_25400(new class_11905(c, 0)));
                }
            }
            case "press", "release" -> {
                int button = a.length > 3 && a[3].matches("\\d+") ? Integer.parseInt(a[3]) : 0;
                int mods = mods(a, 3);
                held(mods, () -> {
                    move(a);
                    client.field_1729.method_1601(window(), new class_11910(button, mods), a[0].equals("press") ? 1 : 0);
                });
            }
            case "move" -> held(mods(a, 3), () -> move(a));
            case "scroll" -> {
                move(a);
                client.field_1729.scroll(0, Double.parseDouble(a[3]));
            }
            case "drop" -> {
                List<Path> paths = new ArrayList<>();
                for (String p : Arrays.copyOfRange(a, 1, a.length)) paths.add(Path.of(p).toAbsolutePath());
                if (screen != null) screen.method_29638(paths);
            }
            case "chat" -> client.method_1507(new class_408(""));
            case "modmenu" -> {
                class_437 config = ModMenu.configScreen(a[1], screen);
                if (config == null) throw new IllegalArgumentException("no Mod Menu config screen for " + a[1]);
                client.method_1507(config);
            }
            case "world" -> {
                // No world is joined as in the game: a bare overworld level and a player with
                // fixed values are made, and no Fabric join event fires.
                class_746 player = new class_746(client.field_1687 = new class_1937(class_1937.field_25179));
                player.health = player.maxHealth = 20;
                player.absorption = 0;
                player.x = player.z = 0;
                player.y = 64;
                player.facing = class_2350.NORTH;
                player.creative = player.spectator = false;
                client.field_1724 = player;
                handler = new class_634();
            }
            case "leave" -> {
                // Leaving fires no Fabric disconnect event, unlike the game.
                client.field_1687 = null;
                client.field_1724 = null;
                handler = null;
            }
            case "player" -> player(a);
            case "time" -> {
                if (handler == null) throw new IllegalStateException("not in a world");
                handler.method_11079(new class_2761(Long.parseLong(a[1])));
            }
            case "frame" -> {
                // A frame is drawn only on this command, where the game renders continuously.
                client.render(HudElementRegistry.layers());
                if (a.length > 1) client.lastFrame().save(Path.of(a[1]));
            }
            case "text" -> {
                class_332 frame = client.lastFrame();
                if (frame == null) throw new IllegalStateException("no frame drawn yet");
                frame.texts().forEach(System.out::println);
                System.out.println("--");
            }
            case "sleep" -> Thread.sleep(Long.parseLong(a[1]));
            case "quit" -> {
                quit();
                return false;
            }
            default -> System.out.println("unknown command: " + a[0]);
        }
        return true;
    }

    private void quit() {
        // Only CLIENT_STOPPING fires here; CLIENT_STARTED, which the game fires once startup ends,
        // never does.
        for (ClientLifecycleEvents.ClientStopping l : ClientLifecycleEvents.CLIENT_STOPPING.listeners()) l.onClientStopping(client);
    }

    /** "player health|absorption|max|pos|facing|mode|dimension VALUE...". */
    private void player(String[] a) {
        class_746 p = client.field_1724;
        if (p == null) throw new IllegalStateException("not in a world");
        String v = a[2].toLowerCase(Locale.ROOT);
        switch (a[1]) {
            case "health" -> p.health = Float.parseFloat(v);
            case "absorption" -> p.absorption = Float.parseFloat(v);
            case "max" -> p.maxHealth = Float.parseFloat(v);
            case "pos" -> {
                p.x = Double.parseDouble(a[2]);
                p.y = Double.parseDouble(a[3]);
                p.z = Double.parseDouble(a[4]);
            }
            case "facing" -> p.facing = class_2350.valueOf(v.toUpperCase(Locale.ROOT));
            case "mode" -> {
                if (!List.of("survival", "adventure", "creative", "spectator").contains(v)) throw new IllegalArgumentException("unknown mode " + v);
                p.creative = v.equals("creative");
                p.spectator = v.equals("spectator");
            }
            case "dimension" -> {
                Object key = Map.of("overworld", class_1937.field_25179, "the_nether", class_1937.field_25180, "the_end", class_1937.field_25181)
                        .get(v.replaceFirst("^minecraft:", ""));
                if (key == null) throw new IllegalArgumentException("unknown dimension " + v);
                client.field_1687 = p.level = new class_1937(key);
            }
            default -> throw new IllegalArgumentException("unknown player property " + a[1]);
        }
    }

    /** Moves the mouse to GUI coordinates a[1], a[2]. */
    private void move(String[] a) {
        double scale = client.method_22683().method_4495();
        client.field_1729.method_1600(window(), Double.parseDouble(a[1]) * scale, Double.parseDouble(a[2]) * scale);
    }

    /** The window handle handed to the mouse (the stand-in window has no native handle). */
    private long window() {
        return 0L;
    }

    /** Runs {@code action} with shift (1) and control (2) held as the modifier bits say. */
    private void held(int mods, Runnable action) {
        var keys = client.method_22683().heldKeys();
        List<Integer> added = new ArrayList<>();
        if ((mods & 1) != 0 && keys.add(GLFW.GLFW_KEY_LEFT_SHIFT)) added.add(GLFW.GLFW_KEY_LEFT_SHIFT);
        if ((mods & 2) != 0 && keys.add(GLFW.GLFW_KEY_LEFT_CONTROL)) added.add(GLFW.GLFW_KEY_LEFT_CONTROL);
        try {
            action.run();
        } finally {
            keys.removeAll(added);
        }
    }

    /** Modifier bits from the words "shift" and "ctrl" at a[from...]. */
    private static int mods(String[] a, int from) {
        int mods = 0;
        for (int i = from; i < a.length; i++) {
            switch (a[i].toLowerCase(Locale.ROOT)) {
                case "shift" -> mods |= 1;
                case "ctrl", "control" -> mods |= 2;
                default -> { }
            }
        }
        return mods;
    }

    /** A key code from a GLFW key name (with or without GLFW_KEY_) or a number. */
    private static int key(String name) {
        if (name.matches("-?\\d+") && name.length() > 1) return Integer.parseInt(name);
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^(GLFW_)?KEY_", "");
        Integer code = KEYS.get(key);
        if (code == null) throw new IllegalArgumentException("unknown key " + name);
        return code;
    }
}
