/*
 * Turns a player's chat line, already reduced to a MessageIntent and a list of ResponseCategory
 * values, into one short lowercase reply in the entity's voice. generateIntelligentResponse builds
 * a per-call Ctx holding the intent, categories, a time-of-day word, and the trial stage and
 * progress counts. resolveBank then picks a direct-answer list through a fixed priority ladder, or
 * the ambient pool if none applies. pickFresh draws a line while avoiding the player's most recent
 * replies, and polish normalizes and truncates it. The only state kept between calls is the
 * per-player Convo memory, and each polished reply is recorded there so later picks can skip it.
 */
package net.cysario.theforgotten.server.dialogue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.cysario.theforgotten.server.Managers;
import net.cysario.theforgotten.server.PlayerFlags;
import net.cysario.theforgotten.server.TrialStageManager;

/**
 * Intelligent response generation with context awareness
 */
public class ResponseGenerator {
    private final ResponseConfiguration config;
    private final ContextAwarenessHelper contextHelper;
    
    // ============ CONVERSATION MEMORY ============
    // The forgotten remembers what it recently said to each soul, so a chain of
    // messages does not loop verbatim.
    //
    // Per-player, keyed by player UUID for O(1) lookup. Once more than 200
    // players are tracked, entries idle for longer than CONVO_EXPIRE_TICKS are
    // pruned.
    private final Map<UUID, Convo> memory = new HashMap<>();
    /**
     * Compared against the difference of two gameTime readings in convoFor; an entry exactly this
     * many ticks idle is kept, since the test is strictly greater.
     */
    private static final long CONVO_EXPIRE_TICKS = 6000L; // 5 minutes

    /**
     * Holds one player's recent reply keys and the game time of their last reply; convoFor creates
     * it, pickFresh reads it, and only record writes to it.
     */
    private static final class Convo {
        /**
         * Oldest key sits at the head and newest at the tail; the cap of six means only the six
         * latest replies are avoided by pickFresh.
         */
        final Deque<String> recentResp = new ArrayDeque<>();
        /**
         * Starts at 0 for a fresh Convo and is set on each record call; convoFor compares it with
         * the current game time to decide pruning.
         */
        long lastGameTime;

        void record(String resp, long now) {
            // Stores the normalized key rather than the text, so the same line differing only in
            // case or trailing punctuation counts as a repeat; a reply of "..." keys to an empty
            // string and is not stored.
            String k = ResponseGenerator.key(resp);
            if (!k.isBlank()) {
                // Example: with six keys held, a seventh is appended at the tail and the loop
                // drops the oldest from the head, leaving six.
                recentResp.addLast(k);
                while (recentResp.size() > 6) recentResp.removeFirst();
            }
            // Set even when nothing was stored, so a player who only ever gets "..." still counts
            // as active for pruning.
            this.lastGameTime = now;
        }
    }
    
    public ResponseGenerator(ResponseConfiguration config, ContextAwarenessHelper contextHelper) {
        this.config = config;
        this.contextHelper = contextHelper;
    }
    
    /**
     * Returns a non-empty reply of at most 50 characters; level, player, intent and categories may
     * each be null.
     */
    public String generateIntelligentResponse(ServerLevel level, ServerPlayer sp,
                                              String playerMessage, MessageIntent intent,
                                              List<ResponseCategory> categories) {
        // Randomness comes from the player when present, else the level, else a standalone source
        // from RandomSource.m_216327_, so the method works with either argument null.
        RandomSource rand = sp != null ? sp.m_217043_()
                : (level != null ? level.m_213780_() : RandomSource.m_216327_());

        // Context is built once per call, and its gameTime is the same value used for the memory
        // lookup and the record call below, so pruning and timestamps agree.
        Ctx c = buildContext(level, sp, intent, categories);
        // Memory is keyed by the UUID from sp.m_20148_; with no player there is no memory, so the
        // pick is not deduplicated and nothing is recorded.
        Convo convo = (sp != null) ? convoFor(sp.m_20148_(), c.gameTime) : null;

        // Pick a message that directly answers what was asked (or an ambient one),
        // then polish it to lowercase and short-truncated.
        String out = polish(pickFresh(rand, resolveBank(c), convo), rand);
        // Records the polished text, the same form pickFresh polishes each candidate into before
        // comparing, so stored and compared keys match.
        if (convo != null) convo.record(out, c.gameTime);
        return out;
    }

