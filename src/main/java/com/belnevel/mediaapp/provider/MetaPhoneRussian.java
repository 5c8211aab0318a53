package com.belnevel.mediaapp.provider;

import java.util.Locale;

/**
 * Phonetic key of a Russian text, so that spellings that sound alike get one key: letters are
 * upper-cased and everything else dropped, vowels fall into three classes, voiced consonants are
 * devoiced at the end of a word and before a voiceless one, soft and hard signs are dropped and
 * repeated letters collapse. For example "Первый канал" and "перьвый конал" both give "ПИРВАИКАНАЛ".
 */
public class MetaPhoneRussian {
    private static final String VOICED = "БВГДЖЗ";
    private static final String DEVOICED = "ПФКТШС";
    private static final String VOICELESS = "ПФКТШСХЦЧЩ";
    private static final String SIGNS = "ЬЪ";

    /**
     * Returns the key, "" when the text holds no letter.
     */
    public String encode(String text) {
        StringBuilder key = new StringBuilder();
        if (text == null) {
            return "";
        }
        // Locale.ROOT keeps upper-casing the same whatever the device locale; Ё becomes Е so that
        // it joins the И class.
        String upper = text.toUpperCase(Locale.ROOT).replace('Ё', 'Е');
        for (int i = 0; i < upper.length(); i++) {
            char c = upper.charAt(i);
            // Spaces, digits and punctuation are dropped. Latin letters pass through unchanged,
            // since isLetter accepts them.
            if (!Character.isLetter(c) || SIGNS.indexOf(c) >= 0) {
                continue;
            }
            char next = nextSound(upper, i + 1);
            char sound;
            if (c == 'Й' || c == 'И') {
                sound = 'И';
                // ЙО, ИО, ЙЕ and ИЕ sound as one И
                if (next == 'О' || next == 'Е') {
                    // Moves i onto that vowel, past any sign in between, so the loop's i++ skips
                    // it: "ЙОД" gives "ИТ".
                    i = upper.indexOf(next, i + 1);
                }
            } else if ("АОЫЯ".indexOf(c) >= 0) {
                sound = 'А';
            } else if ("ЕЭ".indexOf(c) >= 0) {
                sound = 'И';
            } else if (c == 'Ю') {
                sound = 'У';
            } else if (VOICED.indexOf(c) >= 0 && (next == 0 || VOICELESS.indexOf(next) >= 0)) {
                sound = DEVOICED.charAt(VOICED.indexOf(c));
            } else {
                sound = c;
            }
            // Compares with the last sound kept, across word boundaries too, so "ТТ" and "Д Т"
            // both leave one Т.
            if (key.length() == 0 || key.charAt(key.length() - 1) != sound) {
                key.append(sound);
            }
        }
        return key.toString();
    }

    /**
     * The next letter of the same word, soft and hard signs skipped; 0 at the end of the word.
     */
    private static char nextSound(String text, int from) {
        for (int i = from; i < text.length(); i++) {
            char c = text.charAt(i);
            // Any non-letter ends the word, so a voiced letter before a space or a digit devoices.
            if (!Character.isLetter(c)) {
                return 0;
            }
            if (SIGNS.indexOf(c) < 0) {
                return c;
            }
        }
        return 0;
    }
}
