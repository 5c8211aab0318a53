/*
 * Answers the platform's search-suggestion queries by asking a content server for live channels
 * and on-demand titles that match the query text, and returns them as one merged cursor. query
 * loads request headers from a cookies JSON file, refreshes the map of on-demand sources and
 * appends the query to an analytics JSON file. It then runs a channel lookup and one title search
 * per source on a thread pool. Each result set is parsed into VideoMetaData, sorted by the text it
 * shares with the query and copied into seven-column rows. Failures are swallowed, leaving a
 * missing cursor, list or row instead of an exception.
 */
package com.belnevel.mediaapp.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belnevel.symphony.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only query does real work; getType, insert, delete and update return null or 0.
 */
public class ProviderVoiceSearch extends ContentProvider
{
    private static final String URL_SCHEME = "insystv";
    /**
     * Default server base, used whenever the SERVER_PROPERTY system property is unset; every
     * request path is appended to it.
     */
    private static final String SERVER_PROD = "https://api.streaming.example";
    /** JVM system property that points the content server elsewhere, for example at this machine. */
    static final String SERVER_PROPERTY = "mediaapp.contentServer";

    /**
     * Deep link for an on-demand title: the source id is appended here, then makeVodTitlesList
     * adds the content_id parameter with the URL-encoded title id.
     */
    private static final String DEEPLINK_SHOW_CONTENT_CARD = URL_SCHEME + "://show_screen?screen_id=content_card&content_type=VOD&launch_source=AndroidTvVoiceSearch&source=";
    /**
     * Deep link that opens the player on a live channel; addChannelsMetaData appends the channel
     * id taken from the server JSON.
     */
    private static final String DEEPLINK_PLAY_CHANNEL = URL_SCHEME + "://show_screen?screen_id=player&content_type=TV&launch_source=AndroidTvVoiceSearch&channel_id=";

    /**
     * Sent as the limit query parameter of every per-source title search.
     */
    private static final String VOD_LIMIT = "5";
    /**
     * Appended as width and height parameters to channel logo URLs only; on-demand poster paths
     * are used as the server gives them.
     */
    private static final String THUMBNAIL_WIDTH = "400";
    private static final String THUMBNAIL_HEIGHT = "225";
    private static final String MIME_TYPE = "video/mp4";
    /**
     * Shared Jackson mapper, used only to read and write the analytics file.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Column count of the channel and title cursors, equal to the number of suggestion columns in
     * VIDEO_META_DATA_CURSOR; row arrays are built in that same column order.
     */
    private static final int NUM_FIELDS = 7;

    /**
     * Resolved against the directory from Utils.getFilesDir; the file holds a flat JSON object
     * whose keys and values are sent as request headers.
     */
    private static final String PATH_TO_COOKIES = "/InTV/MediaApp/Cookies.json";
    /**
     * Kept in the same directory; holds a JSON object with a titles array of recorded query texts.
     */
    private static final String ANALYTICS_FILE_NAME = "voiceSearchAnalytics.json";

    /**
     * Set by parseCookies at the start of each query. It keeps its previous value, which is null
     * before the first successful read, when the file cannot be read. While it is null, addCookies
     * adds no headers.
     */
    private JSONObject m_cookiesJson;

    /**
     * Maps a source id to its display title. setSources fills it, and the search tasks read it
     * from pool threads. getVodTitlesMetaData starts one task per key, and each key's title
     * becomes the subtitle of that source's results. Entries are only added or overwritten, never
     * removed.
     */
    Map<String,String> m_sources = new ConcurrentHashMap<>();

    /**
     * Has the suggestion columns but no rows and is never written to; query puts it first in every
     * merged result, ahead of the channel and title cursors.
     */
    private static MatrixCursor VIDEO_META_DATA_CURSOR = new MatrixCursor(new String[] {
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_CONTENT_TYPE,
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
            SearchManager.SUGGEST_COLUMN_DURATION
    });

