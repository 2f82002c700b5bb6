// Stand-in for Fabric Loader's launcher: sets up Mixin and the class loader, then starts the host.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigSource;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * {@code java standin.Launcher [RUN_DIR]}: applies every mod's mixin configs, then runs
 * standin.client.Host through the host class loader. Never names a net.minecraft or mod type,
 * so the application loader never loads an untransformed copy of one.
 */
public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Throwable {
        System.setProperty("standin.runDir", args.length > 0 ? args[0] : "target/run");
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");

        MixinBootstrap.init();
        // The side is always CLIENT here, while Fabric Loader sets it from the environment it was
        // launched for, so a dedicated server would get SERVER.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        List<String> childFirst = new ArrayList<>(List.of("net.minecraft.", "net.fabricmc.fabric.", "com.terraformersmc.", "standin.client."));
        for (Mods.Mod mod : Mods.get().mods()) {
            for (String key : List.of("main", "client", "modmenu")) {
                for (String entrypoint : mod.entrypoints(key)) if (entrypoint.contains(".")) childFirst.add(packageOf(entrypoint));
            }
            // Every listed config is added whatever its environment, since Mods keeps none; Fabric
            // Loader adds only the configs meant for the running side.
            for (String config : mod.mixinConfigs()) {
                Mixins.addConfiguration(config, new IMixinConfigSource() {
                    @Override public String getId() { return mod.getId(); }
                    @Override public String getDescription() { return "mod " + mod.getId(); }
                });
                childFirst.add(mixinPackage(config));
            }
        }
        MixinServiceStandin service = (MixinServiceStandin) MixinService.getService();
        service.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = service.transformerFactory.createTransformer();

        HostClassLoader loader = new HostClassLoader(Launcher.class.getClassLoader(), childFirst, transformer);
        MixinServiceStandin.hostLoader = loader;
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName("standin.client.Host", true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        System.out.flush();
        System.exit(0);
    }

    /** "a.b.C" gives "a.b." (so subpackages count too). */
    private static String packageOf(String className) {
        return className.substring(0, className.lastIndexOf('.') + 1);
    }

    private static String mixinPackage(String config) throws Exception {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(config)) {
            if (in == null) throw new IllegalStateException("mixin config " + config + " not found");
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return json.get("package").getAsString() + ".";
        }
    }
}
