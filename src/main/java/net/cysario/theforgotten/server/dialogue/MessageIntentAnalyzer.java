/*
 * Turns one chat message into two independent results: a MessageIntent holding the message's
 * tokens plus many yes/no flags (analyzeMessage), and an ordered list of ResponseCategory values
 * (detectCategories). Both draw their word lists from the shared ResponseConfiguration. They match
 * those lists in two ways: as whole-word or phrase patterns against the lowercased text, or as
 * exact lookups in a token set. Inside analyzeMessage the tokens must be stored on the intent
 * before the entity, question and emotion steps run, because those steps read intent.getTokens().
 * detectCategories builds its own token set through tokenizeMessage and does not depend on
 * analyzeMessage.
 */
package net.cysario.theforgotten.server.dialogue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Analyzes player messages to determine their intent and categorize them
 */
public class MessageIntentAnalyzer {
    
    /**
     * Every word set comes from this object through a getter called afresh on each analysis, so
     * nothing is cached in this class.
     */
    private final ResponseConfiguration config;
    
    /**
     * No null check is made; a null config only fails, with a NullPointerException, at the first
     * getter call during analysis.
     */
    public MessageIntentAnalyzer(ResponseConfiguration config) {
        this.config = config;
    }
    
    /**
     * Analyze message and extract intent using fast token processing
     */
    public MessageIntent analyzeMessage(String message) {
        // A null or empty message returns this fresh intent with no analysis done, so its flags
        // keep whatever defaults MessageIntent gives them.
        MessageIntent intent = new MessageIntent();
        
        if (message == null || message.isEmpty()) {
            return intent;
        }
        
        // Only this lowercased raw text, with punctuation kept, feeds the pattern and substring
        // checks below. Tokens come from the stripped copy, so "Who's there?!" becomes "who s
        // there" and gives the tokens who, s and there.
        String lowerMessage = message.toLowerCase();
        
        // Safe tokenization with normalization
        String safe = lowerMessage.replaceAll("[^a-z0-9\\s]", " ").replaceAll("\\s+", " ").trim();
        if (!safe.isEmpty()) {
            String[] parts = safe.split(" ");
            for (String t : parts) if (!t.isEmpty()) intent.addToken(t);
        }
        
        // Question detection happens early
        boolean hasQuestion = lowerMessage.contains("?") || 
                             lowerMessage.matches(".*\\b(what|who|where|why|how|when|which|can|could|would|should|is|are|do|does|did)\\b.*");
        
        // Core intent detection using word patterns for basics and exact tokens for others
        analyzeBasicIntents(intent, lowerMessage, hasQuestion);
        analyzeEntityMentions(intent, lowerMessage);
        // hasQuestion is true for any "?" or any listed word standing as a whole word, so "is it
        // cold" counts without a question mark, and so does "this is fine" because of "is".
        analyzeSpecificQuestions(intent, lowerMessage, hasQuestion);
        analyzeEmotionalState(intent, lowerMessage);
        
        return intent;
    }
    
