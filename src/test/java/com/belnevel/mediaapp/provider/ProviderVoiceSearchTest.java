/*
 * Tests the voice search provider against a local stub content server loaded from content.json.
 * Before each test the server's URL is placed in a system property the provider reads, and a
 * cookies file is written whose headers the provider must send with every request. A query URI
 * carries the spoken text, and the answer is a search-suggestion cursor of seven columns: matching
 * channels first, then cinema titles, then archive titles. The tests also check phonetic and genre
 * matching, the analytics file of past queries, and that empty or dummy queries send no title
 * search.
 */
package com.belnevel.mediaapp.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;

import com.belnevel.symphony.Utils;
import com.fasterxml.jackson.databind.ObjectMapper;

import mediaapp.content.ContentServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProviderVoiceSearchTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private ContentServer mServer;

    @Before
    public void startContentServer() throws Exception {
        // The stub serves the channel and VOD data from content.json and keeps a log of the
        // requests it receives.
        mServer = new ContentServer(new File("stubs/content-server/content.json"), 0);
        System.setProperty(ProviderVoiceSearch.SERVER_PROPERTY, mServer.url());
        // The provider reads request headers from InTV/MediaApp/Cookies.json under the files
        // directory; the cookie and device values written here are checked on every logged
        // request.
        File cookies = new File(Utils.getFilesDir(mApp), "InTV/MediaApp/Cookies.json");
        cookies.getParentFile().mkdirs();
        Files.write(cookies.toPath(), "{\"Cookie\":\"session=abc\",\"X-Device\":\"stb-1\"}".getBytes());
    }

    @After
    public void stop() {
        mServer.stop();
        // Clearing the property keeps the stub URL from leaking into other test classes.
        System.clearProperty(ProviderVoiceSearch.SERVER_PROPERTY);
    }

    private Cursor search(String text) {
        return mApp.getContentResolver().query(
                Uri.parse("content://tv.lfstrm.insys.voicesearch/search_suggest_query/" + Uri.encode(text)),
                null, null, null, null);
    }

    /** Each row as its seven fields. */
    private static List<List<String>> rows(Cursor cursor) {
        List<List<String>> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            List<String> row = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                row.add(cursor.getString(i));
            }
            rows.add(row);
        }
        return rows;
    }

    private static List<String> titles(Cursor cursor) {
        List<String> titles = new ArrayList<>();
        for (List<String> row : rows(cursor)) {
            titles.add(row.get(0));
        }
        return titles;
    }

    /**
     * Channels open the player screen by channel id, while cinema and archive titles open a
     * content card naming their source and content id.
     */
    private static final String PLAY = "insystv://show_screen?screen_id=player&content_type=TV&launch_source=AndroidTvVoiceSearch&channel_id=";
    private static final String CARD = "insystv://show_screen?screen_id=content_card&content_type=VOD&launch_source=AndroidTvVoiceSearch&source=";

    @Test
    public void voiceQueryAnswersMatchingChannelsThenTitles() throws Exception {
        Cursor cursor = search("news");
        assertArrayEquals(new String[] {SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_CONTENT_TYPE, SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA, SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
                SearchManager.SUGGEST_COLUMN_DURATION}, cursor.getColumnNames());
        List<List<String>> rows = rows(cursor);
        // Channel logos get a 400x225 size appended, content ids are URL-encoded (m/1 becomes
        // m%2F1), channels leave year and duration null, and durations are milliseconds: 7080000
        // is 118 minutes and 1800000 is 30 minutes.
        assertEquals(Arrays.asList(
                Arrays.asList("News 24", "TV", "video/mp4", "http://127.0.0.1/logos/ch5.png?width=400&height=225", PLAY + "ch5", null, null),
                Arrays.asList("newsroom today", "TV", "video/mp4", "http://127.0.0.1/logos/ch4.png?width=400&height=225", PLAY + "ch4", null, null),
                Arrays.asList("BBC News", "TV", "video/mp4", "http://127.0.0.1/logos/ch3.png?width=400&height=225", PLAY + "ch3", null, null),
                Arrays.asList("News of the World", "Кинотеатр", "video/mp4", "http://127.0.0.1/posters/m1.jpg", CARD + "cinema&content_id=m%2F1", "2020", "7080000"),
                Arrays.asList("The Newsroom", "Кинотеатр. Сериал", "video/mp4", "http://127.0.0.1/posters/s2.jpg", CARD + "cinema&content_id=s%2F2", "2012", "0"),
                Arrays.asList("Evening news", "Архив", "video/mp4", "http://127.0.0.1/posters/a1.jpg", CARD + "archive&content_id=a%2F1", "0", "1800000")),
                rows);

        List<String> requests = mServer.requests();
        Collections.sort(requests);
        for (String request : requests) {
            // The request log spells the header as X-device; the message argument names the
            // offending request if a header is missing.
            assertEquals(request, true, request.contains("Cookie=session=abc") && request.contains("X-device=stb-1"));
        }
        // After sorting, the distinct paths show exactly four endpoints were used: channels, the
        // VOD root, and the archive and cinema title searches.
        assertEquals(Arrays.asList("/channels", "/vod/v2", "/vod/v2/archive/search-titles", "/vod/v2/cinema/search-titles"),
                Arrays.asList(requests.stream().map(r -> r.split(" ")[0]).distinct().toArray()));

        search("Первый").close();
        // The analytics file holds a JSON string whose content is itself a JSON object, so Jackson
        // first unwraps the string and org.json then parses the object.
        String analytics = new ObjectMapper().readValue(new File(Utils.getFilesDir(mApp), "voiceSearchAnalytics.json"), String.class);
        JSONArray queries = new JSONObject(analytics).getJSONArray("titles");
        // Queries are kept in the order they were asked, Cyrillic included.
        assertEquals("[\"news\",\"Первый\"]", queries.toString());
    }

    @Test
    public void channelsMatchBySoundAndByGenre() {
        // The misspelled query only matches through its sound key, and the second query matches a
        // channel by genre rather than by name.
        assertEquals(Collections.singletonList("Первый канал"), titles(search("перьвый конал")));
        assertEquals(Collections.singletonList("Россия 24"), titles(search("новости дня")));
    }

    @Test
    public void emptyAndDummyQueriesAnswerNothing() {
        // A URI with no query path and the dummy query both answer a null cursor instead of an
        // empty one.
        assertNull(mApp.getContentResolver().query(Uri.parse("content://tv.lfstrm.insys.voicesearch"), null, null, null, null));
        assertNull(search("dummy"));
        // Neither query may reach the title-search endpoints of the stub server.
        assertEquals(Collections.emptyList(), mServer.requests().stream().filter(r -> r.contains("search-titles")).toList());
    }
}
