package net.cysario.theforgotten.server.dialogue;

/**
 * Context used when generating responses. EntityDialogueManager builds one and hands it to
 * ResponseGenerator; the context the replies use today (time of day, trial stage and progress) is
 * read by ResponseGenerator itself, so this holds nothing yet.
 */
public class ContextAwarenessHelper {

    public ContextAwarenessHelper() {
    }
}