    /**
     * Core message analysis that categorizes a message into ResponseCategories
     */
    public List<ResponseCategory> detectCategories(String message) {
        List<ResponseCategory> categories = new ArrayList<>();
        // There is no null guard here, unlike analyzeMessage, so message must be non-null. The
        // regex checks below run on the whole lowercased string as unanchored substring matches,
        // but for the greeting words, which must stand as whole words.
        String cleanMessage = message.toLowerCase().trim();
        
        // Detect message categories based on content using pattern matching
        if (containsAnyPattern(cleanMessage, config.getGreetingWords()) || 
            cleanMessage.matches(".*\\b(hello|hi|hey|greetings|sup|hey there|hiya)\\b.*")) {
            // containsAnyPattern already enforces word boundaries, and this regex adds a fixed
            // greeting list on top, so the greeting words need not be in the config.
            categories.add(ResponseCategory.GREETING);
        }
        
        // These checks are unanchored substring matches, so "whatever this" satisfies the second
        // pattern because "this" contains "is", and "renamed" satisfies the last because it
        // contains "name".
        if (containsAnyPattern(cleanMessage, config.getIdentityWords()) || 
            cleanMessage.matches(".*(who|what).*(?:are|is|am).*(you|this|that|entity|forgotten|someone|anybody|something).*") ||
            cleanMessage.matches(".*(what|who).*(?:are|is|am).*") ||
            cleanMessage.matches(".*(name|called|known).*")) {
            categories.add(ResponseCategory.IDENTITY);
        }
        
        // "i" is one of the alternatives, so any letter i after "where" is enough: "where did it
        // go" is tagged LOCATION.
        if (containsAnyPattern(cleanMessage, config.getLocationWords()) ||
            cleanMessage.matches(".*(where).*(?:am|i|is|are|this|that|here|there).*") ||
            cleanMessage.matches(".*(find|locate|position|spot|coordinates|direction).*")) {
            categories.add(ResponseCategory.LOCATION);
        }
        
        // cleanMessage keeps apostrophes, so "can't" matches here, while "cant" written without
        // one does not.
        if (containsAnyPattern(cleanMessage, config.getHelpWords()) ||
            cleanMessage.matches(".*(can't|cannot|unable to).*") ||
            cleanMessage.matches(".*(stuck|trapped|lost).*")) {
            categories.add(ResponseCategory.HELP);
        }
        
        if (containsAnyPattern(cleanMessage, config.getPurposeWords()) ||
            cleanMessage.matches(".*(what for|why for).*") ||
            cleanMessage.matches(".*(goal|objective|mission).*")) {
            categories.add(ResponseCategory.PURPOSE);
        }
        
        if (containsAnyPattern(cleanMessage, config.getAwarenessWords()) ||
            cleanMessage.matches(".*(you see|you hear|you know).*") ||
            cleanMessage.matches(".*(watching|following|tracking).*")) {
            categories.add(ResponseCategory.AWARENESS);
        }
        
        // Defiance is detected only from config words and these fixed phrases. A message can also
        // carry other categories, since every check runs and none excludes another.
        if (containsAnyPattern(cleanMessage, config.getDefianceWords()) ||
            cleanMessage.matches(".*(go away|leave me|stop it).*") ||
            cleanMessage.matches(".*(not scared|not afraid).*") ||
            cleanMessage.matches(".*(fight back|resist).*")) {
            categories.add(ResponseCategory.DEFIANCE);
        }
        
        // Keyword detection using exact token matching for modded content
        Set<String> words = tokenizeMessage(message);
        
        // Check for emotional content
        if (containsAny(words, config.getEmotionWords()) && !categories.contains(ResponseCategory.EMOTIONAL)) {
            // From here on, categories come from exact tokens, so a config entry containing a
            // space can never match one. Each guard keeps its category from appearing twice in the
            // list.
            categories.add(ResponseCategory.EMOTIONAL);
        }
        
        // Check for status inquiries
        if (containsAny(words, config.getStatusWords()) && !categories.contains(ResponseCategory.STATUS)) {
            categories.add(ResponseCategory.STATUS);
        }
        
        // Check for directional questions
        if (containsAny(words, config.getDirectionWords()) && !categories.contains(ResponseCategory.DIRECTION)) {
            categories.add(ResponseCategory.DIRECTION);
        }
        
        // Check for modded content mentions using exact token matching
        if (containsAny(words, config.getModWords()) && !categories.contains(ResponseCategory.MOD_RELATED)) {
            // MOD_RELATED can be reached through three word lists: mod, appearance and entity
            // words. A message hitting all three still yields a single MOD_RELATED entry.
            categories.add(ResponseCategory.MOD_RELATED);
        }
        
        // Check for appearance-related queries
        if (containsAny(words, config.getAppearanceWords()) && !categories.contains(ResponseCategory.MOD_RELATED)) {
            categories.add(ResponseCategory.MOD_RELATED);
        }
        
        // Check for entity-related mentions
        if (containsAny(words, config.getEntityWords()) && !categories.contains(ResponseCategory.MOD_RELATED)) {
            categories.add(ResponseCategory.MOD_RELATED);
        }
        
        // Check for specific modded features
        checkModSpecificFeatures(categories, words);
        
        // Default fallback - always make sure we have at least one category
        if (categories.isEmpty()) {
            // GENERIC is added only when every earlier check failed, so it never appears alongside
            // another category.
            categories.add(ResponseCategory.GENERIC);
        }
        
        // List order follows check order: pattern-based core categories first, then token-based
        // ones, then the mod-specific ones added by checkModSpecificFeatures.
        return categories;
    }
    
