/*
 * Starts the server in net.minecraft.server.Main on the built classes and checks the mod through
 * what it prints and through its private static record maps. run points System.out at a buffer
 * while the given console lines play, so each call returns only what those lines printed. JUnit
 * makes a new instance per test method, so each test builds its own server, whose class loader
 * gives the mod fresh static state. age moves the stored times of both maps back by reflection, so
 * expiry can be tested without waiting.
 */
package com.fenralio.questhooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.server.Main;
import org.junit.jupiter.api.Test;

/**
 * Each test starts the stand-in server on the built mod, as Forge would, and plays the players' part on its console.
 */
class GoatjoQuestHooksTest {
    private Main server;

    private String run(String... lines) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // Building here means the first run() output also holds the mod's load messages, which
            // loads() and the alias check read by calling run() with no lines.
            if (server == null) server = new Main(Path.of("target/classes"));
            for (String line : lines) server.console(line);
        } finally {
            // Restored in finally, so a console line that throws does not leave System.out
            // pointing at the buffer.
            System.setOut(console);
        }
        return out.toString();
    }

    private static String credit(String player, String questKey) {
        // The line Commands prints when the mod runs a command as the server's source; for Steve
        // and gq_kill_jogo it ends "add Steve gq_kill_jogo 1 true".
        return "Server issued server command: /extraquests key_value add " + player + " " + questKey + " 1 true";
    }

    private static int count(String out, String text) {
        // Limit -1 keeps trailing empty pieces, so a match at the very end still counts: "a-x-x"
        // split on x gives three pieces, hence 2.
        return out.split(Pattern.quote(text), -1).length - 1;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> records(String name) throws Exception {
        Field field = server.mod.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // Null serves as the target because the fields read are static on the mod's main class.
        return (Map<String, Object>) field.get(null);
    }

    /**
     * Moves every damage and credit record the given time into the past.
     */
    private void age(long ms) throws Exception {
        for (Object record : records("RECENT_DAMAGE").values()) {
            Field time = record.getClass().getDeclaredField("timeMs");
            time.setAccessible(true);
            time.setLong(record, time.getLong(record) - ms);
        }
        // RECENT_PROGRESS maps straight to times, so its values are shifted in place, while damage
        // records carry a timeMs field.
        records("RECENT_PROGRESS").replaceAll((key, time) -> (Long) time - ms);
    }

    @Test
    void loads() throws Exception {
        assertTrue(run().contains("[GoatjoQuestHooks] LOADED v1.0.8 single-handler owner-only quest hook registered"));
    }

    @Test
    void questsCommandOpensTheQuestBookAsThePlayer() throws Exception {
        String start = run();
        assertTrue(start.contains("Registered /quests alias -> ftbquests open_book"));

        String out = run("join Steve", "Steve /quests");
        assertTrue(out.contains("Steve issued server command: /ftbquests open_book"));
        assertTrue(out.contains("Unknown or incomplete command: ftbquests"));
    }

    @Test
    void joinMessageOncePerPlayer() throws Exception {
        String out = run("join Steve", "join Steve", "join Alex");
        assertEquals(1, count(out, "[to Steve] §aGoatjo Quest Hooks v1.0.8 active"));
        assertEquals(1, count(out, "[to Alex] §aGoatjo Quest Hooks v1.0.8 active"));
        assertTrue(out.contains("/quests enabled."));
    }

    @Test
    void recentHitCreditsADeathWithNoAttacker() throws Exception {
        String out = run("join Steve", "spawn m1 jujutsucraft:cursed_spirit Curse", "hit Steve m1", "kill - m1");
        assertEquals(1, count(out, credit("Steve", "gq_kill_cursed_spirit")));
    }

    @Test
    void killCreditsEachQuestKeyOnce() throws Exception {
        String out = run("join Steve", "spawn j1 jujutsucraft:jogo Jogo", "kill Steve j1");
        for (String key : new String[]{"gq_kill_cursed_spirit", "gq_kill_special_grade", "gq_kill_disaster_curse", "gq_kill_jogo"}) {
            assertEquals(1, count(out, credit("Steve", key)), key);
        }
        assertEquals(4, count(out, "/extraquests"));

        // A second kill of j1 right after the first prints no command.
        assertFalse(run("kill Steve j1").contains("/extraquests"));
    }

    @Test
    void cleanupOnEvery400thTickDropsExpiredRecords() throws Exception {
        run("join Steve", "spawn m1 jujutsucraft:cursed_spirit Curse", "spawn m2 jujutsucraft:curse Curse", "hit Steve m1", "kill Steve m2");
        age(21_000);
        // After age(21_000) the first hit and the credit are old while this hit on m2 is fresh;
        // 399 ticks must remove nothing, and the 400th then leaves 1 damage record and no credit.
        run("hit Steve m2", "tick 399");
        assertEquals(2, records("RECENT_DAMAGE").size());
        assertEquals(1, records("RECENT_PROGRESS").size());

        run("tick 1");
        assertEquals(1, records("RECENT_DAMAGE").size());
        assertTrue(records("RECENT_PROGRESS").isEmpty());
    }

    @Test
    void killerIsTheAttackerOrItsOwner() throws Exception {
        String out = run("join Steve", "join Alex", "spawn w1 minecraft:wolf Wolf", "tame w1 Steve",
                "spawn m1 jujutsucraft:cursed_spirit Curse", "kill w1 m1");
        assertEquals(1, count(out, credit("Steve", "gq_kill_cursed_spirit")));

        out = run("spawn c1 minecraft:cow Cow", "kill Steve c1", "hit Alex Steve", "kill Alex Steve");
        assertFalse(out.contains("/extraquests"));
    }

    @Test
    void hitsAndCreditsExpire() throws Exception {
        run("join Steve", "spawn m1 jujutsucraft:cursed_spirit Curse", "spawn m2 jujutsucraft:curse Curse", "hit Steve m1", "kill Steve m2");
        // Aged 20_001 ms, the old hit no longer credits the death with no attacker, and the old
        // credit for m2 no longer blocks a new one.
        age(20_001);
        assertFalse(run("kill - m1").contains("/extraquests"));
        assertEquals(1, count(run("kill Steve m2"), credit("Steve", "gq_kill_cursed_spirit")));
    }

    @Test
    void questKeysFollowTheVictim() throws Exception {
        String out = run("join Steve", "spawn s1 jujutsucraft:cursed_spirit Curse", "tag s1 gjsm", "kill Steve s1",
                "spawn r1 jujutsucraft:riley Riley", "kill Steve r1", "spawn p1 jujutsucraft:riley_plush Plush", "kill Steve p1",
                "spawn a1 minecraft:panda Panda", "kill Steve a1");
        assertEquals(1, count(out, credit("Steve", "gq_kill_shiny_mob")));
        assertEquals(1, count(out, credit("Steve", "gq_kill_riley")));
        assertEquals(3, count(out, "/extraquests"));
    }
}
