package stubserver;

import java.util.Map;

import org.json.JSONException;

/**
 * The newsroom and games: Ask Russ, timelines, mystery words, puzzles and chat.
 */
final class Newsroom {
    private final Editions editions;
    private final Accounts accounts;

    Newsroom(Editions editions, Accounts accounts) {
        this.editions = editions;
        this.accounts = accounts;
    }

    String answer(String call, Map<String, String> params) throws JSONException {
        return null;
    }
}