    /**
     * Tokenize message for exact token matching for modded content detection
     */
    public Set<String> tokenizeMessage(String message) {
        // Uses the same normalization as analyzeMessage, so both paths see identical tokens for
        // the same message. Duplicates collapse, so "Hi hi" yields the single token hi.
        Set<String> words = new HashSet<>();
        
        if (message == null || message.isEmpty()) {
            return words;
        }
        
        // Lowercase and basic tokenization
        String lower = message.toLowerCase();
        
        // Replace non-alphanumeric characters with spaces to split words
        String safe = lower.replaceAll("[^a-z0-9\\s]", " ").replaceAll("\\s+", " ").trim();
        
        // If string is empty after processing, return empty set
        if (safe.isEmpty()) {
            return words;
        }
        
        // Add words to the set
        String[] parts = safe.split(" ");
        // Whitespace has been collapsed and trimmed, so split yields no empty strings; the check
        // only guards against them.
        for (String t : parts) {
            if (!t.isEmpty()) words.add(t);
        }
        
        return words;
    }
    
    /**
     * Analyze basic intents using configured word patterns for common message types
     */
    private void analyzeBasicIntents(MessageIntent intent, String lowerMessage, boolean hasQuestion) {
        // Every flag here runs containsAnyPattern on the raw lowercased text, so config entries
        // with spaces or apostrophes can match, which the token lookups used elsewhere cannot do.
        intent.setGreeting(containsAnyPattern(lowerMessage, config.getGreetingWords()));
        intent.setIdentity(containsAnyPattern(lowerMessage, config.getIdentityWords()));
        // Location adds two fixed phrases to the config list. These are plain substring checks,
        // with no word boundaries applied.
        intent.setLocation(containsAnyPattern(lowerMessage, config.getLocationWords()) || 
                          lowerMessage.contains("where am i") || lowerMessage.contains("where is this"));
        intent.setHelp(containsAnyPattern(lowerMessage, config.getHelpWords()));
        // Escape relies only on these two fixed phrases; it has no config list.
        intent.setEscape(lowerMessage.contains("get out") || lowerMessage.contains("let me out"));
        intent.setPurpose(containsAnyPattern(lowerMessage, config.getPurposeWords()));
        intent.setAwareness(containsAnyPattern(lowerMessage, config.getAwarenessWords()));
        intent.setDefiance(containsAnyPattern(lowerMessage, config.getDefianceWords()));
        intent.setThanks(containsAnyPattern(lowerMessage, config.getThanksWords()));
    }
    
    /**
     * Analyze entity mentions using exact token matching for modded content
     */
    private void analyzeEntityMentions(MessageIntent intent, String lowerMessage) {
        // These lookups read the tokens that analyzeMessage stored earlier; on an intent without
        // tokens, every flag here comes out false. Matching is exact, so "hunters" does not match
        // the entry "hunter".
        Set<String> tokens = intent.getTokens();
        
        intent.setMentionsHunter(containsAny(tokens, config.getHunterWords()));
        intent.setMentionsObserver(containsAny(tokens, config.getObserverWords()));
        intent.setMentionsLibrary(containsAny(tokens, config.getLibraryWords()));
        intent.setMentionsMineshaft(containsAny(tokens, config.getMineshaftWords()));
        intent.setMentionsLure(containsAny(tokens, config.getLureWords()));
        intent.setMentionsButton(containsAny(tokens, config.getButtonWords()));
        intent.setMentionsPage(containsAny(tokens, config.getPageWords()));
        // Exit and door are checked against fixed single tokens rather than config lists.
        intent.setMentionsExit(tokens.contains("exit"));
        intent.setMentionsDoor(tokens.contains("door"));
        intent.setMentionsSign(containsAny(tokens, config.getSignWords()));
    }
    