    // ============ CONTEXT + INTENT-AWARE SELECTION ============
    private static final class Ctx {
        /**
         * Ctx is a mutable per-call holder filled only by buildContext and then read by
         * directAnswers, timeAnswers, helpAnswers and buildAmbientPool; it is not kept between
         * calls.
         */
        MessageIntent intent;
        List<ResponseCategory> categories;
        String timeWord = "late"; // dawn / day / noon / dusk / night / late night
        TrialStageManager.TrialStage stage; // player's ritual stage (null if no manager)
        int pressed;   // corridor stones pressed
        int pages;     // library pages read
        long gameTime; // level game time (single source; also feeds the convo memory)
    }

    /** Bank to answer from: the direct-answer bank for the intent if there is
     *  one, otherwise the ambient pool. */
    private List<String> resolveBank(Ctx c) {
        // A non-null but empty direct bank also falls through to the ambient pool, which always
        // holds at least the AMBIENT lines, so this never returns an empty list.
        List<String> direct = directAnswers(c);
        if (direct != null && !direct.isEmpty()) return direct;
        return buildAmbientPool(c);
    }

    /** Direct-answer banks keyed by a readable intent. One chained ladder: the
     *  FIRST matching intent wins. Returns null when nothing matches, so the
     *  caller falls back to the ambient pool. */
    private List<String> directAnswers(Ctx c) {
        MessageIntent in = c.intent;
        // A null intent skips every direct bank, so the reply comes from the ambient pool.
        if (in == null) return null;
        // Questions about the entity itself.
        if (in.isAskWasYou())   return WAS_YOU;
        if (in.isAskSkin())     return SKIN;
        if (in.isAskDie())      return DIE;
        if (in.isAskMercy())    return MERCY;
        if (in.isAskWin())      return WIN;
        if (in.isAskAlone())    return ALONE_Q;
        if (in.isAskHuman())    return HUMAN;
        if (in.isAskPain())     return PAIN;
        if (in.isAskSleep())    return SLEEP;
        if (in.isAskGoodbye())  return GOODBYE;
        if (in.isAskEntityFeelings()) return ENTITY_FEELINGS;
        if (in.isAskAge())      return AGE;
        if (in.isAskName())     return NAME_Q;
        if (in.isAskReal())     return REAL;
        // Utility questions and small talk.
        if (in.isAskTime())     return timeAnswers(c);
        if (in.isAskWhere())    return WHERE;
        if (in.isEscape())      return ESCAPE;
        if (in.isAskFriend())   return FRIEND;
        // Greeting and thanks sit below the entity questions, so an intent that is both a greeting
        // and a was-it-you question returns WAS_YOU rather than GREETING.
        if (in.isGreeting())    return GREETING;
        if (in.isThanks())      return THANKS;
        if (in.isAskModRelated()) return MOD_RELATED;
        if (in.isMentionsSign()) return SIGN_MENTION;
        // Thematic — theme bank when categorized, else the matched intent block.
        List<String> theme = themeBank(themeOf(c.categories, in));
        // A theme applies only after every entity and utility question has failed, but it outranks
        // identity, purpose and everything below; for example, a HUNTER category with an
        // identity-flagged intent returns HUNTER, not IDENTITY.
        if (theme != null && !theme.isEmpty()) return theme;
        if (in.isIdentity())   return IDENTITY;
        if (in.isPurpose())    return PURPOSE;
        if (in.isAwareness())  return AWARENESS;
        if (in.isDefiance())   return DEFIANCE;
        if (in.isLocation())   return LOCATION;
        if (in.isHelp())       return HELP_PLEA;
        // Players asking HOW to actually play — a question, not a cry.
        if (in.isAskWhatDo() || in.isAskHow()) return helpAnswers(c);
        // Reached only when no theme bank came back, so emotional, status and direction intents
        // lose to any thematic category or mentioned theme.
        if (in.isEmotional())  return EMOTIONAL;
        if (in.isStatus())     return STATUS;
        if (in.isDirection())  return DIRECTION;
        return null; // nothing matched -> ambient pool handles it
    }

