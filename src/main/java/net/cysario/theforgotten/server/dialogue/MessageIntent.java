/*
 * Holds what the analysis of one player message produced: a set of word tokens and independent
 * boolean flags in four groups (basic intents, mentions of entities and places, specific
 * questions, emotional state). A producer fills it through addToken and the setters, and a
 * consumer reads it back through getTokens and the is-getters. Nothing here derives one flag from
 * another or from the tokens. Each flag is simply whatever its last setter call left, and several
 * can be true at once.
 */
package net.cysario.theforgotten.server.dialogue;

import java.util.HashSet;
import java.util.Set;

/**
 * What MessageIntentAnalyzer found in one player message: its tokens and one flag per intent.
 * Every flag starts false and is set by the analyzer; ResponseGenerator reads them.
 */
public class MessageIntent {

    /**
     * Lowercase words of the message, without punctuation. A set, so repeated words count once.
     */
    private final Set<String> tokens = new HashSet<>();

    // Basic intents
    private boolean greeting, identity, location, help, escape,
            purpose, awareness, defiance, thanks;

    // Entity and place mentions
    private boolean mentionsHunter, mentionsObserver, mentionsLibrary, mentionsMineshaft, mentionsLure,
            mentionsButton, mentionsPage, mentionsExit, mentionsDoor, mentionsSign;

    // Specific questions
    private boolean askTime, askName, askReal, askWhatDo, askHow,
            askWhere, askFriend, askWasYou, askSkin, askModRelated,
            askDie, askWin, askAlone, askHuman, askPain,
            askSleep, askGoodbye, askEntityFeelings, askAge, askMercy;

    // Emotional state
    private boolean emotional, status, direction;

    /**
     * The field initialisers do all the setup. The token set starts empty and Java defaults every
     * flag to false, so an instance that was never filled in matches no intent at all.
     */
    public MessageIntent() {
    }

    /**
     * Adding a word that is already present changes nothing. Tokens are stored exactly as given,
     * so any lowercasing or punctuation stripping must happen before this call; otherwise "Hello"
     * and "hello" would become two separate tokens.
     */
    public void addToken(String token) {
        tokens.add(token);
    }

    /**
     * The live set, not a copy.
     */
    public Set<String> getTokens() {
        // Because the caller gets the set itself, adding to or removing from it changes this
        // message's tokens for every later reader. Callers that only inspect should leave it
        // untouched.
        return tokens;
    }

    // ---------- Basic intents ----------
    public boolean isGreeting() { return greeting; }
    /**
     * Setters overwrite rather than combine, so a later call with false clears an earlier true. An
     * analyser that checks several cues for one intent must merge them before making a single
     * call.
     */
    public void setGreeting(boolean v) { this.greeting = v; }
    public boolean isIdentity() { return identity; }
    public void setIdentity(boolean v) { this.identity = v; }
    public boolean isLocation() { return location; }
    public void setLocation(boolean v) { this.location = v; }
    public boolean isHelp() { return help; }
    public void setHelp(boolean v) { this.help = v; }
    public boolean isEscape() { return escape; }
    public void setEscape(boolean v) { this.escape = v; }
    public boolean isPurpose() { return purpose; }
    public void setPurpose(boolean v) { this.purpose = v; }
    public boolean isAwareness() { return awareness; }
    public void setAwareness(boolean v) { this.awareness = v; }
    public boolean isDefiance() { return defiance; }
    public void setDefiance(boolean v) { this.defiance = v; }
    public boolean isThanks() { return thanks; }
    public void setThanks(boolean v) { this.thanks = v; }

