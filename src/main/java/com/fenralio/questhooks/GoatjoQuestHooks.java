/*
 * Credits players with quest progress when they kill tracked non-player entities, and adds a
 * /quests command that runs a fixed command for whoever calls it. Every Forge game-bus event
 * reaches one static handler, which routes it by class-name suffix to greeting, tick cleanup,
 * damage tracking or death handling. Damage events remember the last player to hit each tracked
 * victim. Death events credit the killer, or that remembered player, and run a progress command
 * per matching quest key. All game access goes through reflection that tries alternative method
 * names and turns failures into null, and three concurrent static collections hold the shared
 * state that tick events prune.
 */
package com.fenralio.questhooks;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("goatjo_quest_hooks")
@Mod.EventBusSubscriber(modid = GoatjoQuestHooks.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GoatjoQuestHooks {
    public static final String MODID = "goatjo_quest_hooks";
    private static final String VERSION = "1.0.8";

    /**
     * A damage record can credit a kill only if the death comes within 20 seconds of the hit;
     * cleanup uses the same limit.
     */
    private static final long DAMAGE_TTL_MS = 20_000L;
    /**
     * Repeat progress for the same victim, player and quest key is dropped for 3 seconds; cleanup
     * keeps progress entries for four times this, 12 seconds.
     */
    private static final long DEATH_DEDUPE_MS = 3_000L;

    private static final Set<String> DISASTER = set("jogo", "hanami", "mahito", "dagon");
    /**
     * Matched as substrings by isSpecialGrade, so an id or name merely containing one of these
     * terms counts as special grade.
     */
    private static final Set<String> SPECIAL = set(
            "gojo", "satoru", "sukuna", "ryomen", "jogo", "hanami", "mahito", "dagon",
            "rika", "yuta", "kenjaku", "geto", "toji", "mahoraga", "finger_bearer", "kurourushi"
    );

    /**
     * Holds "name:version" keys of players already greeted; only add is ever called, so each name
     * is greeted once per server run.
     */
    private static final Set<String> JOIN_MESSAGED = ConcurrentHashMap.newKeySet();
    /**
     * Victim key to the most recent player who damaged it; each new hit overwrites the entry, and
     * a death removes it.
     */
    private static final Map<String, DamageRecord> RECENT_DAMAGE = new ConcurrentHashMap<>();
    /**
     * Keys of the form "victimKey|player|questKey" mapped to the time in milliseconds when that
     * progress last ran, read by progressOnce.
     */
    private static final Map<String, Long> RECENT_PROGRESS = new ConcurrentHashMap<>();
    /**
     * Only the tick branch of handleEvent changes this counter, which paces cleanupRecords.
     */
    private static long tickCounter = 0;

    public GoatjoQuestHooks() {
        log("LOADED v" + VERSION + " single-handler owner-only quest hook registered");
    }

    /**
     * Subscribing to the base Event type delivers every event on the Forge bus here, so filtering
     * happens by class name in handleEvent.
     */
    @SubscribeEvent
    public static void onForgeEvent(Event event) {
        handleEvent(event);
    }

    /**
     * Each branch returns once matched, so an event runs at most one handler. Any Throwable is
     * logged and swallowed so that a failure here does not escape into the event bus.
     */
    private static void handleEvent(Object event) {
        if (event == null) return;
        try {
            String cls = event.getClass().getName();

            if (cls.endsWith("RegisterCommandsEvent")) {
                registerQuestAlias(event);
                return;
            }

            if (cls.endsWith("PlayerEvent$PlayerLoggedInEvent") || cls.endsWith("PlayerLoggedInEvent")) {
                // Tries getEntity first and getPlayer second, so either accessor name on the login
                // event works.
                Object player = firstNonNull(call(event, "getEntity"), call(event, "getPlayer"));
                if (isServerPlayer(player)) {
                    // Including the version in the key means the greeting is sent again if the
                    // version constant changes while names persist.
                    String key = name(player) + ":" + VERSION;
                    if (JOIN_MESSAGED.add(key)) {
                        say(player, "§aGoatjo Quest Hooks v" + VERSION + " active §7(single-handler, owner-only).§a /quests enabled.");
                    }
                }
                return;
            }

            if (cls.endsWith("TickEvent$ServerTickEvent") || cls.endsWith("ServerTickEvent")) {
                tickCounter++;
                // Prunes stale records on every 400th server tick event instead of on each one.
                if (tickCounter % 400L == 0L) cleanupRecords();
                return;
            }

            if (cls.endsWith("LivingHurtEvent") || cls.endsWith("LivingDamageEvent") || cls.endsWith("AttackEntityEvent")) {
                handleDamageLikeEvent(event, simple(cls));
                return;
            }

            if (cls.endsWith("LivingDeathEvent")) {
                handleDeath(event, simple(cls));
            }
        } catch (Throwable t) {
            log("ERROR event=" + event.getClass().getName() + " err=" + t);
        }
    }

    /**
     * Builds the Brigadier literal "quests" through reflection. It attaches a dynamic-proxy
     * Command and registers the result on the dispatcher from the event. Any failure is only
     * logged, so the alias is then missing.
     */
    private static void registerQuestAlias(Object event) {
        try {
            Object dispatcher = call(event, "getDispatcher");
            if (dispatcher == null) return;

            Object root = Class.forName("com.mojang.brigadier.builder.LiteralArgumentBuilder")
                    .getMethod("literal", String.class)
                    .invoke(null, "quests");

            Class<?> commandClass = Class.forName("com.mojang.brigadier.Command");
            // Proxy calls to toString, hashCode and equals also reach this handler, so they get
            // explicit answers. Returning null where hashCode expects an int would throw a
            // NullPointerException. The 1 returned from run is the command's success count.
            Object cmd = Proxy.newProxyInstance(commandClass.getClassLoader(), new Class[]{commandClass}, (proxy, method, args) -> {
                String name = method.getName();
                if (name.equals("run")) {
                    Object context = args == null || args.length == 0 ? null : args[0];
                    Object source = call(context, "getSource");
                    // The fixed command runs with the caller's own source, so it acts for the
                    // player who typed /quests.
                    if (source != null) dispatchCommandFromSource(source, "ftbquests open_book");
                    return 1;
                }
                if (name.equals("toString")) return "Goatjo /quests alias";
                if (name.equals("hashCode")) return System.identityHashCode(proxy);
                if (name.equals("equals")) return proxy == (args == null ? null : args[0]);
                return null;
            });

            Object executable = invokeAny(root, "executes", cmd);
            // If executes cannot be invoked, the bare literal is registered without an executor.
            if (executable == null) executable = root;
            invokeAny(dispatcher, "register", executable);
            log("Registered /quests alias -> ftbquests open_book");
        } catch (Throwable t) {
            log("Failed to register /quests alias: " + t);
        }
    }

    /**
     * An attack event exposes the victim through getTarget, and hurt and damage events through
     * getEntity. Players as victims and untracked entities are ignored. Only the first resolved
     * player is stored as the damager.
     */
    private static void handleDamageLikeEvent(Object event, String type) {
        Object entity = firstNonNull(call(event, "getTarget"), call(event, "getEntity"));
        if (entity == null || isServerPlayer(entity)) return;

        String id = entityId(entity).toLowerCase(Locale.ROOT);
        String name = displayName(entity).toLowerCase(Locale.ROOT);
        if (!isLikelyTrackedVictim(id, name)) return;

        // An attack event has no damage source; its own getEntity is the attacking player.
        Object source = firstNonNull(call(event, "getSource"), event);
        Set<PlayerRef> killers = resolveKillers(source, entity);
        if (killers.isEmpty()) return;

        PlayerRef first = killers.iterator().next();
        RECENT_DAMAGE.put(victimKey(entity), new DamageRecord(first.name, first.uuid, System.currentTimeMillis()));
    }

    /**
     * Credits quest progress on the death of a tracked non-player entity. Killers come from the
     * damage source, or else from the damage record if it is young enough.
     */
    private static void handleDeath(Object event, String type) {
        Object entity = firstNonNull(call(event, "getEntity"), call(event, "getEntityLiving"));
        if (entity == null || isServerPlayer(entity)) return;

        String id = entityId(entity).toLowerCase(Locale.ROOT);
        String name = displayName(entity).toLowerCase(Locale.ROOT);
        if (!isLikelyTrackedVictim(id, name)) return;

        Object source = call(event, "getSource");
        Set<PlayerRef> killers = resolveKillers(source, entity);
        if (killers.isEmpty()) {
            // Fall back to the last player who recently damaged this victim
            DamageRecord recent = RECENT_DAMAGE.remove(victimKey(entity));
            // Example: a hit at t=0 followed by death at 15 s credits that player, while death at
            // 25 s does not. The record is removed either way, so it is used at most once.
            if (recent != null && System.currentTimeMillis() - recent.timeMs <= DAMAGE_TTL_MS) {
                Object player = findOnlinePlayer(entity, recent.uuid, recent.name);
                if (isServerPlayer(player)) killers.add(new PlayerRef(player, name(player), uuid(player)));
            }
        }
        if (killers.isEmpty()) return;

        // The same victim key as the damage record is used, so deduplication works per entity
        // across repeated death events.
        String key = victimKey(entity);
        for (PlayerRef killer : killers) {
            Object player = killer.player != null ? killer.player : findOnlinePlayer(entity, killer.uuid, killer.name);
            if (!isServerPlayer(player)) continue;

            // The checks are independent, so one kill can advance several keys. An id containing
            // "jogo" matches cursed spirit, special grade (via SPECIAL), disaster curse and the
            // jogo key, which makes four commands.
            if (isCursedSpirit(id, name)) progressOnce(key, player, "gq_kill_cursed_spirit", 1);
            if (isSpecialGrade(id, name)) progressOnce(key, player, "gq_kill_special_grade", 1);
            if (isSorcerer(id, name)) progressOnce(key, player, "gq_kill_sorcerer", 1);
            if (isShiny(entity)) progressOnce(key, player, "gq_kill_shiny_mob", 1);

            if (contains(id, name, "jogo")) { progressOnce(key, player, "gq_kill_disaster_curse", 1); progressOnce(key, player, "gq_kill_jogo", 1); }
            if (contains(id, name, "hanami")) { progressOnce(key, player, "gq_kill_disaster_curse", 1); progressOnce(key, player, "gq_kill_hanami", 1); }
            if (contains(id, name, "mahito")) { progressOnce(key, player, "gq_kill_disaster_curse", 1); progressOnce(key, player, "gq_kill_mahito", 1); }
            if (contains(id, name, "dagon")) { progressOnce(key, player, "gq_kill_disaster_curse", 1); progressOnce(key, player, "gq_kill_dagon", 1); }
            if (contains(id, name, "sukuna", "ryomen")) progressOnce(key, player, "gq_kill_sukuna", 1);
            if (contains(id, name, "gojo", "satoru")) progressOnce(key, player, "gq_kill_gojo", 1);
            if (contains(id, name, "modulo_yuji", "modulo yuji")) progressOnce(key, player, "gq_kill_modulo_yuji", 1);
            // An id or name containing "riley_plush" does not count toward this key, even though
            // it contains "riley".
            if (contains(id, name, "riley") && !contains(id, name, "riley_plush")) progressOnce(key, player, "gq_kill_riley", 1);
            if (contains(id, name, "aezy")) progressOnce(key, player, "gq_kill_aezy", 1);
        }
    }

    /**
     * Falls back to the player name when the UUID is empty. Example: progress at t=0 and again at
     * t=2999 ms is skipped, but at t=3000 ms it runs again because the comparison is strict.
     */
    private static void progressOnce(String victimKey, Object player, String questKey, long amount) {
        String uuid = uuid(player);
        if (uuid.isEmpty()) uuid = name(player);
        String recordKey = victimKey + "|" + uuid + "|" + questKey;
        long now = System.currentTimeMillis();
        Long last = RECENT_PROGRESS.get(recordKey);
        // Skip duplicate progress for the same victim, player and quest key within the dedupe window
        if (last != null && now - last < DEATH_DEDUPE_MS) return;
        RECENT_PROGRESS.put(recordKey, now);
        progressByCommand(player, questKey, amount);
    }

    /**
     * Takes the first non-null of the causing entity and the direct entity under two name styles.
     * It adds that entity if it is a server player, then adds its owner if that is one, giving at
     * most two players in insertion order. In the attack case the source is the event itself, so
     * getEntity yields the attacker.
     */
    private static Set<PlayerRef> resolveKillers(Object source, Object entity) {
        Map<String, PlayerRef> result = new LinkedHashMap<>();
        Object root = firstNonNull(call(source, "getEntity"), call(source, "m_7639_"), call(source, "getDirectEntity"), call(source, "m_7640_"));
        addPlayerRef(result, root);
        addPlayerRef(result, getOwner(root));
        return new LinkedHashSet<>(result.values());
    }

    private static void addPlayersFromNBT(Map<String, PlayerRef> result, Object root, Object entity) {
        if (root == null) return;
        Object tag = firstNonNull(call(root, "serializeNBT"), call(root, "saveWithoutId"), call(root, "m_20240_"));
        if (tag == null) return;
        String tagText = String.valueOf(tag);
        String lower = tagText.toLowerCase(Locale.ROOT);
        if (!lower.contains("owner") && !lower.contains("player") && !lower.contains("caster") && !lower.contains("thrower")) return;

        for (Object player : safePlayers(serverFromEntity(entity))) {
            String playerName = name(player);
            String playerUuid = uuid(player);
            if ((!playerName.isEmpty() && tagText.contains(playerName)) || (!playerUuid.isEmpty() && tagText.contains(playerUuid))) {
                addPlayerRef(result, player);
            }
        }
    }

    /**
     * Keys by UUID, or by name when the UUID is empty. putIfAbsent keeps the first reference, so
     * an entity and its owner that are the same player yield one entry. A player with neither UUID
     * nor name is dropped.
     */
    private static void addPlayerRef(Map<String, PlayerRef> result, Object player) {
        if (!isServerPlayer(player)) return;
        PlayerRef ref = new PlayerRef(player, name(player), uuid(player));
        String key = !ref.uuid.isEmpty() ? ref.uuid : ref.name;
        if (!key.isEmpty()) result.putIfAbsent(key, ref);
    }

    /**
     * Runs with the server's own command source, not the player's. The player is named inside the
     * command text, so an empty name produces a malformed command.
     */
    private static boolean progressByCommand(Object player, String key, long amount) {
        try {
            Object server = firstNonNull(call(player, "getServer"), call(player, "m_20194_"));
            if (server == null) server = serverFromEntity(player);
            Object commands = firstNonNull(call(server, "getCommands"), call(server, "m_129892_"));
            Object source = firstNonNull(call(server, "createCommandSourceStack"), call(server, "m_129893_"));
            if (commands == null || source == null) return false;

            String cmd = "extraquests key_value add " + name(player) + " " + key + " " + amount + " true";
            dispatchCommand(commands, source, cmd);
            return true;
        } catch (Throwable t) {
            log("PROGRESS COMMAND FAILED key=" + key + " err=" + t);
            return false;
        }
    }

    private static void dispatchCommandFromSource(Object source, String cmd) {
        try {
            Object server = firstNonNull(call(source, "getServer"), call(source, "m_81377_"));
            Object commands = firstNonNull(call(server, "getCommands"), call(server, "m_129892_"));
            if (commands != null) dispatchCommand(commands, source, cmd);
        } catch (Throwable t) {
            log("DISPATCH FAILED cmd=" + cmd + " err=" + t);
        }
    }

    /**
     * A null result from the first name covers a missing method, a thrown exception and a void
     * return, and each of these leads to a try with the alternative name.
     */
    private static void dispatchCommand(Object commands, Object source, String cmd) {
        if (invokeAny(commands, "performPrefixedCommand", source, cmd) == null) {
            invokeAny(commands, "m_230957_", source, cmd);
        }
    }

    /**
     * Gate for both damage and death handling. Every check is a substring match on the lowercased
     * id and display name.
     */
    private static boolean isLikelyTrackedVictim(String id, String name) {
        return id.startsWith("jujutsucraft:") || id.contains("jujutsu") || isCursedSpirit(id, name)
                || isSorcerer(id, name) || isSpecialGrade(id, name) || isShinyName(id, name);
    }

    private static boolean isCursedSpirit(String id, String name) {
        return contains(id, name,
                "curse", "cursed", "cursed_spirit", "jogo", "hanami", "mahito", "dagon", "transfigured",
                "cockroach", "kurourushi", "rika", "finger_bearer", "grasshopper");
    }

    private static boolean isSpecialGrade(String id, String name) {
        for (String s : SPECIAL) if (contains(id, name, s)) return true;
        return contains(id, name, "special_grade", "special grade", "grade_special");
    }

    private static boolean isSorcerer(String id, String name) {
        // Vanilla's panda shares its name with the sorcerer Panda.
        if (id.equals("minecraft:panda")) return false;
        return contains(id, name,
                "sorcerer", "gojo", "yuji", "megumi", "nobara", "maki", "panda", "inumaki", "todo",
                "nanami", "yuta", "hakari", "kirara", "kusakabe", "miwa", "mai", "momo", "noritoshi",
                "kamo", "choso", "todo", "yuki", "tsukumo", "geto", "kenjaku", "higuruma", "takaba",
                "uro", "ryu", "ishigori", "kashimo", "naoya", "naobito");
    }

    /**
     * Checks the names first. Otherwise it looks for "gjsm" in the serialized entity data. With no
     * data, String.valueOf gives "null", which does not match.
     */
    private static boolean isShiny(Object entity) {
        String id = entityId(entity).toLowerCase(Locale.ROOT);
        String name = displayName(entity).toLowerCase(Locale.ROOT);
        if (isShinyName(id, name)) return true;
        Object tag = firstNonNull(call(entity, "serializeNBT"), call(entity, "saveWithoutId"), call(entity, "m_20240_"));
        return String.valueOf(tag).toLowerCase(Locale.ROOT).contains("gjsm");
    }

    private static boolean isShinyName(String id, String name) {
        return contains(id, name, "gjsm", "shiny", "gold", "diamond", "end_portal", "galaxy");
    }

    /**
     * Null id or name is treated as empty, and the method returns on the first term found in
     * either string.
     */
    private static boolean contains(String id, String name, String... terms) {
        String idText = id == null ? "" : id;
        String nameText = name == null ? "" : name;
        for (String t : terms) if (idText.contains(t) || nameText.contains(t)) return true;
        return false;
    }

    /**
     * Tries several owner accessor names, and the first non-null result wins.
     */
    private static Object getOwner(Object entity) {
        if (entity == null) return null;
        return firstNonNull(
                call(entity, "getOwner"), call(entity, "m_19749_"),
                call(entity, "getOwnerEntity"), call(entity, "getOwnerPlayer"),
                call(entity, "getCaster"), call(entity, "getPlayer")
        );
    }

    /**
     * Within each player, a case-insensitive UUID match is checked before a name match. The first
     * player in list order matching either is returned, and null comes back if none does or no
     * server is reachable.
     */
    private static Object findOnlinePlayer(Object entity, String uuid, String name) {
        for (Object player : safePlayers(serverFromEntity(entity))) {
            String playerUuid = uuid(player);
            String playerName = name(player);
            if (uuid != null && !uuid.isEmpty() && uuid.equalsIgnoreCase(playerUuid)) return player;
            if (name != null && !name.isEmpty() && name.equalsIgnoreCase(playerName)) return player;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> safePlayers(Object server) {
        try {
            Object list = firstNonNull(call(server, "getPlayerList"), call(server, "m_6846_"));
            Object players = firstNonNull(call(list, "getPlayers"), call(list, "m_11314_"));
            if (players instanceof List<?>) return new ArrayList<>((List<Object>) players);
        } catch (Throwable ignored) {}
        return Collections.emptyList();
    }

    private static Object serverFromEntity(Object entity) {
        // Falls back to reading a declared field named "level" when neither accessor method
        // answers.
        Object level = firstNonNull(call(entity, "level"), call(entity, "m_9236_"), getField(entity, "level"));
        return firstNonNull(call(level, "getServer"), call(level, "m_7654_"));
    }

    /**
     * Without a UUID, the key combines the type id and identity hash, so it stays stable only
     * while the same Java object represents the entity.
     */
    private static String victimKey(Object entity) {
        String uuid = uuid(entity);
        if (!uuid.isEmpty()) return uuid;
        return entityId(entity) + "@" + System.identityHashCode(entity);
    }

    /**
     * Reads the registry key through the type's holder, or through the alternative accessor on the
     * type. When none gives text, the entity's class name is used.
     */
    private static String entityId(Object entity) {
        Object type = firstNonNull(call(entity, "getType"), call(entity, "m_6095_"));
        Object holder = firstNonNull(call(type, "builtInRegistryHolder"), call(type, "m_203376_"));
        Object key = firstNonNull(call(holder, "key"), call(holder, "m_205785_"), call(type, "arch$registryName"));
        String s = String.valueOf(key);
        if (s == null || s.equals("null") || s.isEmpty()) s = entity.getClass().getName();
        return s;
    }

    private static String displayName(Object entity) {
        Object comp = firstNonNull(call(entity, "getDisplayName"), call(entity, "m_5446_"), call(entity, "getName"), call(entity, "m_7755_"));
        Object text = firstNonNull(call(comp, "getString"), call(comp, "m_.getString"), call(comp, "m_214583_"));
        if (text != null) return String.valueOf(text);
        return String.valueOf(comp);
    }

    private static boolean isServerPlayer(Object obj) {
        if (obj == null) return false;
        String cls = obj.getClass().getName();
        return cls.equals("net.minecraft.server.level.ServerPlayer") || cls.endsWith("ServerPlayer");
    }

    /**
     * Prefers the profile name, then the scoreboard name, then a name component. A component
     * printed as "literal{Player1}" becomes "Player1", and trailing characters outside letters,
     * digits and underscore are stripped, so "Player1!!" also becomes "Player1".
     */
    private static String name(Object player) {
        Object profile = firstNonNull(call(player, "getGameProfile"), call(player, "m_36316_"));
        Object name = firstNonNull(call(profile, "getName"), call(player, "getScoreboardName"), call(player, "m_7755_"));
        if (name == null) return "";
        String s = String.valueOf(name);
        if (s.contains("literal{") && s.contains("}")) {
            s = s.substring(s.indexOf("literal{") + 8, s.indexOf('}', s.indexOf("literal{")));
        }
        return s.replaceAll("[^A-Za-z0-9_]{1,}$", "");
    }

    private static String uuid(Object entity) {
        Object value = firstNonNull(call(entity, "getUUID"), call(entity, "m_20148_"), call(entity, "getStringUUID"));
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Calls with no arguments. As with every call overload, a missing method or any exception
     * yields null.
     */
    private static Object call(Object target, String name) {
        return call(target, name, new Object[0]);
    }

    private static Object call(Object target, String name, Object... args) {
        if (target == null) return null;
        try {
            // Matches on name and arity only, never on argument types, so an overload with the
            // same arity may be chosen.
            Method m = findMethod(target.getClass(), name, args.length);
            if (m == null) return null;
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Unlike call, this picks a method whose parameter types accept the argument values, which
     * lets different signatures be tried under one name.
     */
    private static Object invokeAny(Object target, String name, Object... args) {
        if (target == null) return null;
        try {
            Method m = findMethodAssignable(target.getClass(), name, args);
            if (m == null) return null;
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * First searches methods declared on the class and its superclasses, including non-public
     * ones. It then searches public methods, which also covers interface defaults, and returns the
     * first name and arity match.
     */
    private static Method findMethod(Class<?> cls, String name, int arity) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == arity) return m;
            }
        }
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == arity) return m;
        }
        return null;
    }

    private static Method findMethodAssignable(Class<?> cls, String name, Object[] args) {
        List<Method> all = new ArrayList<>();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) Collections.addAll(all, c.getDeclaredMethods());
        Collections.addAll(all, cls.getMethods());
        outer:
        for (Method m : all) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            Class<?>[] params = m.getParameterTypes();
            for (int i = 0; i < params.length; i++) {
                // A null argument fits any parameter type, including a primitive one, where invoke
                // would then throw and the caller gets null.
                if (args[i] == null) continue;
                // Boxing primitive parameters lets wrapper values match them. Boolean.FALSE passed
                // from say matches a boolean parameter, for example.
                Class<?> boxed = box(params[i]);
                if (!boxed.isAssignableFrom(args[i].getClass())) continue outer;
            }
            return m;
        }
        return null;
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == byte.class) return Byte.class;
        if (c == short.class) return Short.class;
        if (c == char.class) return Character.class;
        return Void.class;
    }

    /**
     * Looks only at fields declared on the runtime class itself, not on its superclasses.
     */
    private static Object getField(Object target, String name) {
        if (target == null) return null;
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Java evaluates every argument before this runs, so each reflective call in a list executes
     * even when an earlier one already returned a value.
     */
    private static Object firstNonNull(Object... values) {
        if (values == null) return null;
        for (Object value : values) if (value != null) return value;
        return null;
    }

    private static String simple(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(dot + 1);
    }

    /**
     * Damage records expire after 20 s. Progress entries are kept for 12 s, longer than the 3 s
     * dedupe window, so every entry still able to block a repeat survives.
     */
    private static void cleanupRecords() {
        long now = System.currentTimeMillis();
        RECENT_DAMAGE.entrySet().removeIf(e -> now - e.getValue().timeMs > DAMAGE_TTL_MS);
        RECENT_PROGRESS.entrySet().removeIf(e -> now - e.getValue() > DEATH_DEDUPE_MS * 4);
    }

    /**
     * Tries two message methods with different signatures, each with its alternative name. A fresh
     * random UUID fills the sender argument of the older two-argument form.
     */
    private static void say(Object player, String message) {
        try {
            Object component = makeComponent(message);
            UUID uuid = UUID.randomUUID();
            if (invokeAny(player, "sendSystemMessage", component) == null) {
                invokeAny(player, "m_213846_", component);
            }
            if (invokeAny(player, "sendMessage", component, uuid) == null) {
                invokeAny(player, "m_5661_", component, Boolean.FALSE);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Tries the static literal factory, then the older text component constructor. If both fail it
     * returns the plain string, which the message calls may then reject.
     */
    private static Object makeComponent(String text) {
        try {
            return Class.forName("net.minecraft.network.chat.Component").getMethod("literal", String.class).invoke(null, text);
        } catch (Throwable ignored) {
            try {
                return Class.forName("net.minecraft.network.chat.TextComponent").getConstructor(String.class).newInstance(text);
            } catch (Throwable ignored2) {
                return text;
            }
        }
    }

    private static void log(String message) {
        System.out.println("[GoatjoQuestHooks] " + message);
    }

    /**
     * Builds an unmodifiable set that keeps insertion order.
     */
    private static Set<String> set(String... values) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(values)));
    }

    /**
     * Null name or UUID becomes an empty string, so callers can test isEmpty without null checks.
     */
    private static final class PlayerRef {
        final Object player;
        final String name;
        final String uuid;
        PlayerRef(Object player, String name, String uuid) {
            this.player = player;
            this.name = name == null ? "" : name;
            this.uuid = uuid == null ? "" : uuid;
        }
    }

    /**
     * Copies the first resolved killer's name and UUID with the time of the hit. The hit time is
     * compared against DAMAGE_TTL_MS both on death and during cleanup.
     */
    private static final class DamageRecord {
        final String name;
        final String uuid;
        final long timeMs;
        DamageRecord(String name, String uuid, long timeMs) {
            this.name = name;
            this.uuid = uuid;
            this.timeMs = timeMs;
        }
    }
}
