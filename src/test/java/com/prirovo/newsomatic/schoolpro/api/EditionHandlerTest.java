/*
 * Feeds hand-built edition JSON to EditionHandler and checks what it stores and which inputs it
 * rejects. One template holds every key the handler needs, and tests add a key or remove one
 * before parsing.
 */
package com.prirovo.newsomatic.schoolpro.api;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(AppTestRunner.class)
public class EditionHandlerTest {
    /**
     * The %s sits inside the one edition object after articles_info, so an extra starting with a
     * comma adds one more key to it.
     */
    private static final String EDITION = "[{\"edition\":\"Edition 12\",\"draw1\":\"Draw a cat\",\"draw_winner1\":\"w.png\","
            + "\"news_byte\":[{\"byte\":\"Hi\"}],"
            + "\"edition_info\":{\"timestamp\":\"2017-08-17 06:00:00\",\"background\":\"c.png\"},"
            + "\"articles_info\":[{\"mainimage\":\"m1.png\",\"background\":\"b1.png\",\"timestamp\":\"x\"},"
            + "{\"mainimage\":\"m2.png\",\"background\":\"b2.png\",\"timestamp\":\"x\"}]%s}]";

    private void parse(String extra) throws APIHandlingException {
        new EditionHandler(RuntimeEnvironment.getApplication(), APIConstants.NewsApiTypes.CURRENT_EDITION)
                .parseAndReturn(String.format(EDITION, extra));
    }

    @Test
    public void aMissingAppactiveTurnsTheAppOnAndAnOtherValueLeavesItAsItWas() throws Exception {
        // With no appactive key the app is marked active.
        parse("");
        assertTrue(PrefrenceUtils.isAppActive());
        // An unrecognised value leaves the flag as the previous parse set it, still true.
        parse(",\"appactive\":\"maybe\"");
        assertTrue(PrefrenceUtils.isAppActive());
    }

    @Test
    public void aMissingRequiredKeyFailsTheParse() {
        EditionHandler handler = new EditionHandler(RuntimeEnvironment.getApplication(), APIConstants.NewsApiTypes.CURRENT_EDITION);
        // In order: the edition name removed, the edition background replaced by an unrelated key,
        // and an edition with edition_info only.
        String[] broken = {
                String.format(EDITION, "").replace("\"edition\":\"Edition 12\",", ""),
                String.format(EDITION, "").replace("\"background\":\"c.png\"", "\"x\":1"),
                "[{\"edition\":\"Edition 12\",\"edition_info\":{\"timestamp\":\"t\",\"background\":\"c\"}}]"};
        for (String json : broken) {
            try {
                handler.parseAndReturn(json);
                // Reached only if parsing succeeded, which fails the test with the offending JSON.
                fail(json);
            } catch (APIHandlingException expected) {
            }
        }
    }
}
