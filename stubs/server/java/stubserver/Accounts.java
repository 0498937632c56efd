package stubserver;

import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users the server knows (data/users.json): passwords it checks, tokens it issues, profiles
 * it keeps. login.php answers a new token for a known user and password; user.php answers the
 * profile of the token's user, or one empty record for a token it never issued (the app's handlers
 * read element [0] of every answer); forgot_pass.php tells whether a user has that e-mail; the
 * send_*.php calls of the name and avatar screen keep the screen name, birth date and avatar for the
 * token's user, and refuse a token the server never issued. Two pages lie outside the API: the
 * teachers' page and the registration form.
 */
final class Accounts {
    private static final String FORM = "<form method=\"post\"><p>User name <input name=\"username\"></p>"
            + "<p>Password <input type=\"password\" name=\"password\"></p>"
            + "<p>E-mail <input type=\"email\" name=\"email\"></p><input type=\"submit\" value=\"Register\"></form>";
    private final Map<String, JSONObject> byName = new ConcurrentHashMap<String, JSONObject>();
    private final Map<String, JSONObject> byToken = new ConcurrentHashMap<String, JSONObject>();

    Accounts(JSONObject data) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            add(users.getJSONObject(i));
        }
    }

    /** Keeps a user under its name, unless the name is taken; false then. */
    private boolean add(JSONObject user) throws JSONException {
        for (String list : new String[] {"saved_articles", "valid_articles", "drawings", "valid_drawing"}) {
            user.put(list, new JSONArray());
        }
        return byName.putIfAbsent(user.getString("username"), user) == null;
    }

    /**
     * The stored record of the user a token was issued to, or null for an unknown token. Other
     * parts of the server keep what they store for a user in this record.
     */
    JSONObject userForToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    /**
     * The record of the token's user; a token the server never issued is refused with 401.
     */
    JSONObject knownUser(String token) {
        JSONObject user = userForToken(token);
        if (user == null) {
            throw new StubServer.Refused(401, "invalid token");
        }
        return user;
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
                return "[{}]";
            }
            JSONObject out = new JSONObject(user.toString());
            out.remove("password");
            out.put("name", user.getString("username"));
            return new JSONArray().put(out).toString();
        } else if (call.equals("forgot_pass.php")) {
            String status = "Email not found";
            for (JSONObject user : byName.values()) {
                if (user.getString("email").equalsIgnoreCase(String.valueOf(params.get("email")).trim())) {
                    status = "Email sent";
                }
            }
            return new JSONArray().put(new JSONObject().put("status", status)).toString();
        } else if (call.equals("send_screen_name.php")) {
            return keep(params, "screen_name", ".+");
        } else if (call.equals("send_dob.php")) {
            return keep(params, "dob", "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");
        } else if (call.equals("send_avatar.php")) {
            byte[] png;
            try {
                png = Base64.getMimeDecoder().decode(String.valueOf(params.get("avatar")));
            } catch (IllegalArgumentException e) {
                throw new StubServer.Refused(400, "avatar is no base64");
            }
            if (png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
                throw new StubServer.Refused(400, "avatar is no PNG image");
            }
            // A built-in avatar (1 kitten, 2 dog, 3 monkey, 4 frog, 5 llama) replaces an earlier photo.
            String answer = keep(params, "avatar_type", "[1-5]");
            userForToken(params.get("token")).put("avatar", "");
            return answer;
        }
        return null;
    }

    /**
     * A page by its path, whatever the host: /teachers names the teacher that token=... was issued
     * to, and the class, and refuses a token the server never issued; /users/register is a form
     * whose post (username, password, email) makes a teacher's account that login.php then
     * accepts, and refuses a name already taken. Null for another path.
     */
    String page(String path, Map<String, String> params) {
        try {
            if (path.equals("/teachers")) {
                JSONObject user = knownUser(params.get("token"));
                String name = user.getString("screen_name").isEmpty() ? user.getString("username")
                        : user.getString("screen_name");
                String level = user.getString("level");
                return "<html><body><h1>" + StubServer.html(name) + "</h1><p>Class: "
                        + (level.isEmpty() ? "none yet" : "grades " + level) + "</p></body></html>";
            } else if (!path.equals("/users/register")) {
                return null;
            } else if (!params.containsKey("username")) {
                return "<html><body>" + FORM + "</body></html>";
            }
            JSONObject user = new JSONObject().put("role", "teacher").put("chatroom", "1");
            for (String key : new String[] {"username", "password", "email"}) {
                String value = params.get(key);
                if (value == null || value.trim().isEmpty()) {
                    throw new StubServer.Refused(400, "<html><body><p>Fill in the user name, password and e-mail.</p>"
                            + FORM + "</body></html>");
                }
                user.put(key, value.trim());
            }
            for (String key : new String[] {"level", "screen_name", "dob", "avatar", "avatar_type"}) {
                user.put(key, "");
            }
            String name = StubServer.html(user.getString("username"));
            if (!add(user)) {
                throw new StubServer.Refused(409, "<html><body><p>The user name " + name + " is taken: choose another.</p>"
                        + FORM + "</body></html>");
            }
            return "<html><body><p>Welcome, " + name + ": your account is made. Log in with its user name and"
                    + " password.</p></body></html>";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps the request's value of key, when it has the given form, in the token's user record.
     */
    private String keep(Map<String, String> params, String key, String form) throws JSONException {
        JSONObject user = knownUser(params.get("token"));
        String value = params.get(key);
        if (value == null || !value.matches(form)) {
            throw new StubServer.Refused(400, "bad " + key);
        }
        user.put(key, value);
        return new JSONArray().put(new JSONObject().put(key, value)).toString();
    }
}