    // ---------- Entity and place mentions ----------
    public boolean isMentionsHunter() { return mentionsHunter; }
    /**
     * Mention flags are independent of the basic intents above. A message that names an entity can
     * also be a greeting or a plea for help, and this class does not rank one flag over another.
     */
    public void setMentionsHunter(boolean v) { this.mentionsHunter = v; }
    public boolean isMentionsObserver() { return mentionsObserver; }
    public void setMentionsObserver(boolean v) { this.mentionsObserver = v; }
    public boolean isMentionsLibrary() { return mentionsLibrary; }
    public void setMentionsLibrary(boolean v) { this.mentionsLibrary = v; }
    public boolean isMentionsMineshaft() { return mentionsMineshaft; }
    public void setMentionsMineshaft(boolean v) { this.mentionsMineshaft = v; }
    public boolean isMentionsLure() { return mentionsLure; }
    public void setMentionsLure(boolean v) { this.mentionsLure = v; }
    public void setMentionsButton(boolean v) { this.mentionsButton = v; }
    public void setMentionsPage(boolean v) { this.mentionsPage = v; }
    public void setMentionsExit(boolean v) { this.mentionsExit = v; }
    public void setMentionsDoor(boolean v) { this.mentionsDoor = v; }
    public boolean isMentionsSign() { return mentionsSign; }
    public void setMentionsSign(boolean v) { this.mentionsSign = v; }

    // ---------- Specific questions ----------
    public boolean isAskTime() { return askTime; }
    /**
     * The question flags do not exclude one another. A message can set several of them, and any
     * choice among them is left to whoever reads this object.
     */
    public void setAskTime(boolean v) { this.askTime = v; }
    public boolean isAskName() { return askName; }
    public void setAskName(boolean v) { this.askName = v; }
    public boolean isAskReal() { return askReal; }
    public void setAskReal(boolean v) { this.askReal = v; }
    public boolean isAskWhatDo() { return askWhatDo; }
    public void setAskWhatDo(boolean v) { this.askWhatDo = v; }
    public boolean isAskHow() { return askHow; }
    public void setAskHow(boolean v) { this.askHow = v; }
    public boolean isAskWhere() { return askWhere; }
    public void setAskWhere(boolean v) { this.askWhere = v; }
    public boolean isAskFriend() { return askFriend; }
    public void setAskFriend(boolean v) { this.askFriend = v; }
    public boolean isAskWasYou() { return askWasYou; }
    public void setAskWasYou(boolean v) { this.askWasYou = v; }
    public boolean isAskSkin() { return askSkin; }
    public void setAskSkin(boolean v) { this.askSkin = v; }
    public boolean isAskModRelated() { return askModRelated; }
    public void setAskModRelated(boolean v) { this.askModRelated = v; }
    public boolean isAskDie() { return askDie; }
    public void setAskDie(boolean v) { this.askDie = v; }
    public boolean isAskWin() { return askWin; }
    public void setAskWin(boolean v) { this.askWin = v; }
    public boolean isAskAlone() { return askAlone; }
    public void setAskAlone(boolean v) { this.askAlone = v; }
    public boolean isAskHuman() { return askHuman; }
    public void setAskHuman(boolean v) { this.askHuman = v; }
    public boolean isAskPain() { return askPain; }
    public void setAskPain(boolean v) { this.askPain = v; }
    public boolean isAskSleep() { return askSleep; }
    public void setAskSleep(boolean v) { this.askSleep = v; }
    public boolean isAskGoodbye() { return askGoodbye; }
    public void setAskGoodbye(boolean v) { this.askGoodbye = v; }
    public boolean isAskEntityFeelings() { return askEntityFeelings; }
    public void setAskEntityFeelings(boolean v) { this.askEntityFeelings = v; }
    public boolean isAskAge() { return askAge; }
    public void setAskAge(boolean v) { this.askAge = v; }
    public boolean isAskMercy() { return askMercy; }
    public void setAskMercy(boolean v) { this.askMercy = v; }

    // ---------- Emotional state ----------
    public boolean isEmotional() { return emotional; }
    /**
     * These three flags are plain stored values like the rest and have no link to the token set.
     */
    public void setEmotional(boolean v) { this.emotional = v; }
    public boolean isStatus() { return status; }
    public void setStatus(boolean v) { this.status = v; }
    public boolean isDirection() { return direction; }
    public void setDirection(boolean v) { this.direction = v; }
}
