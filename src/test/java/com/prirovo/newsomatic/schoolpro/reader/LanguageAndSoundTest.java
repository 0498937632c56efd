package com.prirovo.newsomatic.schoolpro.reader;

import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.DetailActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.ShadowSyncManager;
import com.prirovo.newsomatic.schoolpro.TestSetup;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static com.prirovo.newsomatic.schoolpro.reader.Reader.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class LanguageAndSoundTest {
    private static final String SOUNDS = "https://media.example/dynamicv2/content/sounds/";

    @Before
    public void paid() throws Exception {
        TestSetup.paidSync();
        PrefrenceUtils.setSoundOn(false);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
    }

    /** Picks a language as the reader does: the language overlay's button `button`. */
    private static Fragment choose(final DetailActivity reader, int button) throws Exception {
        click(reader, R.id.btn_language);
        Fragment languages = reader.getSupportFragmentManager().findFragmentByTag("LanguageFragment");
        languages.getView().findViewById(button).performClick();
        idle();
        return languages;
    }

    private static void waitForPage(final DetailActivity reader, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page(reader).contains(text);
            }
        });
    }

    @Test
    public void theLanguageOverlayOffersTheArticlesLanguagesAndSwitchesItsText() throws Exception {
        DetailActivity reader = loaded(1);
        click(reader, R.id.btn_language);
        View languages = reader.getSupportFragmentManager().findFragmentByTag("LanguageFragment").getView();
        assertEquals(View.VISIBLE, languages.findViewById(R.id.btn_second_language).getVisibility());
        assertEquals(View.INVISIBLE, languages.findViewById(R.id.btn_third_language).getVisibility());
        reader.getSupportFragmentManager().popBackStack();
        idle();

        choose(reader, R.id.btn_second_language);
        waitForPage(reader, "Noticias: Shoes that charge phones");
        assertEquals("Foto del art\u00edculo: Shoes that charge phones",
                ((Button) shown(reader).getView().findViewById(R.id.caption_text_btn)).getText().toString());
    }

    @Test
    public void readToMePlaysAndPausesTheArticlesSound() throws Exception {
        DetailActivity reader = loaded(0);
        final MediaPlayer player = ReflectionHelpers.getField(reader, "mediaPlayer");
        click(reader, R.id.btn_readto_me);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return player.isPlaying();
            }
        });
        assertEquals(DataSource.toDataSource(SOUNDS + "article1_en.mp3"), shadowOf(player).getDataSource());

        click(reader, R.id.btn_readto_me);
        assertFalse(player.isPlaying());
        click(reader, R.id.btn_readto_me);
        assertTrue(player.isPlaying());
    }

    @Test
    public void theSoundAndTextFollowTheChosenLanguageWhereTheArticleHasIt() throws Exception {
        // article 1 has all four languages and sounds
        DetailActivity reader = loaded(0);
        String[][] expected = {{"", "article1_en.mp3", "A ten-year-old"}, {"spanish", "article1_es.mp3", "Noticias:"},
                {"french", "article1_fr.mp3", "Nouvelles:"}, {"arabic", "article1_ar.mp3", "\u0623\u062e\u0628\u0627\u0631:"}};
        int[] buttons = {R.id.btn_first_language, R.id.btn_second_language, R.id.btn_third_language, R.id.btn_fourth_language};
        for (int i = 0; i < 4; i++) {
            choose(reader, buttons[i]);
            waitForPage(reader, expected[i][2]);
            assertEquals(SOUNDS + expected[i][1], shown(reader).getAudioUrl());
        }

        // article 4 has French text and only a French sound
        reader = loaded(3);
        click(reader, R.id.btn_readto_me);
        assertFalse(((MediaPlayer) ReflectionHelpers.getField(reader, "mediaPlayer")).isPlaying());
        choose(reader, R.id.btn_third_language);
        waitForPage(reader, "Nouvelles: Glasses that translate");
        final MediaPlayer player = ReflectionHelpers.getField(reader, "mediaPlayer");
        reader.findViewById(R.id.btn_readto_me).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return player.isPlaying();
            }
        });
        assertEquals(DataSource.toDataSource(SOUNDS + "article4_fr.mp3"), shadowOf(player).getDataSource());

        // an article without a language keeps its English text when that language is chosen
        PrefrenceUtils.setFrench(false);
        PrefrenceUtils.setSpanish(true);
        shown(reader).getUpdateData();
        idle();
        assertTrue(page(reader).contains("Glasses show subtitles"));
    }
}
