package com.belnevel.mediaapp.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * encode gives one key for spellings that sound alike. Input with no letters, and null, give "".
 */
public class MetaPhoneRussianTest {
    private final MetaPhoneRussian mMetaphone = new MetaPhoneRussian();

    @Test
    public void spellingsThatSoundAlikeGetOneKey() {
        // vowel classes, doubled letters, soft sign
        assertEquals(mMetaphone.encode("Россия"), mMetaphone.encode("расия"));
        assertEquals(mMetaphone.encode("Первый канал"), mMetaphone.encode("перьвый конал"));
        // devoicing at the end of a word and before a voiceless consonant
        assertEquals("ХЛИП", mMetaphone.encode("хлеб"));
        assertEquals(mMetaphone.encode("лодка"), mMetaphone.encode("лотка"));
        // A voiced consonant at the start of a word keeps its voicing, so these two keys differ.
        assertNotEquals(mMetaphone.encode("дом"), mMetaphone.encode("том"));
        // ЙО and ИО sound as one И
        assertEquals(mMetaphone.encode("Йод"), mMetaphone.encode("иод"));
        // Digits, spaces and punctuation are dropped, leaving an empty key.
        assertEquals("", mMetaphone.encode("24 / 7"));
        assertEquals("", mMetaphone.encode(null));
    }
}
