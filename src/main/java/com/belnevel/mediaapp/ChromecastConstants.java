package com.belnevel.mediaapp;

// Соединение приложения с Chromecast через данный класс, сдесь указывается уникальный идентификатор запущеного на стороне Chromecast receiver-приложения.
// Если идентификатор пуст, используется стандартный receiver.
public class ChromecastConstants {
    /**
     * Left empty, the options provider falls back to the standard receiver id.
     */
    public static String RECEIVER_APPLICATION_ID = "";
}
