package com.prirovo.newsomatic.schoolpro.utils;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class PrefrenceUtilsTest {

    @Test
    public void defaultsAreWhatTheCallersNeed() {
        assertNull(PrefrenceUtils.getLoginToken());
        assertEquals("0", PrefrenceUtils.getChatAvailable());
        assertEquals(-2, PrefrenceUtils.getEditionIdForUpdate());
        assertEquals(-1, PrefrenceUtils.getUserPicId());
        assertTrue(PrefrenceUtils.isEnglish());
        assertTrue(PrefrenceUtils.isSoundOn());
        assertFalse(PrefrenceUtils.isSyncDone());
        assertFalse(PrefrenceUtils.isAppActive());
    }

    @Test
    public void eachGetterReadsWhatItsSetterWrote() {
        PrefrenceUtils.saveLoginToken("t1");
        PrefrenceUtils.saveUserInfo("Ada", 42L);
        PrefrenceUtils.saveUserProfilePicPath("https://x/a.png");
        PrefrenceUtils.saveUserProfilePicId(5);
        PrefrenceUtils.saveUserProfilePicViewId(6);
        PrefrenceUtils.setCurrentProfileViewFromRes(true);
        PrefrenceUtils.saveProfileViewPosition("1||0||10||20");
        PrefrenceUtils.setSkip(true);
        PrefrenceUtils.setTeacher(true);
        PrefrenceUtils.setChatAvailable("1");
        PrefrenceUtils.setGrade("56");
        PrefrenceUtils.setSoundOn(false);
        PrefrenceUtils.setEnglish(false);
        PrefrenceUtils.setSpanish(true);
        PrefrenceUtils.setFrench(true);
        PrefrenceUtils.setArabic(true);
        PrefrenceUtils.setIsAppActive(false);
        PrefrenceUtils.setAppUrl("https://store.example/x");
        PrefrenceUtils.setSyncStatus(true);
        PrefrenceUtils.setEditionIdForUpdate(3);
        PrefrenceUtils.setEditionLast(357);
        PrefrenceUtils.setLaunchCount(2);
        PrefrenceUtils.savePuzzleImage1("p1");
        PrefrenceUtils.savePuzzleImage2("p2");

        assertEquals("t1", PrefrenceUtils.getLoginToken());
        assertEquals("Ada", PrefrenceUtils.getUserName());
        assertEquals(42L, PrefrenceUtils.getUserDOB());
        assertEquals("https://x/a.png", PrefrenceUtils.getUserPicUrl());
        assertEquals(5, PrefrenceUtils.getUserPicId());
        assertEquals(6, PrefrenceUtils.getUserPicViewId());
        assertTrue(PrefrenceUtils.isCurrentProfileViewFromRes());
        assertEquals("1||0||10||20", PrefrenceUtils.getProfileViewPosition());
        assertTrue(PrefrenceUtils.isSkipped());
        assertTrue(PrefrenceUtils.getTeacher());
        assertEquals("1", PrefrenceUtils.getChatAvailable());
        assertEquals("56", PrefrenceUtils.getGrade());
        assertFalse(PrefrenceUtils.isSoundOn());
        assertFalse(PrefrenceUtils.isEnglish());
        assertTrue(PrefrenceUtils.isSpanish());
        assertTrue(PrefrenceUtils.isFrench());
        assertTrue(PrefrenceUtils.isArabic());
        assertFalse(PrefrenceUtils.isAppActive());
        assertEquals("https://store.example/x", PrefrenceUtils.getAppUrl());
        assertTrue(PrefrenceUtils.isSyncDone());
        assertEquals(3, PrefrenceUtils.getEditionIdForUpdate());
        assertEquals(357, PrefrenceUtils.getEditionLast());
        assertEquals(2, PrefrenceUtils.getLaunchCount());
        assertEquals("p1", PrefrenceUtils.getPuzzleImage1());
        assertEquals("p2", PrefrenceUtils.getPuzzleImage2());

        PrefrenceUtils.saveUserInfo(null, 0L);
        assertNull(PrefrenceUtils.getUserName());
        assertEquals(0L, PrefrenceUtils.getUserDOB());
    }
}
