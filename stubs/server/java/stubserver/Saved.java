package stubserver;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What users save and send: saved articles and drawings, kept in the arrays of the user's record
 * that user.php answers (saved_articles with valid_articles, drawings with valid_drawing; each
 * valid_ entry is the server's index of the entry beside it, which the delete calls take). The
 * drawings' bytes are kept in memory and served back at the paths the record lists.
 * article_lookup.php answers a saved article's title and its edition's date.
 */
final class Saved {
    private final Editions editions;
    private final Accounts accounts;
    private final Articles articles;
    private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
    private final AtomicInteger lastIndex = new AtomicInteger();

    Saved(Editions editions, Accounts accounts, Articles articles) {
        this.editions = editions;
        this.accounts = accounts;
        this.articles = articles;
    }

    String answer(String call, Map<String, String> params) throws JSONException {
        if (call.equals("send_saved_article.php")) {
            JSONObject user = user(params);
            JSONObject entry = new JSONObject().put("article", Integer.parseInt(params.get("article")))
                    .put("edition", number(params.get("edition")));
            synchronized (user) {
                JSONArray saved = user.getJSONArray("saved_articles");
                for (int i = 0; i < saved.length(); i++) {
                    if (saved.getJSONObject(i).toString().equals(entry.toString())) {
                        return entry.put("index", user.getJSONArray("valid_articles").getInt(i)).toString();
                    }
                }
                saved.put(entry);
                int index = lastIndex.incrementAndGet();
                user.getJSONArray("valid_articles").put(index);
                return new JSONObject(entry.toString()).put("index", index).toString();
            }
        } else if (call.equals("del_saved_article.php")) {
            remove(user(params), "saved_articles", "valid_articles", params.get("index"));
            return new JSONObject().put("deleted", Integer.parseInt(params.get("index"))).toString();
        } else if (call.equals("senddraw.php") || call.equals("send_drawing.php")) {
            JSONObject user = user(params);
            byte[] jpg = Base64.getMimeDecoder().decode(params.get("drawing"));
            int index = lastIndex.incrementAndGet();
            String path = "/drawings/" + number(params.get("edition")) + "_" + params.get("article") + "_" + index + ".jpg";
            images.put(path, jpg);
            synchronized (user) {
                user.getJSONArray("drawings").put(path);
                user.getJSONArray("valid_drawing").put(index);
            }
            return new JSONObject().put("drawing", path).put("index", index).toString();
        } else if (call.equals("article_lookup.php")) {
            int edition = Integer.parseInt(params.get("edition"));
            JSONObject values = articles.values(edition, Integer.parseInt(params.get("article")));
            if (values == null) {
                return null;
            }
            return new JSONArray().put(new JSONObject().put("titre1", values.getString("titre1"))
                    .put("editiondate_ext", editions.get(edition).getString("date"))).toString();
        } else if (call.equals("del_drawing.php")) {
            images.remove(remove(user(params), "drawings", "valid_drawing", params.get("index")));
            return new JSONObject().put("deleted", Integer.parseInt(params.get("index"))).toString();
        }
        return null;
    }

    /**
     * The bytes of a drawing the server received, at the path its user's record lists; null for
     * any other path.
     */
    byte[] served(String path) {
        return images.get(path);
    }

    private JSONObject user(Map<String, String> params) {
        return accounts.knownUser(params.get("token"));
    }

    /** The edition number in "Edition 357" or "357". */
    private static String number(String edition) {
        return String.valueOf(edition).replace("Edition ", "").trim();
    }

    /**
     * Drops the entry whose index is given from a list and its parallel list of indexes; returns
     * the dropped entry.
     */
    private static Object remove(JSONObject user, String list, String indexes, String index) throws JSONException {
        synchronized (user) {
            JSONArray valid = user.getJSONArray(indexes);
            for (int i = 0; i < valid.length(); i++) {
                if (String.valueOf(valid.getInt(i)).equals(index)) {
                    valid.remove(i);
                    return user.getJSONArray(list).remove(i);
                }
            }
        }
        throw new StubServer.Refused(404, "no " + list + " entry " + index);
    }
}