    /**
     * One suggestion row; fields follow the cursor column order. productionYear and duration stay
     * 0 when the server gives none, and channel rows pass null for them instead.
     */
    class VideoMetaData
    {
        public String title;
        public String subtitle;
        public String mimeType;
        public String imagePath;
        public String deepLinkUrl;
        public int productionYear;
        public int duration;
    }


    /**
     * No setup is done here; cookies and sources are reloaded on every query instead.
     */
    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Both run before the empty-query check, so even a rejected query rereads the cookies file
        // and asks the server for sources.
        parseCookies();
        setSources();

        try
        {
            String titleQuery = uri.getLastPathSegment();

            // A null, empty or literal "dummy" last path segment yields null, meaning no
            // suggestions.
            if(titleQuery == null || titleQuery.isEmpty() || titleQuery.compareTo( "dummy" ) == 0 )
            {
                return null;
            }
            else
            {
                // Recorded before any search, so the query is kept even if every lookup fails.
                saveTitleForFirebaseAnalytics(titleQuery);

                // Pool size equals the processor count; the channel task and the per-source title
                // tasks all run on it.
                ExecutorService pool = Executors.newFixedThreadPool( Runtime.getRuntime().availableProcessors() );

                // Blocks until the channel task finishes, and only then are title searches
                // submitted, so the two phases run one after the other.
                MatrixCursor channelsCursor = getChannelsCursor( pool, titleQuery );
                MatrixCursor vodTitlesCursor = getVodTitlesCursor( pool, titleQuery );

                // Both helpers have already waited for their tasks, so shutdown only lets the idle
                // threads exit.
                pool.shutdown();

                // Either data cursor may be null after a failure; MergeCursor skips null entries.
                return new MergeCursor( new Cursor[] { VIDEO_META_DATA_CURSOR, channelsCursor, vodTitlesCursor } );
            }
        }
        catch (Exception ex)
        {
            // Any exception here falls through to the null return below.
            ;
        }