    /**
     * Analyze specific questions using exact token matching + question detection
     */
    private void analyzeSpecificQuestions(MessageIntent intent, String lowerMessage, boolean hasQuestion) {
        // Most ask flags need hasQuestion as well as a word match. For example, a time word in "it
        // is late" counts because "is" sets hasQuestion, but the same word in "late again" does
        // not. The how check is a bare substring test, so any question text containing "show" also
        // sets askHow.
        Set<String> tokens = intent.getTokens();
        
        // Time-related questions
        intent.setAskTime(containsAny(tokens, config.getTimeWords()) && hasQuestion);
        
        // Name-related questions  
        intent.setAskName(containsAny(tokens, config.getNameWords()) && hasQuestion);
        
        // Reality questions
        intent.setAskReal(containsAny(tokens, config.getRealWords()) && hasQuestion);
        
        // Action questions
        intent.setAskWhatDo(hasQuestion && (containsAny(tokens, config.getActionWords()) || lowerMessage.contains("what do i do")));
        
        // How questions
        intent.setAskHow(hasQuestion && lowerMessage.contains("how"));
        
        // Where questions
        intent.setAskWhere(hasQuestion && (containsAny(tokens, config.getLocationWords()) || 
                         containsAny(tokens, config.getHereWords())));
        
        // Friendship questions
        intent.setAskFriend(lowerMessage.contains("my friend") || lowerMessage.contains("are we friends") ||
                           lowerMessage.contains("we friends") || (hasQuestion && containsAny(tokens, config.getFriendWords())));
        
        // Retrospective questions
        intent.setAskWasYou(hasQuestion && containsAny(tokens, config.getDidWords()) && 
                           containsAny(tokens, config.getYouWords()) &&
                           (containsAny(tokens, config.getThatWords()) || 
                            lowerMessage.contains("that you") || lowerMessage.contains("was that you")));
        
        // Skin return questions
        intent.setAskSkin((lowerMessage.contains("skin") || lowerMessage.contains("face") ||
                         lowerMessage.contains("look") || lowerMessage.contains("appearance")) &&
                         (lowerMessage.contains("my") || lowerMessage.contains("get back") || lowerMessage.contains("return")));
        
        // Modded content related questions
        intent.setAskModRelated(containsAny(tokens, config.getModWords()) || 
                               containsAny(tokens, config.getEntityWords()));
        
        // Fears & Desires
        intent.setAskDie(tokens.contains("die") || lowerMessage.contains("kill me") ||
                        lowerMessage.contains("going to kill") || lowerMessage.contains("am i going to die") ||
                        lowerMessage.contains("will i die"));
        
        // "beat this" and "beat you" set askWin on their own, while "ending" needs hasQuestion as
        // well.
        intent.setAskWin(lowerMessage.contains("how do i win") || lowerMessage.contains("how to win") ||
                        lowerMessage.contains("beat this") || lowerMessage.contains("beat you") ||
                        (hasQuestion && lowerMessage.contains("ending")) || lowerMessage.contains("how do i finish"));
        
        // Pure phrase checks with no hasQuestion requirement, so statements containing these
        // phrases count too.
        intent.setAskAlone(lowerMessage.contains("are you alone") || lowerMessage.contains("more like you") ||
                          lowerMessage.contains("others like you") || lowerMessage.contains("are there more") ||
                          lowerMessage.contains("are there others"));
        
        // Origins & Being
        intent.setAskHuman(lowerMessage.contains("are you human") || lowerMessage.contains("are you a person") ||
                          lowerMessage.contains("are you a player") || lowerMessage.contains("were you human") ||
                          lowerMessage.contains("used to be human"));
        
        // "feel pain" already covers "do you feel pain", and "does it hurt" covers "does it hurt
        // you". Those longer phrases never change the result.
        intent.setAskPain(lowerMessage.contains("does it hurt") || lowerMessage.contains("do you feel pain") ||
                         lowerMessage.contains("feel pain") || lowerMessage.contains("are you hurt") ||
                         lowerMessage.contains("does it hurt you"));
        
        // Sleep questions need one of these exact phrases with "you"; "do you ever sleep" matches
        // none of them.
        intent.setAskSleep(lowerMessage.contains("do you sleep") || lowerMessage.contains("you ever sleep") ||
                          lowerMessage.contains("you ever rest") || lowerMessage.contains("do you rest"));
        
        // Player-Side Goodbyes
        intent.setAskGoodbye(lowerMessage.contains("bye") || lowerMessage.contains("goodbye") ||
                            lowerMessage.contains("see you") || lowerMessage.contains("farewell") ||
                            lowerMessage.contains("gotta go") || lowerMessage.contains("got to go"));
        
        // Entity-Specific Questions
        intent.setAskEntityFeelings(lowerMessage.contains("how do you feel") || lowerMessage.contains("how are you") ||
                                   lowerMessage.contains("are you okay") || lowerMessage.contains("are you ok") ||
                                   lowerMessage.contains("are you sad") || lowerMessage.contains("are you lonely"));
        
        // "when did you" also matches "when did you get here", so askAge is set by any question
        // phrased that way.
        intent.setAskAge(lowerMessage.contains("how old") || lowerMessage.contains("how long have you") ||
                        lowerMessage.contains("how long has this") || lowerMessage.contains("when did you") ||
                        lowerMessage.contains("when did this start"));
        
        // Mercy Begging
        intent.setAskMercy(lowerMessage.contains("please don't") || lowerMessage.contains("please dont") ||
                          lowerMessage.contains("spare me") || lowerMessage.contains("let me go") ||
                          lowerMessage.contains("have mercy") || lowerMessage.contains("please stop"));
    }
    
