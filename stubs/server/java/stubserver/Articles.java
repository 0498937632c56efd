/*
 * Dispatches each article call by its name in answer(), which turns the edition parameter into a
 * number through Editions and checks tokens through Accounts. The article, text, print, slide and
 * map calls all read the same two parts of articles.json: the edition's story for the article's
 * place and the feature record of that place, which values() combines into one answer. Votes and
 * poll choices are counted in memory, and each count array is locked while it changes. Answers are
 * written into the user's record that Accounts holds, under that record's lock. A number that
 * cannot be parsed becomes -99, which values() treats as no article.
 */
package stubserver;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The articles of each edition and what readers send about them (answers, votes).
 *
 * data/articles.json holds, per edition number, its topic, author, a fact and five stories
 * (title, subtitle, sentence), and per article place (1..5) which languages, sounds, video,
 * slides, questions and poll it has; the texts, values and files named here are built from those.
 * A call with a token the server never issued is answered "invalid token". The map and poll pages
 * are plain HTML.
 */
final class Articles {
    private static final String[] LANGUAGES = {"english", "spanish", "french", "arabic"};
    private static final String[] CODES = {"en", "es", "fr", "ar"};

    private final Editions editions;
    private final Accounts accounts;
    private final JSONObject data;
    /** Votes per "edition/article": the count of each vote 1..3. */
    private final Map<String, int[]> votes = new ConcurrentHashMap<String, int[]>();
    /** Choices sent per poll, "edition" or "edition/article": the count of each choice. */
    private final Map<String, int[]> polls = new ConcurrentHashMap<String, int[]>();

    Articles(Editions editions, Accounts accounts) throws IOException, JSONException {
        this.editions = editions;
        this.accounts = accounts;
        data = StubServer.data("articles.json");
    }

    String answer(String call, Map<String, String> params) throws JSONException {
        boolean past = call.contains("past.php");
        int edition = past ? editions.pastNumber(parse(params.get("edition"))) : editions.newest();
        if (call.matches("texte(past)?\\.php|article[1-5](past)?\\.php|slidetest(past)?\\.php")) {
            String token = params.get("token");
            if (token != null && !token.isEmpty() && accounts.userForToken(token) == null) {
                return new JSONArray().put(new JSONObject().put("error", "invalid token")).toString();
            }
            int article = call.startsWith("article") ? call.charAt(7) - '0' : parse(params.get("article"));
            JSONObject values = values(edition, article);
            if (values == null) {
                return null;
            } else if (call.startsWith("texte")) {
                return html(edition, article, language(params));
            } else if (call.startsWith("slidetest")) {
                return slides(edition, article);
            } else if ("print".equals(params.get("media"))) {
                return new JSONArray().put(print(edition, article, values, params.get("grade"))).toString();
            }
            if (accounts.userForToken(token) != null) {
                values.put("questions", questions(edition, article));
            }
            return new JSONArray().put(values).toString();
        } else if (call.matches("map(past)?\\.php")) {
            // No map is drawn: the page names the article.
            JSONObject values = values(edition, parse(params.get("article")));
            return values == null ? null : "<html><body><h1>Map: " + values.getString("titre1") + "</h1><p>"
                    + values.getString("soustitre1") + ", edition " + edition + ".</p></body></html>";
        } else if (call.equals("poll.php")) {
            return poll(parse(params.get("edition")), params.get("article"), params.get("choice"));
        } else if (call.equals("vote.php")) {
            return vote(params);
        } else if (call.equals("answer.php")) {
            return answers(accounts.userForToken(params.get("token")), params.get("question_id"));
        }
        return null;
    }

    /**
     * The values object article<N>.php answers for an edition number and a 1-based article,
     * without the questions (those go only to a user the token names); null if there is none.
     */
    JSONObject values(int edition, int article) throws JSONException {
        JSONObject e = data.getJSONObject("editions").optJSONObject(Integer.toString(edition));
        if (e == null || article < 1 || article > 5) {
            return null;
        }
        JSONArray story = e.getJSONArray("stories").getJSONArray(article - 1);
        JSONObject f = data.getJSONArray("features").getJSONObject(article - 1);
        JSONArray headers = data.getJSONArray("headers");
        String title = story.getString(0);
        JSONObject v = new JSONObject();
        v.put("header1", headers.getString((edition + article) % headers.length()) + ".png");
        v.put("titre1", title);
        v.put("fond1", "article" + article + "_back.png");
        v.put("soustitre1", story.getString(1));
        v.put("soustitre2", "Edition " + edition);
        v.put("fond11", "");
        v.put("caption11", "Photo: " + title);
        v.put("caption12", "");
        for (int i = 1; i < LANGUAGES.length; i++) {
            boolean has = has(f, "languages", LANGUAGES[i]);
            v.put(LANGUAGES[i], has ? "oui" : "non");
            v.put(i == 1 ? "caption11_spanish" : "caption11_" + LANGUAGES[i],
                    has ? data.getJSONObject("languages").getJSONArray(LANGUAGES[i]).getString(1) + ": " + title : "");
        }
        v.put("author1", e.getString("author"));
        v.put("author_bio", "<b>" + e.getString("author") + "</b> writes about " + e.getString("topic") + " for young readers.");
        v.put("author_image", "author_" + edition + ".png");
        v.put("video1", f.getBoolean("video") ? data.getString("media") + "videos/article" + article + ".mp4" : "");
        v.put("presencevideo1", f.getBoolean("video") ? "OUI" : "NON");
        v.put("presenceimage1", f.getInt("slides") > 0 ? "OUI" : "NON");
        v.put("act", "<p>Talk with a friend: what do you know about " + e.getString("topic") + "?</p>");
        v.put("fact", "<p>" + e.getString("fact") + "</p>");
        v.put("citation", "<i>" + title + "</i>, edition " + edition + ", " + editions.get(edition).getString("date") + ".");
        String[] presence = {"presencesound1", "presencesound2", "presencesound_french", "presencesound_arabic"};
        String[] sound = {"sound1", "sound2", "sound_french", "sound_arabic"};
        for (int i = 0; i < LANGUAGES.length; i++) {
            boolean has = has(f, "sounds", LANGUAGES[i]);
            v.put(presence[i], has ? "OUI" : "NON");
            v.put(sound[i], has ? "sounds/article" + article + "_" + CODES[i] + ".mp3" : "");
        }
        boolean poll = f.has("poll");
        v.put("poll_activated", poll ? "true" : "false");
        v.put("poll_url", poll ? "https://api.dailypaper.example/dynamicv2/content/files/poll.php?edition=" + edition
                + "&article=" + article : "");
        return v;
    }

