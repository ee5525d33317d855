/*
 * Builds, once per instance, the fixed text data a dialogue responder draws on: a map from each
 * ResponseCategory to a short array of reply lines, and thirty-seven sets of lowercase trigger
 * words that callers can test input words against. The constructor and the field initializers each
 * call one private initialize method per collection. The getters then hand out those same objects
 * with no further work. Nothing here reads input or picks a reply, so the matching logic, and
 * which word set leads to which category, stays with the caller.
 */
package net.cysario.theforgotten.server.dialogue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Configuration class containing all response data and word collections.
 */
public class ResponseConfiguration {
    
    /**
     * Filled once in the constructor as a HashMap. The getter returns this same map and the same
     * String arrays, so any entry or array element a caller changes is seen by every later reader
     * of this instance. Every array put here is non-empty, so picking a random index by array
     * length always yields a reply for a category that is present.
     */
    private final Map<ResponseCategory, String[]> categorizedResponses;
    /**
     * Each word set comes from Set.of, so it cannot be modified and its contains check is exact
     * and case-sensitive. Input must already be lowercased and stripped of punctuation to match.
     * Calling contains with null throws NullPointerException rather than returning false. A word
     * may sit in several sets, so a caller that tests sets in turn decides by its own order which
     * one wins.
     */
    private final Set<String> greetingWords, identityWords, locationWords, helpWords, purposeWords;
    private final Set<String> awarenessWords, defianceWords, thanksWords, emotionWords, questionWords;
    private final Set<String> directionWords, statusWords, actionWords;
    private final Set<String> realWords, nameWords, hereWords;
    private final Set<String> friendWords, youWords, didWords, thatWords;
    private final Set<String> tormentorWords, glitchWords, tensionWords, microWords;
    
    /**
     * Creates a new response configuration with all default data.
     */
    public ResponseConfiguration() {
        // Only the fields assigned in this body are set here. The entity and feature sets declared
        // after the getters are filled by their field initializers, which run before this body
        // starts. Those initializers may call any initialize method that, like all of the ones
        // below, reads no field; one that read a field assigned here would see null.
        this.categorizedResponses = initializeCategorizedResponses();
        this.greetingWords = initializeGreetingWords();
        this.identityWords = initializeIdentityWords();
        this.locationWords = initializeLocationWords();
        this.helpWords = initializeHelpWords();
        this.purposeWords = initializePurposeWords();
        this.awarenessWords = initializeAwarenessWords();
        this.defianceWords = initializeDefianceWords();
        this.thanksWords = initializeThanksWords();
        this.emotionWords = initializeEmotionWords();
        this.questionWords = initializeQuestionWords();
        this.directionWords = initializeDirectionWords();
        this.statusWords = initializeStatusWords();
        this.actionWords = initializeActionWords();
        this.realWords = initializeRealWords();
        this.nameWords = initializeNameWords();
        this.hereWords = initializeHereWords();
        this.friendWords = initializeFriendWords();
        this.youWords = initializeYouWords();
        this.didWords = initializeDidWords();
        this.thatWords = initializeThatWords();
        this.tormentorWords = initializeTormentorWords();
        this.glitchWords = initializeGlitchWords();
        this.tensionWords = initializeTensionWords();
        this.microWords = initializeMicroWords();
    }
    
