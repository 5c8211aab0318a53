/*
 * Defines a numbered list of application variants as integer codes, plus one field, app, that
 * picks which variant this build represents. Other code can compare app against these codes to
 * branch per variant. The codes run from 1 to 83 without gaps or repeats, so each variant maps to
 * exactly one value.
 */
package com.belnevel.mediaapp;

// Конфигурация статической линковки приложения.

class ApplicationConfig {
    /**
     * Numbering starts at 1, so 0 is never a valid variant code and an app value of 0 would match
     * no constant. None of these fields is final, so they are not compile-time constants and
     * cannot serve as case labels in a switch. Comparisons against them have to use == or if
     * chains.
     */
    public static int APPLICATION_SMOTRESHKA = 1;
    public static int APPLICATION_SM_STABLE = 2;
    public static int APPLICATION_SMOTRESHKA_SBER = 3;
    public static int APPLICATION_SMOTRESHKA_SBER_BOX = 4;
    public static int APPLICATION_MEGAFON = 5;
    public static int APPLICATION_MEGAFON_MOBILE = 6;
    public static int APPLICATION_MEGAFON_VIDEOSTRONG = 7;
    public static int APPLICATION_MEGAFON_Q5 = 8;
    public static int APPLICATION_INTER = 9;
    public static int APPLICATION_KRISTALL = 10;
    public static int APPLICATION_N3 = 11;
    public static int APPLICATION_RTRS = 12;
    public static int APPLICATION_LETAY = 13;
    public static int APPLICATION_SIBSETI = 14;
    public static int APPLICATION_LOVIT = 15;
    public static int APPLICATION_LOVIT_DEFAULT_SIGNATURE = 16;
    public static int APPLICATION_GETT = 17;
    public static int APPLICATION_ACTIVTV = 18;
    public static int APPLICATION_KCELL_DEMO = 19;
    public static int APPLICATION_ALMATV = 20;
    public static int APPLICATION_SAMSUNGTV = 21;
    public static int APPLICATION_SEVENSKYTV = 22;
    public static int APPLICATION_TELEKARTA = 23;
    public static int APPLICATION_ALTELTV = 24;
    public static int APPLICATION_CELLCARDTV = 25;
    public static int APPLICATION_BEELINETV = 26;
    public static int APPLICATION_TELE2TV = 27;
    public static int APPLICATION_QINO = 28;
    public static int APPLICATION_MTSTV = 29;
    public static int APPLICATION_MTSHOTELS = 30;
    public static int APPLICATION_TATTELEKOMTV = 31;
    public static int APPLICATION_BEETV = 32;
    public static int APPLICATION_TTC = 33;
    public static int APPLICATION_ttc_home = 34;
    public static int APPLICATION_TTKTV = 35;
    public static int APPLICATION_BEELINEAMTV = 36;
    public static int APPLICATION_OTV = 37;
    public static int APPLICATION_OTV_plus = 38;
    public static int APPLICATION_ALMAGROUP = 39;
    public static int APPLICATION_NTVPLUS = 40;
    public static int APPLICATION_GALAMTV = 41;
    public static int APPLICATION_GALAMTVDEMO = 42;

    /**
     * Numbering continues from 42 across the blank line without a gap. Inserting a variant in the
     * middle would force every later value to shift or be reused, while appending after the last
     * code keeps existing values stable.
     */
    public static int APPLICATION_DARPLAY = 43;
    public static int APPLICATION_VIRGIN = 44;

    public static int APPLICATION_VOLNA = 45;
    public static int APPLICATION_UFANET = 46;
    public static int APPLICATION_AKADOTV = 47;
    public static int APPLICATION_ZELENAYATV = 48;
    public static int APPLICATION_MGTS = 49;
    public static int APPLICATION_PROGTEH = 50;
    public static int APPLICATION_GPM = 51;
    public static int APPLICATION_CHANNELONE = 52;
    public static int APPLICATION_TNT = 53;
    public static int APPLICATION_QWERTY = 54;
    public static int APPLICATION_SETANTA = 55;
    public static int APPLICATION_RZD = 56;
    public static int APPLICATION_KAZTELEKOM = 57;
    public static int APPLICATION_UCELL = 58;
    public static int APPLICATION_AZCONNECT = 59;
    public static int APPLICATION_UZTELECOM = 60;
    public static int APPLICATION_uztel_b2b = 61;
    public static int APPLICATION_UZTELECOMVIP = 62;
    public static int APPLICATION_MEGACOM = 63;
    public static int APPLICATION_OZBEELINE = 64;
    public static int APPLICATION_KCELL = 65;
    public static int APPLICATION_KAZTELEKOMB2B = 66;
    public static int APPLICATION_KIVI = 67;
    public static int APPLICATION_TRICOLOR = 68;
    public static int APPLICATION_METROSET = 69;
    public static int APPLICATION_RTVI = 70;
    public static int APPLICATION_MEGAITV = 71;
    public static int APPLICATION_PAZL = 72;
    public static int APPLICATION_POST = 73;
    public static int APPLICATION_Vainakh = 74;
    public static int APPLICATION_INSYS = 75;
    public static int APPLICATION_ORIONTV = 76;
    public static int APPLICATION_ZALA = 77;
    public static int APPLICATION_SARKOR = 78;
    public static int APPLICATION_FILMODOS = 79;
    public static int APPLICATION_AVANTA = 80;
    public static int APPLICATION_AJOYIB = 81;
    public static int APPLICATION_HOPHOP = 82;
    /**
     * This is the highest code in the list, so a newly appended variant would take 84 to keep
     * every value unique.
     */
    public static int APPLICATION_VTB = 83;
    /**
     * This selects the build: app holds the value of APPLICATION_INSYS, that is 75, copied when
     * the class is initialized. Because it is a copy of an int, a later assignment to
     * APPLICATION_INSYS does not change app. To build another variant, change the constant named
     * on this line.
     */
    public static int app = ApplicationConfig.APPLICATION_INSYS; // КОНФИГУРАЦИЯ СБОРКИ.
}
