package stubserver;

import java.util.Map;

import org.json.JSONException;

/**
 * What users save and send: saved articles and drawings.
 */
final class Saved {
    private final Editions editions;
    private final Accounts accounts;

    Saved(Editions editions, Accounts accounts) {
        this.editions = editions;
        this.accounts = accounts;
    }

    String answer(String call, Map<String, String> params) throws JSONException {
        return null;
    }
}