    // Getters for all data
    public Map<ResponseCategory, String[]> getCategorizedResponses() { return categorizedResponses; }
    public Set<String> getGreetingWords() { return greetingWords; }
    public Set<String> getIdentityWords() { return identityWords; }
    public Set<String> getLocationWords() { return locationWords; }
    public Set<String> getHelpWords() { return helpWords; }
    public Set<String> getPurposeWords() { return purposeWords; }
    public Set<String> getAwarenessWords() { return awarenessWords; }
    public Set<String> getDefianceWords() { return defianceWords; }
    public Set<String> getThanksWords() { return thanksWords; }
    public Set<String> getEmotionWords() { return emotionWords; }
    public Set<String> getQuestionWords() { return questionWords; }
    public Set<String> getDirectionWords() { return directionWords; }
    public Set<String> getStatusWords() { return statusWords; }
    // Entity and feature word sets
    private final Set<String> appearanceWords = initializeAppearanceWords(),
                            entityWords = initializeEntityWords(),
                            modWords = initializeModWords(),
                            compassWords = initializeCompassWords(),
                            hunterWords = initializeHunterWords(),
                            observerWords = initializeObserverWords(),
                            libraryWords = initializeLibraryWords(),
                            mineshaftWords = initializeMineshaftWords(),
                            lureWords = initializeLureWords(),
                            buttonWords = initializeButtonWords(),
                            pageWords = initializePageWords(),
                            signWords = initializeSignWords(),
                            timeWords = initializeTimeWords();
    
    public Set<String> getAppearanceWords() { return appearanceWords; }
    public Set<String> getEntityWords() { return entityWords; }
    public Set<String> getModWords() { return modWords; }
    public Set<String> getCompassWords() { return compassWords; }
    public Set<String> getHunterWords() { return hunterWords; }
    public Set<String> getObserverWords() { return observerWords; }
    public Set<String> getLibraryWords() { return libraryWords; }
    public Set<String> getMineshaftWords() { return mineshaftWords; }
    public Set<String> getLureWords() { return lureWords; }
    public Set<String> getButtonWords() { return buttonWords; }
    public Set<String> getPageWords() { return pageWords; }
    public Set<String> getSignWords() { return signWords; }
    public Set<String> getTimeWords() { return timeWords; }
    public Set<String> getActionWords() { return actionWords; }
    public Set<String> getRealWords() { return realWords; }
    public Set<String> getNameWords() { return nameWords; }
    public Set<String> getHereWords() { return hereWords; }
    public Set<String> getFriendWords() { return friendWords; }
    public Set<String> getYouWords() { return youWords; }
    public Set<String> getDidWords() { return didWords; }
    public Set<String> getThatWords() { return thatWords; }
    public Set<String> getTormentorWords() { return tormentorWords; }
    public Set<String> getGlitchWords() { return glitchWords; }
    public Set<String> getTensionWords() { return tensionWords; }
    public Set<String> getMicroWords() { return microWords; }
    
