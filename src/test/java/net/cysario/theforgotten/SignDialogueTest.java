package net.cysario.theforgotten;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.cysario.theforgotten.server.Managers;
import net.cysario.theforgotten.server.dialogue.MessageIntentAnalyzer;
import net.cysario.theforgotten.server.dialogue.ResponseCategory;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** Issue 8: text written on a sign is answered by the entity after the delay; creepy chat at its interval. */
class SignDialogueTest {
    private static Launcher game;

    /**
     * The config file the game loads: replies exactly 5 s after the sign is read, in clear text; creepy chat
     * attempts every 10 s, sending nothing until a test raises the chance. Tests that change a setting put it back.
     */
    @BeforeAll
    static void start(@TempDir Path dir) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/theforgotten-common.toml"), String.join("\n",
                "[dialogue]", "enabled = true", "obfuscation = 0.0", "[dialogue.signDelay]", "min = 5", "max = 5",
                "[chat.creepy]", "enabled = true", "sendChance = 0.0", "[chat.creepy.interval]", "min = 10", "max = 10", ""));
        game = Launcher.start(dir);
    }

    /** The player stands at the spawn and has been seen there by a read of the signs. */
    @BeforeEach
    void atSpawn() {
        run("tp 0.5 64 0.5");
        run("tick 10");
    }

    @Test
    void signQuestionIsAnsweredOnceAfterTheDelay() {
        run("sign 2 64 2 who are you?");
        assertEquals(List.of(), chat(run("tick 90")));
        List<String> replies = chat(run("tick 40"));
        assertEquals(1, replies.size(), replies.toString());
        assertFalse(replies.get(0).isBlank());
        assertEquals(List.of(), chat(run("tick 200")));
    }

    /** Off when the text is read: never queued; off when the reply is due: not sent. */
    @Test
    void noReplyWhileDialogueIsDisabled() {
        run("config Dialogue(Signs)/EnableEntityDialogue false");
        run("sign 2 64 -2 are you real");
        run("tick 20");
        run("config Dialogue(Signs)/EnableEntityDialogue true");
        assertEquals(List.of(), chat(run("tick 120")));
        run("sign -2 64 3 are you real");
        run("tick 20");
        run("config Dialogue(Signs)/EnableEntityDialogue false");
        try {
            assertEquals(List.of(), chat(run("tick 120")));
        } finally {
            run("config Dialogue(Signs)/EnableEntityDialogue true");
        }
    }

    @Test
    void emptySignGetsNoReply() {
        game.player().m_284548_().m_7731_(new BlockPos(-2, 64, 2), Blocks.f_50095_.m_49966_(), 3);
        assertEquals(List.of(), chat(run("tick 140")));
    }

    /** The writer is a player within reach of the sign now and at the previous read: not one who left, nor one who just came. */
    @Test
    void signOutOfReachIsNotAnswered() {
        run("tp 30 64 30");
        run("sign 2 64 -3 hello");
        run("sign 40 64 40 hello there");
        run("tp 40 64 41");
        assertEquals(List.of(), chat(run("tick 140")));
    }

    /** A greeting word counts as a greeting only as a whole word, not inside "this", "think" or "support". */
    @Test
    void greetingsAreWholeWords() {
        MessageIntentAnalyzer analyzer = Managers.DIALOGUE.getAnalyzer();
        assertTrue(analyzer.detectCategories("hi, anyone here").contains(ResponseCategory.GREETING));
        assertFalse(analyzer.detectCategories("i think this needs support").contains(ResponseCategory.GREETING));
    }

    /** dialogue.obfuscation 0.5 hides half of the reply's letters (rounded) behind §k. */
    @Test
    void obfuscatedShareFollowsTheSetting() {
        run("config Dialogue(Signs)/ResponseObfuscation 0.5");
        run("sign -2 64 -2 where am i");
        List<String> replies = chat(run("tick 130"));
        run("config Dialogue(Signs)/ResponseObfuscation 0.0");
        assertEquals(1, replies.size(), replies.toString());
        String reply = replies.get(0);
        int hidden = 0;
        Matcher m = Pattern.compile("§k(.*?)§r").matcher(reply);
        while (m.find()) hidden += m.group(1).replaceAll("\\s", "").length();
        int letters = reply.replace("§k", "").replace("§r", "").replaceAll("\\s", "").length();
        assertTrue(letters > 0);
        assertEquals(Math.round(letters * 0.5), hidden, reply);
    }

    /** With the chance at 1 one message comes per 10 s interval, none in the calm window; at chance 0 none. */
    @Test
    void creepyChatSendsOncePerIntervalWithItsChance() {
        run("config Dialogue(Signs)/CreepySendChance 1.0");
        try {
            run("/tfdebug calm start 10");
            assertEquals(List.of(), chat(run("tick 200")));
            run("/tfdebug calm end");
            assertEquals(1, chat(run("tick 200")).size());
        } finally {
            run("config Dialogue(Signs)/CreepySendChance 0.0");
        }
        assertEquals(List.of(), chat(run("tick 200")));
    }

    // ---- helpers ----

    private static List<String> run(String line) {
        return game.run(line);
    }

    private static List<String> chat(List<String> lines) {
        return lines.stream().filter(s -> s.startsWith("[chat] ")).map(s -> s.substring(7)).toList();
    }
}
