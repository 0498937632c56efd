/*
 * Dispatches each call by its name in answer(): the timeline, mystery and puzzle calls resolve an
 * edition number through Editions and build one answer for that edition. The ask and chat calls
 * append to arrays inside the loaded newsroom.json object, and they lock that object on every read
 * and write. Chat messages are grouped by the "chatroom" field of the token's user, so a token
 * that Accounts never issued is refused. Puzzle pictures cycle through the edition's articles,
 * using a per-edition call counter.
 */
package stubserver;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static stubserver.StubServer.html;

/**
 * The newsroom and games: Ask Russ, timelines, mystery words, puzzles and chat (data/newsroom.json).
 * Each game's current call answers for the newest edition, its past call for edition=i, the i-th
 * before it. A timeline's day, month and picture are its edition's date and cover; a puzzle is cut
 * from one of its edition's article pictures, the next one at each call. Questions to Russ and chat
 * messages are kept, and shown on the board and the chat page.
 */
final class Newsroom {
    private static final String CONTENT = "https://content.example/dynamicv2/content/";
    private final Editions editions;
    private final Accounts accounts;
    private final JSONObject data;
    private final Map<Integer, Integer> puzzlesServed = new ConcurrentHashMap<Integer, Integer>();

    Newsroom(Editions editions, Accounts accounts) throws IOException, JSONException {
        this.editions = editions;
        this.accounts = accounts;
        data = StubServer.data("newsroom.json");
    }

    String answer(String call, Map<String, String> params) throws JSONException {
        if (call.matches("(timeline|mystery|puzzle)(past)?\\.php")) {
            int number = call.contains("past") ? editions.pastNumber(Integer.parseInt(params.get("edition")))
                    : editions.newest();
            JSONObject edition = editions.get(number);
            return edition == null ? null : game(call.replace("past", "").replace(".php", ""), number, edition);
        } else if (call.equals("ask.php")) {
            String question = params.get("question");
            if (question == null || question.trim().isEmpty()) {
                throw new StubServer.Refused(400, "no question");
            }
            synchronized (data) {
                data.getJSONArray("russ").put(new JSONObject().put("userId", String.valueOf(params.get("userId")))
                        .put("question", question.trim()).put("answer", ""));
            }
            return new JSONObject().put("status", "ok").toString();
        } else if (call.equals("askruss.php")) {
            StringBuilder page = new StringBuilder("<html><body style=\"background:transparent\">");
            synchronized (data) {
                JSONArray russ = data.getJSONArray("russ");
                for (int i = russ.length() - 1; i >= 0; i--) {
                    JSONObject q = russ.getJSONObject(i);
                    page.append("<p><b>").append(html(q.getString("userId"))).append(":</b> ")
                            .append(html(q.getString("question"))).append("<br>Russ: ").append(q.getString("answer")
                            .isEmpty() ? "I will answer soon!" : html(q.getString("answer"))).append("</p>");
                }
            }
            return page.append("</body></html>").toString();
        } else if (call.equals("chat.php") || call.equals("chat_send.php")) {
            JSONObject user = accounts.knownUser(params.get("token"));
            String room = user.getString("chatroom");
            synchronized (data) {
                JSONObject chat = data.getJSONObject("chat");
                if (!chat.has(room)) {
                    chat.put(room, new JSONArray());
                }
                JSONArray messages = chat.getJSONArray(room);
                if (call.equals("chat_send.php")) {
                    String msg = new JSONObject(params.get("msg")).getString("msg");
                    if (msg.trim().isEmpty()) {
                        throw new StubServer.Refused(400, "empty message");
                    }
                    messages.put(new JSONObject().put("user", user.getString("username")).put("msg", msg));
                    return new JSONObject().put("status", "ok").toString();
                }
                StringBuilder page = new StringBuilder("<html><body>");
                for (int i = 0; i < messages.length(); i++) {
                    page.append("<p><b>").append(html(messages.getJSONObject(i).getString("user"))).append(":</b> ")
                            .append(html(messages.getJSONObject(i).getString("msg"))).append("</p>");
                }
                return page.append("</body></html>").toString();
            }
        }
        return null;
    }

    /** The timeline, mystery word or puzzle of one edition, or null when the data holds none. */
    private String game(String game, int number, JSONObject edition) throws JSONException {
        JSONObject out = new JSONObject();
        if (game.equals("puzzle")) {
            JSONArray articles = edition.getJSONArray("articles");
            int served = puzzlesServed.merge(number, 1, Integer::sum) - 1;
            JSONObject article = articles.getJSONObject(served % articles.length());
            out.put("image", CONTENT + article.getString("mainimage")).put("image2", CONTENT + article.getString("background"));
            return new JSONArray().put(out).toString();
        }
        JSONArray item = data.getJSONObject(game.equals("timeline") ? "timelines" : "mystery").optJSONArray("" + number);
        if (item == null) {
            return null;
        }
        if (game.equals("mystery")) {
            out.put("word1", item.getString(0)).put("clue", item.getString(1));
        } else {
            Calendar date = Calendar.getInstance(Locale.US);
            try {
                date.setTime(new SimpleDateFormat("MMM d, yyyy", Locale.US).parse(edition.getString("date")));
            } catch (ParseException e) {
                throw new IllegalStateException("bad edition date " + number, e);
            }
            out.put("text", item.getString(0)).put("day", "" + date.get(Calendar.DAY_OF_MONTH))
                    .put("month", date.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US))
                    .put("year", item.getString(1)).put("year1", item.getString(2)).put("year2", item.getString(3))
                    .put("image", edition.getString("background"));
        }
        return new JSONArray().put(out).toString();
    }
}