    /**
     * The article's page in the language asked for (spanish=true, french=true or arabic=true),
     * English when it has no such translation.
     */
    private String html(int edition, int article, String language) throws JSONException {
        JSONObject e = data.getJSONObject("editions").getJSONObject(Integer.toString(edition));
        JSONArray story = e.getJSONArray("stories").getJSONArray(article - 1);
        StringBuilder body = new StringBuilder();
        if (language.equals("english") || !has(data.getJSONArray("features").getJSONObject(article - 1), "languages", language)) {
            body.append("<p>").append(story.getString(2)).append("</p><p>This is a story about ")
                    .append(e.getString("topic")).append(" from edition ").append(edition).append(".</p>");
        } else {
            body.append("<p").append(language.equals("arabic") ? " dir=\"rtl\">" : ">")
                    .append(data.getJSONObject("languages").getJSONArray(language).getString(0)).append(": ")
                    .append(story.getString(0)).append("</p>");
        }
        return "<html><head><meta charset=\"utf-8\"><style>.text { overflow: hidden; }</style></head><body>"
                + "<div class=\"text\">" + body + "</div></body></html>";
    }

    /**
     * The print form: the text of the language the grade names when the article has it, else
     * the English text.
     */
    private JSONObject print(int edition, int article, JSONObject values, String grade) throws JSONException {
        String language = grade != null && values.optString(grade).equals("oui") ? grade : "english";
        JSONObject p = new JSONObject();
        p.put("body", html(edition, article, language).replaceAll("<[^>]*>|\\.text \\{[^}]*\\}", " ").trim());
        p.put("cover", "article" + article + "_main.png");
        for (String key : new String[] {"citation", "titre1", "soustitre1", "caption11", "caption11_spanish", "spanish", "caption12"}) {
            p.put(key, values.getString(key));
        }
        return p;
    }

    private String slides(int edition, int article) throws JSONException {
        int count = data.getJSONArray("features").getJSONObject(article - 1).getInt("slides");
        String title = data.getJSONObject("editions").getJSONObject(Integer.toString(edition))
                .getJSONArray("stories").getJSONArray(article - 1).getString(0);
        JSONArray gallery = new JSONArray();
        for (int i = 0; i < count; i++) {
            gallery.put(new JSONObject().put("caption", title + " (" + (i + 1) + "/" + count + ")").put("image",
                    data.getString("media") + "article" + (i % 5 + 1) + (i < 5 ? "_main.png" : "_back.png")));
        }
        return new JSONArray().put(new JSONObject().put("gallery", gallery)).toString();
    }