    // Initialization methods
    private Map<ResponseCategory, String[]> initializeCategorizedResponses() {
        // Twenty-two categories are filled below. Any ResponseCategory constant without a put gets
        // null from get, so a new category needs an entry here or a null check at the caller. Each
        // put uses a different key; a repeated key would silently replace the earlier array.
        Map<ResponseCategory, String[]> responses = new HashMap<>();
        
        responses.put(ResponseCategory.GREETING, new String[]{
            "You called", "Listening", "You should not have spoken", 
            "Still here", "Been waiting"
        });
        
        responses.put(ResponseCategory.IDENTITY, new String[]{
            "The watcher", "Part of this place now", "You know", 
            "Does naming help", "What walks behind"
        });
        
        // LOCATION is the only array with eight lines; every other array has five. Code choosing a
        // reply must use the array's own length, because a fixed bound of five would never reach
        // "In the corners" or the two lines after it.
        responses.put(ResponseCategory.LOCATION, new String[]{
            "Close", "Between the walls", "Check the shadows", 
            "Where light ends", "Following", "Just behind you", 
            "In the corners", "Where you aren't looking"
        });
        
        responses.put(ResponseCategory.HELP, new String[]{
            "No escape", "Cannot undo", "Alone in this", 
            "Screaming changes nothing", "Too deep"
        });
        
        responses.put(ResponseCategory.PURPOSE, new String[]{
            "You came willingly", "Patterns repeat", "See for yourself", 
            "The forgetting demands", "You opened the door"
        });
        
        responses.put(ResponseCategory.AWARENESS, new String[]{
            "Always watching", "See you clearly", "Track your steps", 
            "Every breath counted", "Never left"
        });
        
        responses.put(ResponseCategory.DEFIANCE, new String[]{
            "Try", "Nowhere left", "Follow you anywhere", 
            "Pointless", "Denial changes nothing"
        });
        
        responses.put(ResponseCategory.GENERIC, new String[]{
            "Soon", "Understanding comes", "Patience", 
            "Listen closer", "Feel it"
        });
        
        responses.put(ResponseCategory.EMOTIONAL, new String[]{
            "Fear is appropriate", "Your feelings matter little", "Emotion is a luxury",
            "Stay calm if you can", "Panic changes nothing"
        });
        
        responses.put(ResponseCategory.STATUS, new String[]{
            "Progress continues", "Almost there", "Much remains",
            "Time will tell", "Keep moving"
        });
        
        responses.put(ResponseCategory.DIRECTION, new String[]{
            "Wrong way", "Turn back", "Continue forward",
            "Not that way", "Trust your instincts"
        });
        
        // Mod-specific responses
        responses.put(ResponseCategory.MOD_RELATED, new String[]{
            "This is real", "Don't think about the game", "What you see is what you get",
            "No escape from this reality", "The rules don't matter here"
        });
        
        responses.put(ResponseCategory.COMPASS, new String[]{
            "The compass points to what's hidden", "Follow the needle, it knows",
            "It pulls toward the unseen", "The compass never lies", "Let it guide you"
        });
        
        responses.put(ResponseCategory.HUNTER, new String[]{
            "The hunter smells fear", "Run from the hunter", "It enjoys the chase",
            "The hunter never stops", "You can't hide forever"
        });
        
        responses.put(ResponseCategory.OBSERVER, new String[]{
            "The observer watches everything", "Don't let it see you see it", "Its gaze burns",
            "The observer learns from you", "It's always watching"
        });
        
        responses.put(ResponseCategory.TORMENTOR, new String[]{
            "The tormentor feeds on suffering", "Pain is its language", "It wants you to break",
            "The tormentor is patient", "Your agony sustains it"
        });
        
        responses.put(ResponseCategory.LURE, new String[]{
            "The corridors never end", "Cobblestone stretches forever", "These halls call you deeper",
            "Endless halls, endless fate", "You're here forever now"
        });
        
        responses.put(ResponseCategory.LIBRARY, new String[]{
            "The books whisper secrets", "Pages turn by themselves", "Silence fills these halls",
            "Knowledge comes at a price", "Read between the lines"
        });
        
        responses.put(ResponseCategory.MINESHAFT, new String[]{
            "The deep goes deeper", "Darkness claims all", "Dig your own grave",
            "The earth remembers", "You're mining your end"
        });
        
        responses.put(ResponseCategory.GLITCH, new String[]{
            "Reality is breaking", "The world fractures", "Errors in the code",
            "Nothing works right", "Can you feel the corruption?"
        });
        
        // "Stay calm if you can" also appears under EMOTIONAL. The two arrays are separate
        // objects, so editing the phrase in one leaves the other unchanged.
        responses.put(ResponseCategory.TENSION, new String[]{
            "Your fear feeds it", "Stress makes it stronger", "Anxiety attracts them",
            "Stay calm if you can", "Your tension is a beacon"
        });
        
        responses.put(ResponseCategory.MICRO, new String[]{
            "Small things matter", "Anomalies appear", "The world shifts slightly",
            "Something is wrong", "Notice the details"
        });
        
        return responses;
    }
    
    private Set<String> initializeGreetingWords() {
        // Set.of throws IllegalArgumentException for a duplicate element, so adding a word already
        // in this same set makes the whole constructor fail. Repeats across different sets are
        // allowed. "hey there" is the only entry in any set that contains a space. It can match
        // only if the caller tests whole phrases, since splitting input on spaces would give "hey"
        // and "there" separately.
        return Set.of("hello", "hi", "hey", "greetings", "yo", "sup", "hey there", "hiya");
    }
    