    // ============ BANKS (lowercase, short) ============
    private static final String[] AMBIENT = {
            "soon", "not yet", "closer", "listen", "you opened this", "patience",
            "wait for it", "it is coming", "stay still", "i am here",
            "did you feel that", "keep writing", "again", "i hear the wood",
            "the sign carries far", "say more", "you should not have come",
            "too late to leave now", "i was waiting", "this is not a game anymore",
            "shh", "you woke something", "every word reaches me", "i am listening",
            "tell me more", "go on", "is that all", "say something else",
            "i am still here", "write again if you dare",
    };
    private static final List<String> GREETING = List.of(
            "you again", "still here", "speak", "i hear you", "i was waiting for this",
            "finally", "go ahead", "i am listening now", "say what you came to say",
            "hello to you too", "back so soon", "did you miss this", "speak, then");
    private static final List<String> THANKS = List.of(
            "do not thank me", "no debts here", "too soon to thank me",
            "you will not thank me later", "save your thanks", "thank me when it is over",
            "do not", "you may regret that thanks");
    private static final List<String> WAS_YOU = List.of(
            "yes", "who else", "you already know", "always me", "it was",
            "of course it was", "who did you think", "every time", "it is always me",
            "you knew the answer before you asked");
    private static final List<String> SKIN = List.of(
            "that face is mine now", "no going back", "you gave it to me",
            "look in the water and see", "it fit better than expected",
            "i borrowed it, nothing more", "does it bother you",
            "i did not ask, i simply took it");
    private static final List<String> NAME_Q = List.of(
            "names rot", "i wore one once", "you will forget it", "the forgotten",
            "i had a name before this", "it does not matter anymore", "ask the dark",
            "ask the dust", "i stopped answering to it", "i do not need one anymore");
    private static final List<String> REAL = List.of(
            "real enough", "you feel me", "realer than you", "touch the wall and see",
            "as real as the sign in your hands", "more real than you would like",
            "ask your shaking hands", "real is a strange word to use here");
    private static final List<String> ALONE_Q = List.of(
            "i am enough", "there were others, once", "you would not want to meet the others",
            "i do not need company to exist", "some places have more than one of us",
            "i am not always alone", "that is not a comforting question to ask");
    private static final List<String> HUMAN = List.of(
            "i was, once", "not anymore", "does it matter what i was",
            "human is a generous word for what is left", "i remember being one",
            "something like that, a long time ago", "not in the way you mean");
    private static final List<String> PAIN = List.of(
            "not the way you feel it", "i remember pain better than i feel it now",
            "it is different now", "i felt it once, that was enough",
            "you would know better than me at this point",
            "pain is more your concern than mine");
    private static final List<String> SLEEP = List.of(
            "i do not need to", "rest is not something i remember",
            "i watch while you sleep", "no, i do not", "sleep is for you, not me",
            "i am awake when you are not");
    private static final List<String> GOODBYE = List.of(
            "not goodbye", "you will be back", "i will be here",
            "leaving does not undo this", "until next time, then",
            "go, but you will return", "i do not really say goodbye");
    private static final List<String> ENTITY_FEELINGS = List.of(
            "i do not feel the way you do", "better, now that you wrote",
            "i am fine, ask yourself the same", "feelings are complicated for what i am",
            "i feel something, i am just not sure what", "lonelier before you wrote this");
    private static final List<String> AGE = List.of(
            "longer than you would believe", "time stopped mattering a while ago",
            "older than this place looks", "i lost count",
            "long enough to forget the start", "does it matter how long");

