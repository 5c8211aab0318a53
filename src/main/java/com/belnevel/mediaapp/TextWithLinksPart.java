package com.belnevel.mediaapp;

/**
 * One piece of a text that the login screen joins into its footer; an empty link leaves the
 * piece as plain text.
 */
public class TextWithLinksPart {
    private final String mText;
    private final String mLink;

    /**
     * Both values are kept as given; neither null nor empty is checked here.
     */
    public TextWithLinksPart(String text, String link) {
        mText = text;
        mLink = link;
    }

    public String getText() {
        return mText;
    }

    public String getLink() {
        return mLink;
    }
}