    private Set<String> initializeIdentityWords() {
        // Shares "what" and "who" with the question set, "you" with the you set, "this" with the
        // here and that sets, and "thing" with the entity set. A plain question such as "who are
        // you" therefore hits this set, the question set and the you set at once.
        return Set.of("who", "what", "name", "you", "this", "thing", "entity", 
                     "forgotten", "someone", "anybody", "something");
    }
    
    private Set<String> initializeLocationWords() {
        // "here" also belongs to the here set, "direction" to the compass set, and "way" to the
        // help set. Input like "which way" counts as location, help and question all together.
        return Set.of("where", "location", "place", "here", "there", "area", 
                     "position", "spot", "coordinates", "direction", "way");
    }
    
    private Set<String> initializeHelpWords() {
        // "help" is in this set, the action set and the friend set. A single word "help" hits all
        // three, and "leave" also hits the defiance set.
        return Set.of("help", "save", "escape", "leave", "free", "please", "exit", 
                     "way", "door", "out", "stuck", "trapped", "rescue");
    }
    
    private Set<String> initializePurposeWords() {
        // Shares "doing" with the action set and "want" with no other set. A question like "why"
        // hits both this set and the question set.
        return Set.of("why", "reason", "purpose", "want", "made", "doing", 
                     "happen", "cause", "goal", "meaning", "point");
    }
    
    private Set<String> initializeAwarenessWords() {
        return Set.of("see", "watch", "watching", "hear", "listening", "know", 
                     "aware", "notice", "feel", "sense", "perceive");
    }
    
    private Set<String> initializeDefianceWords() {
        // "wont" is stored without an apostrophe, so "won't" only matches if the caller strips
        // apostrophes first. "fear" also belongs to the tension set, and "scared" and "afraid" to
        // the emotion set. A frightened message can therefore look both defiant and emotional.
        return Set.of("no", "stop", "go", "away", "leave", "fear", "scared", 
                     "afraid", "wont", "refuse", "fight", "resist");
    }
    
    private Set<String> initializeThanksWords() {
        // Holds only gratitude words; "thank" and "thanks" are both listed because lookup is exact
        // and does no stemming.
        return Set.of("thanks", "thank", "thx", "grateful", "appreciate");
    }
    
    private Set<String> initializeEmotionWords() {
        return Set.of("scared", "afraid", "frightened", "terrified", "worried", 
                     "confused", "lost", "alone", "lonely", "desperate");
    }
    
    private Set<String> initializeQuestionWords() {
        // Includes helper verbs like "is", "do" and "can", so almost any English question contains
        // at least one of these words. Overlaps: "did" with the did set, "do" with the action set,
        // "when" with the time set, and "how" with the status set.
        return Set.of("what", "who", "where", "when", "why", "how", "which", 
                     "can", "could", "would", "should", "is", "are", "do", "does", "did");
    }
    
    private Set<String> initializeDirectionWords() {
        return Set.of("forward", "backward", "left", "right", "up", "down", 
                     "north", "south", "east", "west");
    }
    
    private Set<String> initializeStatusWords() {
        // Besides state nouns, this set holds everyday words such as "how", "well" and "good". A
        // question like "how are you" hits it as well as the question and you sets.
        return Set.of("status", "progress", "condition", "state", "situation", 
                     "how", "well", "bad", "good", "okay");
    }
    
    private Set<String> initializeAppearanceWords() {
        return Set.of("skin", "face", "look", "appearance", "body", "form", "shape");
    }
    
    private Set<String> initializeEntityWords() {
        return Set.of("entity", "mob", "creature", "monster", "thing", "being");
    }
    
    private Set<String> initializeActionWords() {
        // "do", "doing", "should" and "help" each also belong to other sets, so this set rarely
        // matches on its own. "attempt" and "action" are the only words unique to it.
        return Set.of("do", "doing", "should", "need", "must", "help", "try", 
                     "attempt", "action");
    }
    
    private Set<String> initializeRealWords() {
        // Every word here appears in no other set, so a hit here points to just this set.
        return Set.of("real", "alive", "dead", "ghost", "exist", "imagination", 
                     "dream", "nightmare");
    }
    