    // Utility — helpful subset that stays in the entity's voice (cryptic, not a
    // mod wiki).
    private static final List<String> TIME_BASE = List.of(
            "no clocks here", "time moves differently for me", "does it matter");
    /**
     * Each {time} placeholder is replaced by timeAnswers with the Ctx time word.
     */
    private static final List<String> TIME_TEMPLATED = List.of(
            "it is {time}", "{time}, already", "only {time}");
    private static final List<String> WHERE = List.of(
            "behind you", "closer than you think", "where you are not looking",
            "i am everywhere you are not looking", "in the walls", "under your feet",
            "right where you left the door open", "nowhere you would check",
            "wherever you stopped looking last");
    private static final List<String> ESCAPE = List.of(
            "there is no door out", "you let yourself in", "leaving is not that simple",
            "the way out moved", "ask the walls, not me", "you cannot simply walk out",
            "exits are a comforting lie here", "find your own way, if you can",
            "you were free to leave before you wrote this");
    private static final List<String> FRIEND = List.of(
            "friends leave", "i do not leave", "is that what we are",
            "i do not have friends, only company", "we will see",
            "you will decide that later", "i am something else", "do not get attached");
    private static final List<String> MOD_RELATED = List.of(
            "this is not a game", "no menu saves you", "the screen is a window",
            "you are inside it now", "there is no settings page for this",
            "you cannot alt out of this", "closing this will not help you");
    private static final List<String> SIGN_MENTION = List.of(
            "the wood listens", "write again", "i read every word", "keep writing",
            "the sign is mine as much as yours", "i feel every letter", "do not stop writing");
    // Help: cryptic hints, keyed by where the player is in the trial.
    private static final List<String> HELP_GENERIC = List.of(
            "keep moving", "do not stop", "don't look back", "there is no how",
            "figure it out", "you will know when you see it", "trust nothing you find easy");
    /**
     * The stage-specific hint lists are chosen by helpAnswers from the trial stage; any other
     * stage, or none, gets HELP_GENERIC.
     */
    private static final List<String> HELP_CORRIDOR = List.of(
            "press what sleeps", "the stone wakes it", "wake three",
            "the floor remembers weight", "not every stone is a stone");
    private static final List<String> HELP_LIBRARY = List.of(
            "the pages matter", "read them all", "four will do",
            "some books read back", "the shelves are not in order by accident");
    private static final List<String> HELP_MINESHAFT = List.of(
            "weight opens it", "listen for iron", "the plate knows",
            "the deeper rail still works", "something is using the tracks too");

    private static final List<String> IDENTITY = List.of(
            "i am what is left", "i am whatever you imagined", "does it matter what i am",
            "something that was forgotten", "i am the forgotten",
            "ask again when you are ready", "i am not the part that should scare you",
            "i was something else, once", "you already decided what i am");
    private static final List<String> LOCATION = List.of(
            "you are further in than you think", "this place does not have a name",
            "you are exactly where i want you", "the map will not help here",
            "coordinates lie in this place", "you stopped being where you started long ago",
            "wherever you are, i am closer");
    private static final List<String> PURPOSE = List.of(
            "i want what was taken from me", "this is not about you, not really",
            "you would not understand the reason", "purpose is a human word",
            "i want company, that is all", "i want you to stay a while longer",
            "you would not like the real answer");
    private static final List<String> AWARENESS = List.of(
            "i have not looked away", "every step, yes", "i hear more than you think",
            "you are never unwatched here", "i knew before you wrote this",
            "i see further than the dark allows", "i noticed the moment you stopped moving");
    private static final List<String> DEFIANCE = List.of(
            "you should be afraid", "fear comes later, it always does", "i am not leaving",
            "brave words for someone still writing to me", "we will see how brave you stay",
            "go away is not how this works", "bravery is just fear that hasn't arrived yet");
    private static final List<String> HELP_PLEA = List.of(
            "no one is coming", "you are on your own here", "help looks different here",
            "asking does not make it happen", "scream if it helps you feel better",
            "i am the only company you get", "i could help, for a price",
            "you should have asked before you came this far");
    private static final List<String> EMOTIONAL = List.of(
            "fear is reasonable here", "i felt that too, once",
            "it gets harder before it gets easier", "that feeling will not pass quickly",
            "you are allowed to be afraid", "i do not mind the crying",
            "hold onto that feeling, it is honest");
    private static final List<String> STATUS = List.of(
            "you are further than most", "progress is slower than you think",
            "you are not as close as you hope", "keep going, you are not finished",
            "you have done less than it feels like");
    private static final List<String> DIRECTION = List.of(
            "follow what feels wrong", "not the way you came", "deeper is the only direction that matters",
            "trust the colder air", "the way that scares you is usually right");
    private static final List<String> DIE = List.of(
            "not today", "maybe", "that depends on you", "everyone does eventually",
            "i am not the one deciding that", "you are not dying, not yet",
            "would that be so bad", "i am not finished with you", "ask me again later");
    private static final List<String> MERCY = List.of(
            "mercy is not mine to give", "i do not stop because you ask",
            "asking nicely changes nothing here", "that is not how this works",
            "i heard you the first time", "begging has not worked before",
            "i am listening, that is all i can promise");
    private static final List<String> WIN = List.of(
            "there is no win condition", "winning is the wrong word for this",
            "you survive, that is all", "some make it through",
            "finishing is not the same as winning", "you will know if you get there",
            "not everyone finishes");

