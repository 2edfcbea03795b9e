// Stand-in for Minecraft's dedicated server: loads one mod as Forge would, then plays the players' part from console lines.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;

/**
 * Unlike Minecraft's Main, which starts a dedicated server and its worlds, this one loads a single
 * mod and turns console lines into Forge events.
 */
public class Main {
    public final Object mod;
    private final MinecraftServer server = new MinecraftServer();
    private final Level level = new Level(server);
    private final Map<String, Entity> entities = new HashMap<>();

    /**
     * Takes a mod jar, or a folder of its classes and resources.
     */
    public Main(Path modPath) throws Exception {
        Path root = Files.isDirectory(modPath) ? modPath : FileSystems.newFileSystem(modPath).getPath("/");
        Path toml = root.resolve("META-INF/mods.toml");
        Matcher modId = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.exists(toml) ? Files.readString(toml) : "");
        if (!modId.find()) throw new IllegalStateException(modPath + " holds no META-INF/mods.toml naming a modId, so it is no Forge mod");

        // The mod's own classes are loaded from its jar ahead of the parent, so each start has them,
        // and their static state, anew.
        URLClassLoader loader = new URLClassLoader(new URL[]{modPath.toUri().toURL()}, Main.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    if (c == null && findResource(name.replace('.', '/') + ".class") != null) c = findClass(name);
                    return c != null ? c : super.loadClass(name, resolve);
                }
            }
        };
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Iterator<Path> it = files.filter(f -> f.toString().endsWith(".class")).iterator(); it.hasNext(); ) {
                String file = root.relativize(it.next()).toString();
                classes.add(Class.forName(file.substring(0, file.length() - 6).replace('/', '.'), false, loader));
            }
        }

        Object constructed = null;
        for (Class<?> c : classes) {
            Mod annotation = c.getAnnotation(Mod.class);
            if (annotation != null && annotation.value().equals(modId.group(1))) constructed = c.getDeclaredConstructor().newInstance();
        }
        mod = constructed;
        MinecraftForge.EVENT_BUS = new EventBus();
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber subscriber = c.getAnnotation(Mod.EventBusSubscriber.class);
            // Ignores modid, which Forge matches against the loading mod before registering.
            if (subscriber != null && subscriber.bus() == Mod.EventBusSubscriber.Bus.FORGE) MinecraftForge.EVENT_BUS.register(c);
        }
        // Posted once, at load; Forge posts it each time the server builds its commands.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("Usage: java net.minecraft.server.Main <mod jar or classes folder>");
            System.exit(2);
        }
        Main main;
        try {
            main = new Main(Path.of(args[0]));
        } catch (Exception e) {
            System.err.println("Refusing to start: " + e);
            System.exit(1);
            return;
        }
        System.out.println("Done: join NAME | NAME /COMMAND | spawn ID TYPE NAME... | tame ID OWNER | tag ID TAG | hit ATTACKER ID | kill ATTACKER|- ID | tick N");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                main.console(line);
            } catch (RuntimeException e) {
                System.out.println("Cannot run '" + line + "': " + e);
            }
        }
    }

    public void console(String line) {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "join" -> {
                ServerPlayer player = new ServerPlayer(level, w[1]);
                List<ServerPlayer> players = server.getPlayerList().getPlayers();
                players.removeIf(p -> p.getScoreboardName().equals(w[1]));
                players.add(player);
                entities.put(w[1], player);
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            }
            case "spawn" -> entities.put(w[1], new Entity(new EntityType(w[2]), level, String.join(" ", Arrays.copyOfRange(w, 3, w.length))));
            case "tame" -> entity(w[1]).setOwner(entity(w[2]));
            case "tag" -> entity(w[1]).addTag(w[2]);
            case "hit" -> {
                Entity attacker = entity(w[1]);
                Entity victim = entity(w[2]);
                if (attacker instanceof ServerPlayer player) MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, victim));
                DamageSource source = new DamageSource(attacker);
                // Forge posts LivingAttackEvent before this on a real hit; here it is skipped.
                MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(victim, source));
                MinecraftForge.EVENT_BUS.post(new LivingDamageEvent(victim, source));
            }
            // A real death from damage follows hurt and damage events; kill posts the death alone.
            case "kill" -> MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(entity(w[2]), new DamageSource(w[1].equals("-") ? null : entity(w[1]))));
            case "tick" -> {
                // One event per tick here, while Forge posts a START and an END phase each tick.
                for (int i = Integer.parseInt(w[1]); i > 0; i--) MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent());
            }
            default -> {
                if (w.length < 2 || !w[1].startsWith("/")) throw new IllegalArgumentException("unknown console line");
                ServerPlayer player = (ServerPlayer) entity(w[0]);
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.trim().substring(w[0].length()).trim());
            }
        }
    }

    private Entity entity(String id) {
        Entity entity = entities.get(id);
        if (entity == null) throw new IllegalArgumentException("no player or mob " + id);
        return entity;
    }
}