        return null;
    }

    /**
     * Submits one ChannelsCursorMaker and waits on its Future; an interrupt or a task failure
     * leaves the result null.
     */
    private MatrixCursor getChannelsCursor( ExecutorService pool, String titleQuery )
    {
        MatrixCursor channelsCursor = null;

        try
        {
            channelsCursor = pool.submit( new ChannelsCursorMaker( titleQuery ) ).get();
        }
        catch ( Exception e )
        {
            ;
        }

        return channelsCursor;
    }

    /**
     * Gathers titles from every source, sorts them with the same ranking used for channels and
     * copies each into a row. Any failure returns null and so drops all titles at once.
     */
    private MatrixCursor getVodTitlesCursor( ExecutorService pool, String titleQuery )
    {
        MatrixCursor vodTitlesCursor = null;

        try
        {
            List<VideoMetaData> vodTitles = getVodTitlesMetaData( pool, titleQuery );

            Collections.sort( vodTitles, getVideoDataComparator( titleQuery ) );

            vodTitlesCursor = new MatrixCursor( new String[ NUM_FIELDS ] );

            for ( VideoMetaData vodTitle : vodTitles )
            {
                vodTitlesCursor.addRow( new Object[]{
                        vodTitle.title,
                        vodTitle.subtitle,
                        vodTitle.mimeType,
                        vodTitle.imagePath,
                        vodTitle.deepLinkUrl,
                        vodTitle.productionYear,
                        vodTitle.duration
                } );
            }
        }
        catch ( Exception e )
        {
            ;
        }

        return vodTitlesCursor;
    }

    /**
     * Creates one VodTitlesListGenerator per source id. invokeAll returns only after every task
     * has finished, and sources whose task returned null are skipped. With no known sources the
     * result is an empty list.
     */
    private List<VideoMetaData> getVodTitlesMetaData( ExecutorService pool, String titleQuery ) throws Exception
    {
        List<VideoMetaData> vod_titles = new ArrayList<>();

        List<Callable<List<VideoMetaData>>> callables = new ArrayList<>();

        for( String sourceId : m_sources.keySet() )
        {
            callables.add( new VodTitlesListGenerator( sourceId, titleQuery ) );
        }

        List<Future<List<VideoMetaData>>> futures = pool.invokeAll( callables );

        for ( Future<List<VideoMetaData>> future : futures )
        {
            // Cannot block, since invokeAll already waited; call catches its own errors and
            // returns null rather than throwing.
            List<VideoMetaData> sourceVodTitleList = future.get();

            if( sourceVodTitleList != null )
            {
                vod_titles.addAll( sourceVodTitleList );
            }
        }

        return vod_titles;
    }


    /**
     * Fetches one source's search response and turns it into VideoMetaData; returns null on any
     * network or parse failure.
     */
    class VodTitlesListGenerator implements Callable<List<VideoMetaData>>
    {
        private String m_sourceId;
        private String m_vodTitle;

        VodTitlesListGenerator( String sourceId, String vodTitle )
        {
            m_sourceId = sourceId;
            m_vodTitle = vodTitle;
        }

        @Override
        public List<VideoMetaData> call()
        {
            try
            {
                String jsonStrVodTitles = getJsonStrVodByTitle( m_sourceId, m_vodTitle );

                return makeVodTitlesList( m_sourceId, jsonStrVodTitles );
            }
            catch ( Exception e )
            {
                ;
            }

            return null;
        }
    }

    /**
     * Downloads the full channel list and filters it against the query; returns null on any
     * failure.
     */
    class ChannelsCursorMaker implements Callable<MatrixCursor>
    {
        private String m_channelTitle;

        ChannelsCursorMaker( String channelTitle )
        {
            m_channelTitle = channelTitle;
        }

        @Override
        public MatrixCursor call()
        {
            try
            {
                String jsonStr = getChannelsJsonStr();

                return makeCursorWithMatchingChannels( m_channelTitle, jsonStr );
            }
            catch ( Exception e )
            {
                ;
            }

            return null;
        }
    }

    /**
     * Expects an object with a channels array. A missing key throws, and the calling task turns
     * that into a null cursor. Matching entries are ranked and copied into rows.
     */
    private MatrixCursor makeCursorWithMatchingChannels( String titleQuery, String jsonStr ) throws Exception
    {
        JSONObject jsonObject = new JSONObject( jsonStr );

        JSONArray jsonArrayChannels = jsonObject.getJSONArray( "channels" );

        List<VideoMetaData> channels = getChannelsMetaData( jsonArrayChannels, titleQuery );

        Collections.sort( channels, getVideoDataComparator( titleQuery ) );

        MatrixCursor channelsCursor = new MatrixCursor( new String[ NUM_FIELDS ] );

        for ( VideoMetaData channel : channels )
        {
            // production year and duration are left empty for channels
            channelsCursor.addRow( new Object[]{
                    channel.title,
                    channel.subtitle,
                    channel.mimeType,
                    channel.imagePath,
                    channel.deepLinkUrl,
                    null,
                    null
            } );
        }

        return channelsCursor;
    }

    private String getChannelTitle( JSONObject jsonChannelMetaInfo ) throws Exception
    {
        String title = jsonChannelMetaInfo.getString( "title" );

        // strip everything up to and including the first '_'
        int separatorIndx = title.indexOf( '_' );

        if ( separatorIndx != -1 )
        {
            // Example: "12_News" becomes "News", "a_b_c" becomes "b_c", and a title without '_' is
            // returned unchanged.
            title = title.substring( separatorIndx + 1 );
        }

        return title;
    }

    /**
     * A channel is kept when its title contains the whole query ignoring case, or when both
     * encoded forms are non-empty and equal ignoring case. It is also kept when any of its genres
     * appears inside the query. Example: the query "sport news" keeps a channel with genre
     * "Sport", because the lowered query contains "sport". The query is encoded once and each
     * channel title once.
     */
    private List<VideoMetaData> getChannelsMetaData( JSONArray channelsArray, String searchTitle ) throws Exception
    {
        MetaPhoneRussian metaphone = new MetaPhoneRussian();

        String searchTitleEncoded = metaphone.encode( searchTitle );
        // An empty query encoding turns off the encoded comparison below, so two empty encodings
        // never count as a match.
        boolean hasTitleQueryEncoded = !searchTitleEncoded.isEmpty();


        String searchTitleEncodedLowerCase = searchTitleEncoded.toLowerCase();
        String searchTitleLowerCase = searchTitle.toLowerCase();

        ArrayList<VideoMetaData> channelsData = new ArrayList<>();

        for ( int i = 0; i < channelsArray.length(); ++i )
        {
            // Each channel is parsed in its own try, so a malformed entry is skipped without
            // losing the rest.
            try
            {
                JSONObject channel = channelsArray.getJSONObject( i );

                JSONObject jsonChannelInfo = channel.getJSONObject( "info" );

                JSONObject jsonChannelMetaInfo = jsonChannelInfo.getJSONObject( "metaInfo" );

                String channelTitle = getChannelTitle( jsonChannelMetaInfo );

                JSONArray channelGenres = jsonChannelMetaInfo.optJSONArray( "genres" );

                boolean containsGenres = false;

                if( channelGenres != null )
                {
                    for ( int j = 0; j < channelGenres.length(); ++j )
                    {
                        String genre = channelGenres.getString( j ).toLowerCase();

                        if( searchTitleLowerCase.contains( genre ) )
                        {
                            containsGenres = true;
                            break;
                        }
                    }
                }


                String channelTitleEncoded = metaphone.encode( channelTitle );
                boolean hasChannelTitleEncoded = !channelTitleEncoded.isEmpty();


                boolean isEqualTitlesEncoded = channelTitleEncoded.toLowerCase().equals( searchTitleEncodedLowerCase );
                boolean containsTitle = channelTitle.toLowerCase().contains( searchTitleLowerCase );


                boolean canHandleTitle;

                // Without two non-empty encodings, only the plain substring test can match the
                // title.
                if( hasTitleQueryEncoded && hasChannelTitleEncoded )
                    canHandleTitle = containsTitle || isEqualTitlesEncoded;
                else
                    canHandleTitle = containsTitle;


                if( canHandleTitle || containsGenres )
                {
                    addChannelsMetaData( channelTitle, channel, channelsData );
                }
            }
            catch ( Exception ex )
            {
                ;
            }
        }

        return channelsData;
    }

    /**
     * Uses the first thumbnail's url. A channel without info.mediaInfo.thumbnails or without an id
     * throws here, and the per-entry catch in getChannelsMetaData drops it.
     */
    private void addChannelsMetaData( String channelTitle, JSONObject channel, List<VideoMetaData> channelsData  ) throws Exception
    {
        // assume thumbnails exist for declared channels
        String tvgChannelLogoUrl = channel.getJSONObject( "info" ).getJSONObject( "mediaInfo" ).getJSONArray( "thumbnails" ).getJSONObject( 0 ).getString( "url" );

        String channelId = channel.getString( "id" );

        VideoMetaData channelData = new VideoMetaData();
        channelData.title = channelTitle;
        channelData.subtitle = "TV";
        channelData.mimeType = MIME_TYPE;
        // Example: a logo url L becomes L?width=400&height=225.
        channelData.imagePath = tvgChannelLogoUrl + "?width=" + THUMBNAIL_WIDTH + "&height=" + THUMBNAIL_HEIGHT;
        channelData.deepLinkUrl = DEEPLINK_PLAY_CHANNEL + channelId;

        channelsData.add( channelData );
    }


    /**
     * Ranks titles by their longest common substring with the query, longest first. When two
     * titles share the same substring, the one where it starts earlier comes first, then the
     * shorter title. Example: for the query "news", "World News" and "News 24" both share "news".
     * It is found at index 6 and index 0, so "News 24" sorts first.
     */
    private Comparator<VideoMetaData> getVideoDataComparator( final String titleQuery )
    {
        return new Comparator<VideoMetaData>()
        {
            @Override
            public int compare( VideoMetaData lhs, VideoMetaData rhs )
            {
                String commonSubstringLhs = getLongestCommonSubstring( lhs.title, titleQuery );
                String commonSubstringRhs = getLongestCommonSubstring( rhs.title, titleQuery );

                int titlePriority;

                if ( commonSubstringLhs.equals( commonSubstringRhs ) )
                {
                    // Integer values are compared with equals, since == on boxed values is an
                    // identity test.
                    // The common part is lower case, so it is looked for in the lower-case title.
                    Integer occurrenceIndexLhs = lhs.title.toLowerCase().indexOf( commonSubstringLhs );
                    Integer occurrenceIndexRhs = rhs.title.toLowerCase().indexOf( commonSubstringRhs );

                    if( !occurrenceIndexLhs.equals( occurrenceIndexRhs ) )
                        titlePriority = occurrenceIndexLhs - occurrenceIndexRhs;
                    else
                        titlePriority = lhs.title.length() - rhs.title.length();
                }
                else
                {
                    // The reversed subtraction puts the longer shared substring first; different
                    // substrings of equal length compare as equal.
                    titlePriority = commonSubstringRhs.length() - commonSubstringLhs.length();
                }

                return titlePriority;
            }
        };
    }

    /**
     * Expects an object with a titles array. Each entry needs title, posters[0].path and id, and
     * entries missing any of them are skipped by the per-entry catch. years and duration are
     * optional.
     */
    private List<VideoMetaData> makeVodTitlesList( String source_id, String jsonStr ) throws Exception
    {
        List<VideoMetaData> vodTitles = new ArrayList<>();

        JSONObject jsonObject = new JSONObject( jsonStr );

        JSONArray jsonArrayTitles = jsonObject.getJSONArray( "titles" );

        for ( int i = 0; i < jsonArrayTitles.length(); ++i )
        {
            try
            {
                JSONObject vodTitle = jsonArrayTitles.getJSONObject( i );

                String vodTitleStr = vodTitle.getString( "title" );

                JSONArray posters = vodTitle.getJSONArray( "posters" );
                String posterPath = posters.getJSONObject( 0 ).getString( "path" );

                String vodTitleId = vodTitle.getString( "id" );

                JSONArray productionDates = vodTitle.optJSONArray( "years" );
                // Only the first year is used; a missing array or a non-numeric first element
                // gives 0, which leaves productionYear unset.
                int productionYear = ( productionDates == null ) ? 0 : productionDates.optInt( 0 );

                int duration = vodTitle.optInt( "duration" );

                VideoMetaData vodTitleMetaData = new VideoMetaData();
                vodTitleMetaData.title = vodTitleStr;
                // The subtitle is the source's display title from m_sources.
                vodTitleMetaData.subtitle = m_sources.get( source_id );

                // Titles from any source other than "archive" that report hasSeries get a fixed
                // suffix on the subtitle.
                if( !source_id.equals( "archive" ) && vodTitle.optBoolean( "hasSeries" ) )
                    vodTitleMetaData.subtitle += ". Сериал";

                vodTitleMetaData.mimeType = MIME_TYPE;
                vodTitleMetaData.imagePath = posterPath;
                // Example: source "films" with id "a b" gives a link ending in
                // source=films&content_id=a+b.
                vodTitleMetaData.deepLinkUrl = DEEPLINK_SHOW_CONTENT_CARD + source_id + "&content_id=" + URLEncoder.encode( vodTitleId, "UTF-8" );

                if( productionYear != 0 )
                    vodTitleMetaData.productionYear = productionYear;

                // The server value is multiplied by 1000, so 5400 becomes 5400000, because the
                // suggestion duration column is in milliseconds.
                if( duration != 0 )
                    vodTitleMetaData.duration = duration * 1000;

                vodTitles.add( vodTitleMetaData );
            }
            catch ( Exception ex )
            {
                ;
            }
        }

        return vodTitles;
    }

    /**
     * Fetches the source list from /vod/v2 and stores each id and title pair, replacing the title
     * of an id already present. Any failure leaves the map unchanged, so sources loaded earlier
     * stay in use.
     */
    private void setSources()
    {
        try
        {
            URL url = new URL( server() + "/vod/v2" );

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            addCookies( connection );

            // The same 3-second connect and read limits are used by all three requests.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);

            InputStreamReader isr = new InputStreamReader( connection.getInputStream() );

            String jsonStr = getStringFromStream( isr );

            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArraySources = jsonObject.getJSONArray( "sources" );

            for(int i = 0; i < jsonArraySources.length(); ++i )
            {
                JSONObject source = jsonArraySources.getJSONObject( i );

                String id = source.getString( "id" );
                String title = source.getString( "title" );

                m_sources.put( id, title );
            }
        }
        catch( Exception e )
        {
            ;
        }
    }


    /**
     * Read on every request, so setting the system property redirects all three endpoints.
     */
    private static String server()
    {
        return System.getProperty( SERVER_PROPERTY, SERVER_PROD );
    }

    /**
     * Returns the raw body of /channels, fetched with the cookie headers.
     */
    private String getChannelsJsonStr() throws Exception
    {
        URL url = new URL( server() + "/channels" );

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        addCookies( connection );

        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);

        InputStreamReader isr = new InputStreamReader( connection.getInputStream() );

        return getStringFromStream( isr );
    }

    /**
     * Example: the query "Big Show" for source "films" requests
     * /vod/v2/films/search-titles?limit=5&query=big+show.
     */
    private String getJsonStrVodByTitle( String source_id, String title ) throws Exception
    {
        title = title.toLowerCase();

        String queryStr = "/vod/v2/" + source_id + "/search-titles?limit=" + VOD_LIMIT + "&query=" + URLEncoder.encode( title, "UTF-8" );

        URL url = new URL( server() + queryStr );

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        addCookies( connection );

        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);

        InputStreamReader isr = new InputStreamReader( connection.getInputStream() );

        return getStringFromStream( isr );
    }

    /**
     * Reads the whole cookies file and parses it as JSON; on any failure m_cookiesJson keeps its
     * previous value.
     */
    private void parseCookies()
    {
        try
        {
            String filesDirPath = Utils.getFilesDir( getContext() );

            // FileReader is an InputStreamReader, so getStringFromStream can read it.
            FileReader fileReader = new FileReader( filesDirPath + PATH_TO_COOKIES );

            String cookiesJsonStr = getStringFromStream( fileReader );

            m_cookiesJson = new JSONObject( cookiesJsonStr );
        }
        catch ( Exception ex )
        {
            ;
        }
    }

    /**
     * Sends each top-level key and value of the cookies JSON as a request header. When
     * m_cookiesJson is null, the exception is caught and the request goes out without these
     * headers. Headers set before a failure stay set.
     */
    private void addCookies( HttpURLConnection connection )
    {
        try
        {
            Iterator<String> keys = m_cookiesJson.keys();

            while ( keys.hasNext() )
            {
                String key = keys.next();

                String value = m_cookiesJson.getString( key );

                connection.setRequestProperty( key, value );
            }
        }
        catch (Exception ex )
        {
            ;
        }
    }


    /**
     * Appends the query to the titles array in the analytics file. A fresh file is written when it
     * is missing, empty or has no titles array.
     */
    private void saveTitleForFirebaseAnalytics( String titleQuery )
    {
        try
        {
            File file = new File( Utils.getFilesDir( getContext() ) + "/" + ANALYTICS_FILE_NAME );

            if( !file.exists() || file.length() == 0 )
            {
                writeTitleForFirebaseAnalytics( file, titleQuery );
            }
            else
            {
                JSONObject jsonFile = MAPPER.readValue( file, JSONObject.class );

                JSONArray titlesArray = jsonFile.optJSONArray( "titles" );

                if( titlesArray == null )
                {
                    writeTitleForFirebaseAnalytics( file, titleQuery );
                }
                else
                {
                    titlesArray.put( titleQuery );
                    // Serializes the object's JSON text through the mapper, replacing the file's
                    // previous contents.
                    MAPPER.writeValue( file, jsonFile.toString() );
                }
            }
        }
        catch ( Exception ex )
        {
            ;
        }
    }

    /**
     * Replaces the file with an object whose titles array holds only this query.
     */
    private void writeTitleForFirebaseAnalytics( File file, String titleQuery )
    {
        try
        {
            JSONObject jsonFile = new JSONObject();
            JSONArray titlesArray = new JSONArray();

            titlesArray.put( titleQuery );

            jsonFile.put( "titles", titlesArray );

            MAPPER.writeValue( file, jsonFile.toString() );
        }
        catch ( Exception ex )
        {
            ;
        }
    }


    /**
     * Finds the case-insensitive longest common substring by dynamic programming. c[i][j] is the
     * length of the common run ending at lhs[i] and rhs[j]. On each new maximum, the builder is
     * rebuilt from lhs if the run starts at a new index. Otherwise the current character is
     * appended. Ties keep the run found first. Example: "World News" and "news" give "news". The
     * result comes from the lowered lhs, and the table uses lhs.length times rhs.length ints.
     */
    private static String getLongestCommonSubstring( String lhs, String rhs )
    {
        StringBuilder sb = new StringBuilder();

        // A null or empty argument gives an empty string; the comparator then falls back to index
        // and length.
        if (lhs == null || lhs.isEmpty() || rhs == null || rhs.isEmpty())
        {
            return "";
        }

        lhs = lhs.toLowerCase();
        rhs = rhs.toLowerCase();

        int c[][] = new int[lhs.length()][rhs.length()];
        int longest = 0;

        int index = 0;
        int last = 0;

        for (int i = 0; i < lhs.length(); i++)
        {
            for (int j = 0; j < rhs.length(); j++)
            {
                if (lhs.charAt(i) == rhs.charAt(j))
                {
                    // A run in the first row or column cannot extend a diagonal, so it starts at
                    // 1.
                    if ((i == 0) || (j == 0))
                    {
                        c[i][j] = 1;
                    }
                    else
                    {
                        c[i][j] = c[i - 1][j - 1] + 1;
                    }


                    if (c[i][j] > longest)
                    {
                        longest = c[i][j];
                        index = i - c[i][j] + 1;

                        if( index != last )
                        {
                            sb = new StringBuilder();
                            sb.append( lhs.substring( index, i+1 ) );

                            last = index;
                        }
                        else
                            sb.append( lhs.charAt( i ) );
                    }
                }
            }
        }

        return sb.toString();
    }


    /**
     * Reads every line and joins them without line breaks; the reader is closed even when reading
     * fails. Dropping newlines leaves the JSON text parseable.
     */
    private static String getStringFromStream( InputStreamReader isr ) throws Exception
    {
        BufferedReader bufferedReader = new BufferedReader( isr );

        StringBuffer buffer = new StringBuffer();
        String line;

        try
        {
            while ( ( line = bufferedReader.readLine() ) != null )
            {
                buffer.append(line);
            }
        }
        finally
        {
            bufferedReader.close();
        }
        return buffer.toString();
    }



    // Unused Methods

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported; the provider only serves queries.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are not supported and return null.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes and updates report 0 affected rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }



}