    // Stage / theme flavor
    private static final List<String> HUNTER = List.of("it is already moving", "it has your scent", "run, then",
            "it does not tire", "you cannot outrun what does not need to breathe",
            "it found you the moment you wrote this", "keep moving, it already knows where you are");
    /**
     * The theme lists from HUNTER through GLITCH are returned only by themeBank; LIBRARY and
     * MINESHAFT categories map to the _THEME lists, not to the help hints.
     */
    private static final List<String> OBSERVER = List.of("do not look back", "it sees you read this", "blink and it moves",
            "it has been watching longer than you think", "it only moves when you are not looking",
            "you felt it before you saw it, didn't you");
    private static final List<String> TORMENTOR = List.of("it feeds on this", "hurt is the point", "you will break",
            "fear tastes better than fear should", "it enjoys this part most", "the pain is not an accident");
    private static final List<String> COMPASS = List.of("follow the needle", "it points at you", "the needle never lies",
            "it always points toward what hunts you", "trust the needle, not your feet",
            "it spins faster the closer it gets");
    private static final List<String> LURE = List.of("the halls do not end", "deeper, then", "you chose to come",
            "no one drags you here, you walk in yourself", "the halls rearrange when you are not looking",
            "there was no door behind you, was there");
    private static final List<String> LIBRARY_THEME = List.of("the pages know", "read them all", "words remember you",
            "some of these books were never written by anyone living",
            "the library keeps better records of you than you do");
    private static final List<String> MINESHAFT_THEME = List.of("the deep is patient", "dig, then", "the weight waits",
            "something else is still mining down here", "the tunnels go further than the maps say",
            "the deep does not collapse by accident");
    private static final List<String> GLITCH = List.of("the seams show", "it is not a bug", "reality is thin here",
            "you were not meant to see that", "the world stutters when i am close", "that was not a texture error");

    /** The answer for time — base lines plus a few that weave in the
     *  level's time-of-day bucket, so it answers rather than deflects. */
    private List<String> timeAnswers(Ctx c) {
        // A new list is built on each call because the templated lines depend on this call's time
        // word; it holds six lines, e.g. with "dusk" it adds "it is dusk", "dusk, already" and
        // "only dusk".
        List<String> out = new ArrayList<>(TIME_BASE);
        for (String t : TIME_TEMPLATED) out.add(t.replace("{time}", c.timeWord));
        return out;
    }
    /** The in-world help line for where the player is in the trial —
     *  selected by the player's ritual stage. */
    private List<String> helpAnswers(Ctx c) {
        // The null check comes first because switching on a null enum throws a
        // NullPointerException; stages other than the three listed fall through to the generic
        // hints.
        if (c.stage != null) switch (c.stage) {
            case CORRIDOR: return HELP_CORRIDOR;
            case LIBRARY:  return HELP_LIBRARY;
            case MINESHAFT:return HELP_MINESHAFT;
            default: break;
        }
        return HELP_GENERIC;
    }

    /** Ambient pool: the ambient lines plus a small stage-aware nudge. */
    private List<String> buildAmbientPool(Ctx c) {
        // Built fresh on each call, so the stage lines never pile up across calls.
        List<String> pool = new ArrayList<>();
        addAll(pool, AMBIENT);
        // Example: a player at CORRIDOR with 2 stones pressed gets "2 pressed, more sleep" added,
        // making 31 candidates; a zero count adds nothing.
        if (c.stage == TrialStageManager.TrialStage.CORRIDOR && c.pressed > 0)
            pool.add(c.pressed + " pressed, more sleep");
        // Works the same way with the page count, e.g. 3 pages at LIBRARY adds "3 pages, not
        // enough".
        if (c.stage == TrialStageManager.TrialStage.LIBRARY && c.pages > 0)
            pool.add(c.pages + " pages, not enough");
        return pool;
    }

