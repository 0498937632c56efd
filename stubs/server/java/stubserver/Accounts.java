package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users the server knows (data/users.json): passwords it checks, tokens it issues, profiles
 * it keeps. login.php answers a new token for a known user and password; user.php answers the
 * profile of the token's user, or an empty list for a token it never issued.
 */
final class Accounts {
    private final Map<String, JSONObject> byName = new ConcurrentHashMap<String, JSONObject>();
    private final Map<String, JSONObject> byToken = new ConcurrentHashMap<String, JSONObject>();

    Accounts(File file) throws IOException, JSONException {
        JSONArray users = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            for (String list : new String[] {"saved_articles", "valid_articles", "drawings", "valid_drawing"}) {
                user.put(list, new JSONArray());
            }
            byName.put(user.getString("username"), user);
        }
    }

    /**
     * The stored record of the user a token was issued to, or null for an unknown token. Other
     * parts of the server keep what they store for a user in this record.
     */
    JSONObject userForToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    String answer(String call, Map<String, String> params) throws JSONException {
        if (call.equals("login.php")) {
            JSONObject user = byName.get(String.valueOf(params.get("username")));
            JSONObject out = new JSONObject();
            if (user != null && user.getString("password").equals(params.get("password"))) {
                String token = UUID.randomUUID().toString();
                byToken.put(token, user);
                out.put("authenticated", "true").put("token", token)
                        .put("username", user.getString("username")).put("role", user.getString("role"));
            } else {
                out.put("authenticated", "false").put("token", "");
            }
            return new JSONArray().put(out).toString();
        } else if (call.equals("user.php")) {
            JSONObject user = userForToken(params.get("token"));
            if (user == null) {
                return "[]";
            }
            JSONObject out = new JSONObject(user.toString());
            out.remove("password");
            out.put("name", user.getString("username"));
            return new JSONArray().put(out).toString();
        }
        return null;
    }
}
