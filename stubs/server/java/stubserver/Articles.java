package stubserver;

import java.util.Map;

import org.json.JSONException;

/**
 * The articles of each edition and what readers send about them (answers, votes).
 */
final class Articles {
    private final Editions editions;
    private final Accounts accounts;

    Articles(Editions editions, Accounts accounts) {
        this.editions = editions;
        this.accounts = accounts;
    }

    String answer(String call, Map<String, String> params) throws JSONException {
        return null;
    }
}