    private Set<String> initializeNameWords() {
        return Set.of("name", "called", "known", "identify");
    }
    
    private Set<String> initializeHereWords() {
        return Set.of("here", "place", "this", "current", "present");
    }
    
    private Set<String> initializeFriendWords() {
        // Mixes companion nouns with "help" and "helper". Only "help" is shared, with the help and
        // action sets.
        return Set.of("friend", "buddy", "pal", "ally", "companion", "help", "helper");
    }
    
    private Set<String> initializeYouWords() {
        return Set.of("you", "your", "yours");
    }
    
    private Set<String> initializeDidWords() {
        return Set.of("did", "was", "were", "happened", "occurred");
    }
    
    private Set<String> initializeThatWords() {
        // Pronouns that stand for whatever was last mentioned. "this" is shared with the identity
        // and here sets, while "it", "him", "her", "they" and "them" are found only here.
        return Set.of("that", "this", "it", "him", "her", "they", "them");
    }
    
    // Mod-specific word sets
    private Set<String> initializeModWords() {
        // Words about the game itself rather than the world inside it; "game" and "minecraft"
        // match only as exact lowercase tokens.
        return Set.of("mod", "plugin", "addon", "modification", "game", "minecraft");
    }
    
    private Set<String> initializeCompassWords() {
        // "direction" is also a location word, so a message about the compass's direction hits
        // both sets.
        return Set.of("compass", "direction", "guide", "pointer", "navigate");
    }
    
    private Set<String> initializeHunterWords() {
        return Set.of("hunter", "stalker", "chaser", "follower", "pursuer");
    }
    
    private Set<String> initializeObserverWords() {
        return Set.of("observer", "watcher", "seer", "looker");
    }
    
    private Set<String> initializeLibraryWords() {
        // "books" and "pages" also belong to the page set, and "text" to the sign set. A sentence
        // about reading pages can therefore match library, page and sign sets at once.
        return Set.of("library", "books", "shelves", "pages", "reading", "words", "text");
    }
    
    private Set<String> initializeMineshaftWords() {
        return Set.of("mineshaft", "mine", "shaft", "tunnel", "cave", "underground", "depths");
    }
    
    private Set<String> initializeLureWords() {
        // Lists both singular and plural forms ("hall" and "halls", "corridor" and "corridors"),
        // because lookup is exact and a plural would not match its singular.
        return Set.of("lure", "corridor", "corridors", "hall", "halls", "hallway", "passage");
    }
    
    private Set<String> initializeButtonWords() {
        // Covers both the objects and the verbs for using them; "press", "push" and "activate"
        // match even when no button is named.
        return Set.of("button", "buttons", "plate", "plates", "press", "push", "activate");
    }
    
    private Set<String> initializePageWords() {
        return Set.of("page", "pages", "book", "books", "journal", "paper", "document");
    }
    
    private Set<String> initializeSignWords() {
        return Set.of("sign", "signs", "write", "writing", "message", "text");
    }
    
    private Set<String> initializeTimeWords() {
        // "when" is also in the question set, so any "when" question counts as a time question
        // too.
        return Set.of("time", "day", "night", "clock", "morning", "evening", "dawn", "dusk", "when", "duration");
    }
    
    private Set<String> initializeTormentorWords() {
        return Set.of("tormentor", "torturer", "suffering", "pain", "agony");
    }
    
    private Set<String> initializeGlitchWords() {
        return Set.of("glitch", "static", "corruption", "error", "broken");
    }
    
    private Set<String> initializeTensionWords() {
        // "fear" is shared with the defiance set; the other four words appear only here.
        return Set.of("tension", "stress", "pressure", "fear", "anxiety");
    }
    
    private Set<String> initializeMicroWords() {
        // Words for small oddities; "strange", "weird" and "odd" are general enough to match
        // casual remarks that are not about the world at all.
        return Set.of("structure", "anomaly", "strange", "weird", "odd");
    }
}