    /**
     * Analyze emotional state from message
     */
    private void analyzeEmotionalState(MessageIntent intent, String lowerMessage) {
        // Uses the same lists as the EMOTIONAL, STATUS and DIRECTION checks in detectCategories.
        // Since both token sets are built the same way, these flags agree with those categories
        // for the same message.
        Set<String> tokens = intent.getTokens();
        
        intent.setEmotional(containsAny(tokens, config.getEmotionWords()));
        intent.setStatus(containsAny(tokens, config.getStatusWords()));
        intent.setDirection(containsAny(tokens, config.getDirectionWords()));
    }
    
    /**
     * Check for specific modded features using exact token matching
     */
    private void checkModSpecificFeatures(List<ResponseCategory> categories, Set<String> words) {
        // Check for compass-related mentions
        if (containsAny(words, config.getCompassWords()) && !categories.contains(ResponseCategory.COMPASS)) {
            // These run after the MOD_RELATED checks and add independently of them, so one message
            // can gain several categories. For example, a word from the hunter list and one from
            // the library list give HUNTER, then LIBRARY.
            categories.add(ResponseCategory.COMPASS);
        }
        
        // Check for hunter-related mentions
        if (containsAny(words, config.getHunterWords()) && !categories.contains(ResponseCategory.HUNTER)) {
            categories.add(ResponseCategory.HUNTER);
        }
        
        // Check for observer-related mentions
        if (containsAny(words, config.getObserverWords()) && !categories.contains(ResponseCategory.OBSERVER)) {
            categories.add(ResponseCategory.OBSERVER);
        }
        
        // Check for tormentor-related mentions
        if (containsAny(words, config.getTormentorWords()) && !categories.contains(ResponseCategory.TORMENTOR)) {
            categories.add(ResponseCategory.TORMENTOR);
        }
        
        // Check for lure-related mentions
        if (containsAny(words, config.getLureWords()) && !categories.contains(ResponseCategory.LURE)) {
            categories.add(ResponseCategory.LURE);
        }
        
        // Check for library-related mentions
        if (containsAny(words, config.getLibraryWords()) && !categories.contains(ResponseCategory.LIBRARY)) {
            categories.add(ResponseCategory.LIBRARY);
        }
        
        // Check for mineshaft-related mentions
        if (containsAny(words, config.getMineshaftWords()) && !categories.contains(ResponseCategory.MINESHAFT)) {
            categories.add(ResponseCategory.MINESHAFT);
        }
        
        // Check for atmosphere-related categories
        if (containsAny(words, config.getGlitchWords()) && !categories.contains(ResponseCategory.GLITCH)) {
            categories.add(ResponseCategory.GLITCH);
        }
        
        if (containsAny(words, config.getTensionWords()) && !categories.contains(ResponseCategory.TENSION)) {
            categories.add(ResponseCategory.TENSION);
        }
        
        if (containsAny(words, config.getMicroWords()) && !categories.contains(ResponseCategory.MICRO)) {
            categories.add(ResponseCategory.MICRO);
        }
    }
    
    /**
     * Static collections utility for word matching
     */
    private static boolean containsAny(Set<String> haystack, Set<String> needles) {
        // Walks the needles and tests each one against the hashed haystack. An empty needle set
        // returns false; a null set of either kind throws.
        for (String n : needles) {
            if (haystack.contains(n)) return true;
        }
        return false;
    }
    
    /**
     * Check if message contains any of the specified patterns
     */
    private static boolean containsAnyPattern(String lowerMessage, Set<String> patterns) {
        // Only the message is lowercased, never the patterns, so a config entry with uppercase
        // letters can never match.
        String text = lowerMessage.toLowerCase();
        for (String p : patterns) {
            // Multi-word phrases use plain substring matching, single words need word boundaries
            if (p.indexOf(' ') >= 0) { if (text.contains(p)) return true; }
            else {
                // Quoting makes regex symbols in the entry literal. The \b boundaries use word
                // characters, so "hi" matches in "hi!" but not in "this". A new Pattern is
                // compiled for each single-word entry on every call, while phrases skip boundaries
                // and can match inside longer words at their ends.
                Pattern wb = Pattern.compile("\\b" + Pattern.quote(p) + "\\b");
                if (wb.matcher(text).find()) return true;
            }
        }
        return false;
    }
}
