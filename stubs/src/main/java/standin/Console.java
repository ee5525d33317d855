/*
 * Stand-in: not part of Minecraft or Forge. The one place where the host stand-in prints what the
 * player would see ("[chat] ...", "[sound] ...", "[packet] ..."), kept in memory as well so that
 * tests can read it.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Console {
    private static final List<String> LINES = new ArrayList<>();

    private Console() {}

    public static synchronized void print(String line) {
        LINES.add(line);
        System.out.println(line);
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }
}
