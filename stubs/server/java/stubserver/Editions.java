package stubserver;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The editions the server holds (data/editions.json), answered as backhomeseedu.php (the newest)
 * and backpast.php (edition=i: the i-th before the newest, 0 the one just before); its news bites
 * as a page for thumbnews.php and thumbnewspast.php, which name the edition the same way.
 *
 * The subscription stays unpaid: every edition says "appactive":"NON" with the store URL.
 */
final class Editions {
    private final TreeMap<Integer, JSONObject> byNumber = new TreeMap<Integer, JSONObject>();
    private final String storeUrl;

    Editions(JSONObject data) throws JSONException {
        storeUrl = data.getString("store_url");
        JSONArray list = data.getJSONArray("editions");
        for (int i = 0; i < list.length(); i++) {
            JSONObject edition = list.getJSONObject(i);
            byNumber.put(edition.getInt("number"), edition);
        }
    }

    int newest() {
        return byNumber.lastKey();
    }

    JSONObject get(int number) {
        return byNumber.get(number);
    }

    String current() {
        return answer(newest());
    }

    /**
     * Null when the server holds no edition at that place.
     */
    String past(int index) {
        return answer(pastNumber(index));
    }

    /**
     * The number of the edition at place index before the newest, as the past calls name it.
     */
    int pastNumber(int index) {
        return newest() - 1 - index;
    }

    /**
     * The page of an edition's news bites; null when the server holds no edition at that place.
     */
    String newsBites(int number) {
        JSONObject e = byNumber.get(number);
        if (e == null) {
            return null;
        }
        StringBuilder page = new StringBuilder("<html><body><h1>Edition " + number + ", " + e.optString("date") + "</h1><ul>");
        JSONArray bites = e.optJSONArray("news_bites");
        for (int i = 0; i < bites.length(); i++) {
            page.append("<li>").append(bites.optString(i)).append("</li>");
        }
        return page.append("</ul></body></html>").toString();
    }

    private String answer(int number) {
        JSONObject e = byNumber.get(number);
        if (e == null) {
            return null;
        }
        try {
            JSONObject out = new JSONObject();
            out.put("edition", "Edition " + number);
            out.put("editiondate_ext", e.getString("date"));
            out.put("appactive", "NON");
            out.put("urlapp_android", storeUrl);
            out.put("presencenb", e.getJSONArray("news_bites").length() > 0 ? "OUI" : "NON");
            out.put("poll_activated", e.getString("poll_url").isEmpty() ? "false" : "true");
            out.put("poll_url", e.getString("poll_url"));
            JSONArray draws = e.getJSONArray("draws");
            for (int i = 0; i < draws.length(); i++) {
                out.put("draw" + (i + 1), draws.getJSONObject(i).getString("title"));
                out.put("draw_winner" + (i + 1), "https://content.example/dynamicv2/content/" + draws.getJSONObject(i).getString("image"));
            }
            JSONArray bites = new JSONArray();
            for (int i = 0; i < e.getJSONArray("news_bites").length(); i++) {
                bites.put(new JSONObject().put("byte", e.getJSONArray("news_bites").getString(i)));
            }
            out.put("news_byte", bites);
            out.put("edition_info", new JSONObject().put("timestamp", e.getString("timestamp"))
                    .put("background", e.getString("background")));
            JSONArray articles = new JSONArray();
            for (int i = 0; i < e.getJSONArray("articles").length(); i++) {
                JSONObject a = e.getJSONArray("articles").getJSONObject(i);
                articles.put(new JSONObject().put("mainimage", a.getString("mainimage"))
                        .put("background", a.getString("background")).put("timestamp", a.getString("timestamp")));
            }
            out.put("articles_info", articles);
            return new JSONArray().put(out).toString();
        } catch (JSONException ex) {
            throw new IllegalStateException("bad edition data " + number, ex);
        }
    }
}