    /**
     * Copies the array into the list one element at a time, in array order.
     */
    private static void addAll(List<String> pool, String[] bank) {
        for (String s : bank) pool.add(s);
    }

    // The player's in-world context: time-of-day bucket, ritual stage, trial
    // progress, and a single game-time read fed to the convo memory.
    private Ctx buildContext(ServerLevel level, ServerPlayer sp, MessageIntent intent,
                             List<ResponseCategory> categories) {
        // Every field not set below keeps its default: stage null, pressed and pages 0, and
        // timeWord "late".
        Ctx c = new Ctx();
        c.intent = intent;
        c.categories = categories;
        // The game time comes from level.m_46467_; with no level it is 0, and the memory then uses
        // that as its timestamp.
        c.gameTime = level != null ? level.m_46467_() : 0L;
        if (sp != null) {
            // Each lookup has its own try, so one throwing leaves the others intact; a failed
            // lookup keeps its default, which helpAnswers and buildAmbientPool treat as no stage
            // or no progress.
            try { if (Managers.TRIAL_STAGE != null)
                c.stage = Managers.TRIAL_STAGE.getPlayerStage(sp); } catch (Throwable ignored) {}
            try { c.pressed = PlayerFlags.getTrialPressedCount(sp); } catch (Throwable ignored) {}
            try { c.pages = PlayerFlags.getTrialPageCount(sp); } catch (Throwable ignored) {}
        }
        if (level != null) {
            // Reduces the value from m_46468_ to a position within a 24000-tick day; e.g. 30500
            // becomes 6500, which timeWord maps to "noon".
            long t = level.m_46468_() % 24000L;
            c.timeWord = timeWord(t);
        } else {
            c.timeWord = "late";
        }
        return c;
    }

    /** Bucket the 24000-tick day into a coarse word. */
    private static String timeWord(long t) {
        // Buckets are tested from the smallest upward, so each boundary value falls into the later
        // bucket: 1000 is "day", 12000 is "dusk", and 18000 through 23999 is "late night".
        if (t < 1000) return "dawn";
        if (t < 6000) return "day";
        if (t < 12000) return "noon";
        if (t < 13000) return "dusk";
        if (t < 18000) return "night";
        return "late night";
    }

    /** The first thematic category (hunter/observer/tormentor/etc.) in the list,
     *  else a theme implied by the intent. */
    private static ResponseCategory themeOf(List<ResponseCategory> cats, MessageIntent in) {
        if (cats != null) {
            // Categories are scanned in list order and the first thematic one wins, with
            // non-thematic ones skipped; a list with a non-thematic entry, then OBSERVER, then
            // HUNTER yields OBSERVER.
            for (ResponseCategory rc : cats) {
                switch (rc) {
                    case HUNTER: case OBSERVER: case TORMENTOR:
                    case COMPASS: case LURE: case LIBRARY:
                    case MINESHAFT: case GLITCH:
                        return rc;
                    default: break;
                }
            }
        }
        // Fallback: a theme implied by the intent itself.
        if (in != null) {
            // Reached only when no listed category is thematic, and tested in this fixed order;
            // TORMENTOR, COMPASS and GLITCH can come only from the category list.
            if (in.isMentionsHunter()) return ResponseCategory.HUNTER;
            if (in.isMentionsObserver()) return ResponseCategory.OBSERVER;
            if (in.isMentionsLibrary()) return ResponseCategory.LIBRARY;
            if (in.isMentionsMineshaft()) return ResponseCategory.MINESHAFT;
            if (in.isMentionsLure()) return ResponseCategory.LURE;
        }
        return null;
    }

    private List<String> themeBank(ResponseCategory theme) {
        // Null means no thematic category and no mentioned theme, so directAnswers continues down
        // its ladder.
        if (theme == null) return null;
        switch (theme) {
            case HUNTER: return HUNTER;
            case OBSERVER: return OBSERVER;
            case TORMENTOR: return TORMENTOR;
            case COMPASS: return COMPASS;
            case LURE: return LURE;
            case LIBRARY: return LIBRARY_THEME;
            case MINESHAFT: return MINESHAFT_THEME;
            case GLITCH: return GLITCH;
            default: return null;
        }
    }