    /**
     * Question ids are edition * 100 + article * 10 + place; option ids are question id * 10 + place.
     */
    private JSONArray questions(int edition, int article) throws JSONException {
        JSONArray asked = data.getJSONArray("features").getJSONObject(article - 1).getJSONArray("questions");
        JSONObject e = data.getJSONObject("editions").getJSONObject(Integer.toString(edition));
        JSONArray out = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            int id = edition * 100 + article * 10 + i + 1;
            String type = asked.getJSONArray(i).getString(0);
            JSONObject q = new JSONObject().put("question_id", Integer.toString(id))
                    .put("question", asked.getJSONArray(i).getString(1)).put("type", type);
            JSONArray options = new JSONArray();
            if (type.equals("multi")) {
                boolean topic = asked.getJSONArray(i).getString(1).contains("about");
                int right = (edition + i) % 4;
                for (int j = 0; j < 4; j++) {
                    int other = edition + (j - right) * (topic ? 1 : 2);
                    JSONObject o = data.getJSONObject("editions").optJSONObject(Integer.toString(other));
                    String text = topic ? (o != null ? o.getString("topic") : "cooking") : "Edition " + other;
                    options.put(new JSONObject().put("id", Integer.toString(id * 10 + j + 1)).put("text", text)
                            .put("is_correct", j == right ? "1" : "0"));
                }
            }
            out.put(q.put("options", options));
        }
        return out;
    }

    /**
     * answer.php: keeps a user's answers in the user's record under "answers" (question id to
     * option id or text) when every question is one the server asked.
     */
    private String answers(JSONObject user, String sent) throws JSONException {
        if (user == null) {
            return new JSONObject().put("status", "invalid token").toString();
        }
        JSONArray list = new JSONObject(sent).getJSONArray("answers");
        JSONObject kept = new JSONObject();
        for (int i = 0; i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            int id = parse(a.getString("question_id"));
            JSONObject values = values(id / 100, id / 10 % 10);
            if (values == null || id % 10 < 1 || id % 10 > data.getJSONArray("features").getJSONObject(id / 10 % 10 - 1)
                    .getJSONArray("questions").length()) {
                return new JSONObject().put("status", "unknown question " + id).toString();
            }
            kept.put(Integer.toString(id), a.optString(a.getString("type").equals("multi") ? "option_id" : "answer"));
        }
        synchronized (user) {
            JSONObject answers = user.optJSONObject("answers");
            if (answers == null) {
                user.put("answers", answers = new JSONObject());
            }
            for (java.util.Iterator<String> ids = kept.keys(); ids.hasNext(); ) {
                String id = ids.next();
                answers.put(id, kept.get(id));
            }
        }
        return new JSONObject().put("status", "ok").toString();
    }

    /**
     * poll.php: the poll of an edition (editions.json), or of one of its articles when article is
     * given (articles.json, for the articles whose features have one): its question and a form of
     * its choices, which posts choice=1..n back to the page; a choice sent is counted, and the page
     * then shows the counts. Null when there is no such poll.
     */
    private String poll(int edition, String article, String choice) throws JSONException {
        JSONObject values = article == null ? null : values(edition, parse(article));
        JSONObject holder = article == null ? editions.get(edition)
                : values == null ? null : data.getJSONArray("features").getJSONObject(parse(article) - 1);
        JSONObject poll = holder == null ? null : holder.optJSONObject("poll");
        if (poll == null) {
            return null;
        }
        JSONArray choices = poll.getJSONArray("choices");
        StringBuilder page = new StringBuilder("<html><body><h1>").append(values == null ? "Edition " + edition
                : values.getString("titre1")).append("</h1><p>").append(poll.getString("question")).append("</p>");
        if (choice == null) {
            page.append("<form method=\"post\">");
            for (int i = 0; i < choices.length(); i++) {
                page.append("<p><label><input type=\"radio\" name=\"choice\" value=\"").append(i + 1).append("\">")
                        .append(choices.getString(i)).append("</label></p>");
            }
            return page.append("<input type=\"submit\" value=\"Send\"></form></body></html>").toString();
        }
        int picked = parse(choice);
        if (picked < 1 || picked > choices.length()) {
            throw new StubServer.Refused(400, "no such choice");
        }
        int[] counts = polls.computeIfAbsent(edition + (values == null ? "" : "/" + parse(article)),
                k -> new int[choices.length()]);
        synchronized (counts) {
            counts[picked - 1]++;
            for (int i = 0; i < choices.length(); i++) {
                page.append("<p>").append(choices.getString(i)).append(": ").append(counts[i]).append("</p>");
            }
        }
        return page.append("</body></html>").toString();
    }

    /**
     * vote.php names the edition as "Edition N" and the vote as 1 (stinks) to 3 (awesome).
     */
    private String vote(Map<String, String> params) throws JSONException {
        String edition = String.valueOf(params.get("edition")).replace("Edition ", "");
        int vote = parse(params.get("vote"));
        if (values(parse(edition), parse(params.get("article"))) == null || vote < 1 || vote > 3) {
            throw new StubServer.Refused(400, "no such article or vote");
        }
        int[] counts = votes.computeIfAbsent(edition + "/" + params.get("article"), k -> new int[3]);
        synchronized (counts) {
            counts[vote - 1]++;
            return new JSONObject().put("status", "ok").put("votes", new JSONArray(counts)).toString();
        }
    }

    /** Votes kept for an article: the counts of 1, 2 and 3. */
    int[] votes(int edition, int article) {
        int[] counts = votes.get(edition + "/" + article);
        return counts == null ? new int[3] : counts.clone();
    }

    private static String language(Map<String, String> params) {
        for (String language : new String[] {"spanish", "french", "arabic"}) {
            if ("true".equals(params.get(language))) {
                return language;
            }
        }
        return "english";
    }

    private static boolean has(JSONObject features, String list, String language) throws JSONException {
        JSONArray a = features.getJSONArray(list);
        for (int i = 0; i < a.length(); i++) {
            if (a.getString(i).equals(language)) {
                return true;
            }
        }
        return false;
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(String.valueOf(number).trim());
        } catch (NumberFormatException e) {
            return -99;
        }
    }
}