    private Convo convoFor(UUID id, long now) {
        // Pruning runs before the lookup and only above 200 entries; with now at 10000, an entry
        // last recorded at 3500 is 6500 ticks idle and removed, while one at 4000 is exactly 6000
        // and kept.
        if (memory.size() > 200) {
            memory.entrySet().removeIf(e -> now - e.getValue().lastGameTime > CONVO_EXPIRE_TICKS);
        }
        Convo c = memory.get(id);
        // A new player gets an empty Convo whose timestamp stays 0 until record runs after this
        // call's reply.
        if (c == null) { c = new Convo(); memory.put(id, c); }
        return c;
    }

    /** Pick from the bank, preferring lines not recently said to this player
     *  so a chain does not loop verbatim. If everything in the bank has been
     *  said, fall back to the full bank (a repeat is better than silence). */
    private static String pickFresh(RandomSource rand, List<String> pool, Convo convo) {
        // A null or empty bank yields "...", which polish keeps unchanged and record then does not
        // store.
        if (pool == null || pool.isEmpty()) return "...";
        List<String> fresh = new ArrayList<>();
        for (String s : pool) {
            if (s == null || s.isBlank()) continue;
            // Each candidate is polished and then keyed, so it is compared in the same form that
            // record stored.
            if (convo != null && convo.recentResp.contains(key(polish(s, rand)))) continue;
            fresh.add(s);
        }
        // If every line was said recently, the whole bank is used instead; e.g. a six-line bank
        // whose lines fill all six memory slots has nothing fresh, so any of them may repeat.
        List<String> use = fresh.isEmpty() ? pool : fresh;
        // The index comes from rand.m_188503_, given the size of the chosen list.
        return use.get(rand.m_188503_(use.size()));
    }

    /** Normalized form of a message for same-ness comparison against the memory:
     *  lowercase, trimmed, and any trailing punctuation or spaces removed. */
    private static String key(String s) {
        if (s == null) return "";
        // Locale.ROOT makes the lowercasing independent of the server's default locale.
        String k = s.toLowerCase(Locale.ROOT).trim();
        // Strips trailing '.', '?', '!' and spaces one at a time, so "It is coming?! " becomes "it
        // is coming"; "..." becomes empty, as does null.
        while (!k.isEmpty()) {
            char last = k.charAt(k.length() - 1);
            if (last == '.' || last == '?' || last == '!' || last == ' ') k = k.substring(0, k.length() - 1);
            else break;
        }
        return k;
    }

    // ============ POLISH (voice consistency + safety net) ============
    // Applied to EVERY reply: all lowercase, whitespace collapsed, words cut to
    // 15 chars, and hard-truncated at 50 chars so it never spills onto a second
    // chat line. Empty input becomes "...".
    private static String polish(String s, RandomSource rand) {
        // Null or blank input becomes "..." before any other step.
        if (s == null || s.isBlank()) s = "...";
        s = s.toLowerCase(Locale.ROOT).trim();
        // After trimming and collapsing, the split below normally yields no empty tokens; the
        // isEmpty check guards anything left.
        s = s.replaceAll("\\s+", " ");
        StringBuilder sb = new StringBuilder();
        for (String tk : s.split(" ")) {
            if (tk.isEmpty()) continue;
            // A token longer than 15 characters keeps only its first 15.
            if (tk.length() > 15) tk = tk.substring(0, 15);
            // The +1 counts the separating space, even for the first token; the first word that
            // would overflow is dropped along with every later word, e.g. "some of these books
            // were never written by anyone living" reaches 48 after "anyone", and "living" would
            // make 55, so the result ends at "anyone".
            if (sb.length() + tk.length() + 1 > 50) break;
            if (sb.length() > 0) sb.append(' ');
            sb.append(tk);
        }
        String out = sb.toString().trim();
        // Makes sure the caller never receives an empty string.
        if (out.isEmpty()) out = "...";
        return out;
    }
}
