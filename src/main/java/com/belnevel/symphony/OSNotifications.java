/*
 * Schedules local notifications that persist in an XML file in the app's files folder and fire
 * through a single wall-clock alarm. createNotification, cancelNotification and
 * claerAllNotifications read the list, edit it, write it back and arm the alarm for the earliest
 * entry. The list is kept sorted by fire time, so only its head decides when the alarm goes off.
 * When the alarm fires, onReceive delivers each due entry: it launches the stored activity
 * directly when one is running, and otherwise posts a tray notification. It then arms the alarm
 * for the next entry and rewrites the file.
 */
package com.belnevel.symphony;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class OSNotifications extends BroadcastReceiver
{
    private static final String LOG_TAG = "SymphonyJava";

    /**
     * Element names of the XML file: a root Notifications element holding one Notification element
     * per entry, and each entry holding its UserData children.
     */
    private static final String NOTIFICATIONS_TAG = "Notifications";
    private static final String NOTIFICATION_TAG = "Notification";
    private static final String USER_DATA_TAG = "UserData";

    /**
     * Attribute names; index appears both on the root, as the last index handed out, and on each
     * entry, as its tray notification id and pending intent request code.
     */
    private static final String ID_TAG = "id";
    private static final String TITLE_TAG = "title";
    private static final String TEXT_TAG = "text";
    private static final String ICON_TAG = "icon";
    private static final String WHEN_TAG = "when";
    private static final String INDEX_TAG = "index";
    private static final String KEY_TAG = "key";
    private static final String VALUE_TAG = "value";

    /**
     * Channel id shared by createNotificationChannel and the builder in onReceive, so tray
     * notifications go to the channel registered there.
     */
    private static final String NOTIFICATION_CHANNEL = "SymphonyChannel";

    /**
     * Upper bound of the rolling entry index; past this value the counter restarts at 0, so stored
     * indices stay within 0..999999.
     */
    private static final int MAX_NOTIFICATION_INDEX = 999999;

    /**
     * Root attribute under which projectActivityClassName is kept between reads and writes of the
     * file.
     */
    private static final String PROJECT_ACTIVITY_TAG = "symProjectActivity";

    /**
     * Fully qualified name of the activity to launch. Each public scheduling call sets it, and
     * readNotificationList restores it from the file, so onReceive can find the class even when
     * the file is the only place it is held. While it is empty, onReceive builds no pending
     * intent.
     */
    private static String projectActivityClassName = "";

    static boolean isCancelCall;

    /**
     * One extra key and value that is copied into the launch intent of its entry.
     */
    static class UserData {
        String key;
        String value;
    }

    /**
     * One scheduled entry. when is a wall-clock time in milliseconds compared against
     * System.currentTimeMillis, and index doubles as the tray notification id and the pending
     * intent's request code.
     */
    static class NotificationData {
        String id;
        String title;
        String text;
        String icon;
        long when;
        int index;
        LinkedList<UserData> userData;
    }

    /**
     * Entries in ascending order of when, plus the counter of the last index handed out, which is
     * saved as the root index attribute.
     */
    static class NotificationList extends LinkedList<NotificationData> {
        private static final long serialVersionUID = 1L;
        public int lastNotificationIndex = 0;
    }

    /**
     * Runs when the alarm fires and delivers entries from the head of the stored list while they
     * are due. The first entry still in the future re-arms the alarm and ends the loop. For
     * example, with times [t-5, t-1, t+60] and now equal to t, two entries fire and the alarm is
     * set for t+60. If every entry was due, no new alarm is set.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Get notification data list form file
        String filePathname = Utils.getFilesDir(context) + "/notifications.xml";
        File file = new File(filePathname);
        // Logging is turned on for this read because the broadcast carries no logging flag.
        NotificationList notificationList = readNotificationList(file, true);

        // Return if list empty
        if (notificationList.isEmpty()) {
            // A missing or empty file means nothing is scheduled, so the file is left untouched.
            return;
        }

        // Is activity running (at least one)?
        final boolean isActivityRunning = SymphonyActivity.getNumRunnigActivities() != 0;

        // This is set as soon as an entry has been taken off the list, and only then is the file
        // rewritten; a run that fires nothing leaves the file as it was.
        boolean alarmSet = false;

        // Get current time
        long now = System.currentTimeMillis();

        // Show notifications
        while (!notificationList.isEmpty())
        {
            // Get first notification data
            NotificationData notification = notificationList.get(0);
            if (notification == null) {
                break;
            }

            // Is it time?
            boolean isTime = now >= notification.when;

            // Break the loop if notificationfired or set the alarm
            if (!isTime)
            {
                // Set the alarm for the next notification
                setAlarm(context, notification.when);
                // The list is sorted, so every later entry is also not yet due and the loop can
                // stop at the head.
                break;
            }

            // Create pending intent
            PendingIntent pendingIntent = null;
            Class<?> activityClass = null;
            // The activity class comes from the stored name. If the name is empty or the class
            // can't be loaded, no intent is built and the entry is still removed below without
            // being shown.
            if (projectActivityClassName != null && !projectActivityClassName.isEmpty())
            {
                try
                {
                    activityClass = Class.forName(projectActivityClassName);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (activityClass != null)
                {
                    // create an intent for our activity
                    Intent launcherIntent = new Intent(context, activityClass);
                    // Marks the launch as coming from a scheduled notification; the user data keys
                    // are added after it, so a key equal to this one would replace it.
                    launcherIntent.putExtra("IsSymphonyNotification", "yes");

                    // Add user data to the intent
                    int userDataCount = notification.userData != null ? notification.userData.size() : 0;
                    // Extras are added in stored order, so when two entries share a key the later
                    // value overwrites the earlier one.
                    for (int i = 0; i < userDataCount; i++)
                    {
                        UserData userData = notification.userData.get(i);
                        launcherIntent.putExtra(userData.key, userData.value);
                    }

                    // create the pending intent; the tray id as its request code keeps each entry's extras
                    pendingIntent = PendingIntent.getActivity(context, notification.index, launcherIntent, addMutableFlagIfNeeded(PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }

            // Fire notification if intent is valid
            if (pendingIntent != null)
            {
                // When an activity is running, the intent is sent at once to launch it, and no
                // tray notification is posted.
                if (isActivityRunning)
                {
                    try
                    {
                        pendingIntent.send();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // The icon is looked up by name as a drawable of this package, for example
                    // icon "ic_bell" gives "<package>:drawable/ic_bell". A name with no matching
                    // resource yields id 0, and then nothing is posted.
                    String iconIdentifier = context.getPackageName() + ":drawable/" + notification.icon;
                    int resourceId = context.getResources().getIdentifier(iconIdentifier, null, null);
                    if (resourceId != 0)
                    {
                        // since we specify the icon, no need to use the generic default
                        Notification nativeNotification =
                            new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                                .setContentIntent(pendingIntent)
                                .setSmallIcon(resourceId)
                                .setContentTitle(notification.title)
                                .setContentText(notification.text)
                                .setWhen(notification.when)
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .setAutoCancel(true)
                                .build();

                        // finally fire the notification
                        if (nativeNotification != null)
                        {
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Posting under the entry's index replaces any tray notification
                            // already shown with that same index.
                            notificationManager.notify(notification.index, nativeNotification);
                        }
                    }
                }
            }

            // Remove the fired notification
            try
            {
                // The head is removed whether or not it was shown, so an entry whose class or icon
                // couldn't be resolved is dropped rather than tried again.
                notificationList.remove(0);
                alarmSet = true;
            }
            catch (Exception e)
            {
                break;
            }
        }

        // Update notification file
        if (alarmSet)
        {
            // Writes back only the entries not yet delivered; logging is off for this write.
            saveNotificationList(file, notificationList, false);
        }
    }

    // create notification channel
    public static void createNotificationChannel(Context context, String channelDescription, String extendedDescription)
    {
        // Notification channels exist only from API 26. On older versions nothing is registered,
        // and NotificationCompat ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Create the NotificationChannel, but only on API 26+
            CharSequence name = channelDescription;
            String description = extendedDescription;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Registering a channel with an id that already exists updates its name and
            // description rather than adding a second channel.
            NotificationChannel channel = new NotificationChannel(OSNotifications.NOTIFICATION_CHANNEL, name, importance);
            if (description != null)
            {
                channel.setDescription(description);
            }
            // Register the channel with the system
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    // create a new notification
    public static boolean createNotification(Activity activity, String id, String title, String text, String icon, String[] userDataKeys, String[] userDataValues, long when, boolean enableLogging)
    {
        // Create or get folder
        String folderPathname = Utils.getFilesDir(activity);
        // If the files folder can't be made, the call gives up before the list or the alarm is
        // touched.
        if (!Utils.createFolder(folderPathname, enableLogging))
        {
            if (enableLogging)
            {
                Log.w(LOG_TAG, String.format("Can't create folder = %s", folderPathname));
            }
            return false;
        }

        // Set path to XML file
        String filePathname = folderPathname + "/notifications.xml";

        // Create file
        File file = new File(filePathname);

        // Read notification list
        NotificationList notificationList = readNotificationList(file, enableLogging);

        // The list was already read as empty for a missing file; creating the file here makes a
        // later failed save show up as an error before any change.
        if (!file.exists())
        {
            // Create an empty file
            boolean result = false;
            try
            {
                result = file.createNewFile();
            }
            catch (Exception exception)
            {
                if (enableLogging)
                {
                    exception.printStackTrace();
                }
                return false;
            }

            if (!result)
            {
                // This warning is written even when enableLogging is false.
                Log.w(LOG_TAG, String.format("Can't create file = %s", filePathname));
                return false;
            }
        }

        // Get current time
        long now = System.currentTimeMillis();

        // Remove overdue notifications
        removeOverdueNotifications(notificationList, now);

        // Remove the first pending notification with the id
        int count = notificationList.size();
        // An empty id skips this step, so entries without an id are never replaced. Otherwise the
        // first pending entry with the same id is dropped, so scheduling an id again moves it to
        // the new time instead of adding a second entry.
        if (!id.isEmpty())
        {
            for (int i = 0; i < count; i++)
            {
                NotificationData notification = notificationList.get(i);
                if (notification != null)
                {
                    if (notification.id.compareTo(id) == 0)
                    {
                        try
                        {
                            notificationList.remove(i);
                        }
                        catch (Exception e)
                        {
                            break;
                        }
                        // At most one entry is removed, the same rule that cancelNotification
                        // follows.
                        break;
                    }
                }
            }
        }

        // Check if the notification goes off in the future
        if (when > now)
        {
            // Create a new notification data
            NotificationData notification = new NotificationData();

            // Only a time after now adds an entry, so a call with a past time just removes the
            // earlier entry of that id. The counter is raised before use: a fresh list gives index
            // 1, and from 999999 it becomes 1000000, exceeds the maximum and wraps to 0.
            notificationList.lastNotificationIndex++;
            if (notificationList.lastNotificationIndex > MAX_NOTIFICATION_INDEX)
            {
                notificationList.lastNotificationIndex = 0;
            }

            notification.id = id;
            notification.title = title;
            notification.text = text;
            notification.icon = icon;
            notification.when = when;
            notification.index = notificationList.lastNotificationIndex;
            notification.userData = null;

            // User data is kept only when keys and values are both non-empty arrays of equal
            // length; a length mismatch drops all pairs and userData stays null.
            if (userDataKeys != null && userDataKeys.length > 0 && userDataValues != null && userDataValues.length > 0 && userDataKeys.length == userDataValues.length)
            {
                notification.userData = new LinkedList<>();
                for (int i = 0; i < userDataKeys.length; i++)
                {
                    // Create user data
                    UserData userData = new UserData();
                    userData.key = userDataKeys[i];
                    userData.value = userDataValues[i];
                    notification.userData.add(userData);
                }
            }

            // Find a proper position for the notification
            int index = 0; count = notificationList.size();
            // Finds the first entry strictly later than the new one and inserts before it, which
            // keeps ascending order. Equal times keep the order of insertion, for example times
            // [10, 20, 20, 30] with a new 20 put it at position 3.
            for (; index < count; index++)
            {
                NotificationData notificationData = notificationList.get(index);
                if (notificationData != null)
                {
                    if (notificationData.when > when)
                    {
                        break;
                    }
                }
            }
            notificationList.add(index, notification);
        }

        // Store project activity class name
        projectActivityClassName = activity.getClass().getName();

        // Update notification list
        saveNotificationList(file, notificationList, enableLogging);

        // Set alarm (if any)
        if (!notificationList.isEmpty())
        {
            // Only the head needs an alarm because the list is sorted. setAlarm always builds the
            // same pending intent, so this replaces any alarm set earlier.
            NotificationData firstNotification = notificationList.get(0);
            if (firstNotification != null)
            {
                setAlarm(activity, firstNotification.when);
            }
        }

        // The result is true even when only a removal happened or the save failed; only folder and
        // file creation failures return false.
        return true;
    }

    // clear notification
    public static void cancelNotification(Activity activity, String id, boolean enableLogging)
    {
        // An empty id can't match a stored entry, so the file and the alarm are left alone.
        if (id.isEmpty())
        {
            return;
        }

        // Set path to XML file
        String filePathname = Utils.getFilesDir(activity) + "/notifications.xml";

        // Create file
        File file = new File(filePathname);

        // Read notification list
        NotificationList notificationList = readNotificationList(file, enableLogging);

        // Remove first notification with the id
        int index = 0; int count = notificationList.size();
        // Only the first matching entry is removed; a removal error is logged when enabled, and
        // the search stops either way.
        for (; index < count; index++)
        {
            NotificationData notificationData = notificationList.get(index);
            if (notificationData != null)
            {
                if (notificationData.id.compareTo(id) == 0)
                {
                    try
                    {
                        notificationList.remove(index);
                    }
                    catch (Exception e)
                    {
                        if (enableLogging)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        }

        // Get current time
        long now = System.currentTimeMillis();

        // Remove overdue notifications
        removeOverdueNotifications(notificationList, now);

        // Store project activity class name
        projectActivityClassName = activity.getClass().getName();

        // Update notification list
        saveNotificationList(file, notificationList, enableLogging);

        // Set alarm (if any)
        if (!notificationList.isEmpty())
        {
            // When the list ends up empty no alarm is set, and any alarm already pending stays;
            // when it fires, onReceive finds an empty list and returns.
            NotificationData firstNotification = notificationList.get(0);
            if (firstNotification != null)
            {
                setAlarm(activity, firstNotification.when);
            }
        }
    }

    // cancel all notifications
    public static void claerAllNotifications(Activity activity, boolean enableLogging)
    {
        // Clear system tray notifications
        clearReceivedNotifications(activity);

        // Cancel current alarm (if any)
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The pending intent matches the one built in setAlarm (same receiver class and request
        // code 0), so cancel removes that pending alarm.
        if (alarmManager != null)
        {
            Intent notificationRequestIntent = new Intent(activity, OSNotifications.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, notificationRequestIntent, addMutableFlagIfNeeded(0));
            if (pendingIntent != null)
            {
                alarmManager.cancel(pendingIntent);
            }
        }

        // Set path to XML file
        String filePathname = Utils.getFilesDir(activity) + "/notifications.xml";

        // Create file
        File file = new File(filePathname);

        // Read notification list
        NotificationList notificationList = readNotificationList(file, enableLogging);

        // Clear notifications
        notificationList.clear();

        // Store project activity class name
        projectActivityClassName = activity.getClass().getName();

        // Update notification list
        saveNotificationList(file, notificationList, enableLogging);
    }

    // clear received notifications form system tray
    public static void clearReceivedNotifications(Context context)
    {
        // cancelAll removes every notification this app has posted, not only the ones created by
        // this class.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            notificationManager.cancelAll();
        }
    }

    // Set alarm for the next notification
    private static void setAlarm(Context context, long when)
    {
        Intent notificationRequestIntent = new Intent(context, OSNotifications.class);
        // Request code 0 and an intent with no extras make every call map to the same pending
        // intent, so each set replaces the previous alarm and at most one is pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationRequestIntent, addMutableFlagIfNeeded(0));
        if (pendingIntent == null)
        {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
        {
            // RTC_WAKEUP takes wall-clock milliseconds, the same clock as System.currentTimeMillis
            // used for when, and wakes the device. If delivery is deferred, onReceive fires
            // everything that is due by the time it runs.
            alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
        }
    }

    // Read notification list from file
    private static NotificationList readNotificationList(File file, boolean enableLogging)
    {
        // Create notification list
        NotificationList notificationList = new NotificationList();

        // Return now if file doesn't exists
        if (!file.exists())
        {
            // A missing file yields an empty list with index 0, so the next entry created gets
            // index 1.
            return notificationList;
        }

        // Start tags are visited in document order, so each UserData tag attaches to the most
        // recent Notification before it.
        XmlPullParser parser = Xml.newPullParser();

        try (FileReader fileReader = new FileReader(file))
        {
            // Create parser from file
            parser.setInput(fileReader);

            // Get the initial state
            int parsingState = parser.getEventType();

            // Parse XML file
            for (;;)
            {
                // Handle the state
                switch (parsingState)
                {
                    // Only start tags carry data; start of document, text and end tags fall to
                    // default.
                    case XmlPullParser.START_TAG:
                    {
                        String name = parser.getName();

                        // Read notifications attributes
                        if (name != null && name.compareTo(NOTIFICATIONS_TAG) == 0)
                        {
                            int attributeCount = parser.getAttributeCount();
                            for(int i = 0; i < attributeCount; i++)
                            {
                                String attributeName = parser.getAttributeName(i);
                                // Root attributes with an empty name or an empty value are
                                // skipped.
                                if (attributeName == null || attributeName.isEmpty())
                                {
                                    continue;
                                }
                                String attributeValue = parser.getAttributeValue(i);
                                if (attributeValue == null || attributeValue.isEmpty())
                                {
                                    continue;
                                }
                                // An unparseable index keeps the counter at its previous value.
                                if (attributeName.compareTo(INDEX_TAG) == 0)
                                {
                                    int index = 0;
                                    try
                                    {
                                        index = Integer.parseInt(attributeValue);
                                        notificationList.lastNotificationIndex = index;
                                    }
                                    catch (Exception e)
                                    {
                                        // Do nothing
                                    }
                                }
                                else if (attributeName.compareTo(PROJECT_ACTIVITY_TAG) == 0)
                                {
                                    // Restores the static activity name, overwriting whatever this
                                    // process had set before the read.
                                    projectActivityClassName = attributeValue;
                                }
                            }
                        }

                        // Read notification attributes
                        if (name != null && name.compareTo(NOTIFICATION_TAG) == 0)
                        {
                            // Create new notification data
                            NotificationData notification = new NotificationData();

                            // Read notification attributes
                            int attributeCount = parser.getAttributeCount();
                            // Unlike on the root, attributes with empty values are kept, and
                            // attributes that are absent leave the field null or 0.
                            for(int i = 0; i < attributeCount; i++)
                            {
                                String attributeName = parser.getAttributeName(i);
                                if (attributeName == null || attributeName.isEmpty())
                                {
                                    continue;
                                }
                                String attributeValue = parser.getAttributeValue(i);
                                if (attributeName.compareTo(ID_TAG) == 0)
                                {
                                    notification.id = attributeValue;
                                }
                                else if (attributeName.compareTo(TITLE_TAG) == 0)
                                {
                                    notification.title = attributeValue;
                                }
                                else if (attributeName.compareTo(TEXT_TAG) == 0)
                                {
                                    notification.text = attributeValue;
                                }
                                else if (attributeName.compareTo(ICON_TAG) == 0)
                                {
                                    notification.icon = attributeValue;
                                }
                                else if (attributeName.compareTo(WHEN_TAG) == 0)
                                {
                                    long when = 0;
                                    try
                                    {
                                        when = Long.parseLong(attributeValue);
                                        // A missing or invalid time leaves when at 0, which places
                                        // the entry before any real time and makes it overdue on
                                        // the next check.
                                        notification.when = when;
                                    }
                                    catch (Exception e)
                                    {
                                        // Leave the default value (0)
                                    }
                                }
                                else if (attributeName.compareTo(INDEX_TAG) == 0)
                                {
                                    int index = 0;
                                    try
                                    {
                                        index = Integer.parseInt(attributeValue);
                                        notification.index = index;
                                    }
                                    catch (Exception e)
                                    {
                                        // Do nothing
                                    }
                                }
                            }

                            // Add notification data to list
                            notificationList.add(notification);
                        }

                        // getLast throws when no Notification came before this tag, and the catch
                        // below skips this UserData.
                        if (name != null && name.compareTo(USER_DATA_TAG) == 0)
                        {
                            try
                            {
                                // Get last notification data
                                NotificationData notification = notificationList.getLast();
                                if (notification.userData == null)
                                {
                                    notification.userData = new LinkedList<>();
                                }
                                // Create new user data
                                UserData userData = new UserData();

                                // Read notification attributes
                                int attributeCount = parser.getAttributeCount();
                                for(int i = 0; i < attributeCount; i++)
                                {
                                    String attributeName = parser.getAttributeName(i);
                                    if (attributeName == null || attributeName.isEmpty())
                                    {
                                        continue;
                                    }
                                    String attributeValue = parser.getAttributeValue(i);
                                    if (attributeName.compareTo(KEY_TAG) == 0)
                                    {
                                        userData.key = attributeValue;
                                    }
                                    else if (attributeName.compareTo(VALUE_TAG) == 0)
                                    {
                                        userData.value = attributeValue;
                                    }
                                }
                                notification.userData.add(userData);
                            }
                            catch (Exception e)
                            {
                                // The break leaves only the switch, not the loop, so parsing
                                // carries on with the next event.
                                break; // if there is no notification in the list
                            }
                        }
                    }
                    break;
                    default:
                    {
                        // Do nothing
                    }
                }
                // Get the next state
                parsingState = parser.next();

                // Parsing ends when next() reaches END_DOCUMENT.
                if (parsingState == XmlPullParser.END_DOCUMENT)
                {
                    break;
                }
            }
        }
        catch (Exception exception)
        {
            // A malformed file stops parsing at the error, and the entries built up to that point
            // are returned.
            if (enableLogging)
            {
                exception.printStackTrace();
            }
            // Return what has been read so far
            return notificationList;
        }

        return notificationList;
    }

    // Save notification list to the file
    private static boolean saveNotificationList(File file, NotificationList notificationList, boolean enableLogging)
    {
        // Open file for writing
        FileOutputStream fileOutputStream = null;
        try
        {
            // Opening the stream truncates the file, so each save rewrites the whole list, and the
            // old contents are gone even if a later write fails.
            fileOutputStream = new FileOutputStream(file);
        }
        catch (Exception exception)
        {
            if (enableLogging)
            {
                exception.printStackTrace();
            }
            // No stream was opened on this path; a failed serializer setup below closes it.
            return false;
        }

        XmlSerializer xmlSerializer = Xml.newSerializer();
        try
        {
            // Set file output stream for serializer
            xmlSerializer.setOutput(fileOutputStream, "UTF-8");

            // Start serializing the document
            xmlSerializer.startDocument(null, true);
            
            // The root element carries the index counter and the activity name, so both are
            // restored on the next read.
            xmlSerializer.startTag(null, NOTIFICATIONS_TAG);
            xmlSerializer.attribute(null, INDEX_TAG, String.valueOf(notificationList.lastNotificationIndex));
            xmlSerializer.attribute(null, PROJECT_ACTIVITY_TAG, projectActivityClassName);
        }
        catch (Exception exception)
        {
            if (enableLogging)
            {
                exception.printStackTrace();
            }
            try { fileOutputStream.close(); } catch (Exception closeException) { }
            return false;
        }

        int count = notificationList.size();
        for (int i = 0; i < count; i++)
        {
            NotificationData notificationData = notificationList.get(i);
            if (notificationData != null)
            {
                // A failure on one entry is logged when enabled, and the loop goes on to the next
                // entry.
                try
                {
                    xmlSerializer.startTag(null, NOTIFICATION_TAG);
                    xmlSerializer.attribute(null, ID_TAG, notificationData.id);
                    xmlSerializer.attribute(null, TITLE_TAG, notificationData.title);
                    xmlSerializer.attribute(null, TEXT_TAG, notificationData.text);
                    xmlSerializer.attribute(null, ICON_TAG, notificationData.icon);
                    xmlSerializer.attribute(null, WHEN_TAG, String.valueOf(notificationData.when));
                    xmlSerializer.attribute(null, INDEX_TAG, String.valueOf(notificationData.index));

                    int userDataCount = notificationData.userData != null ? notificationData.userData.size() : 0;
                    if (userDataCount > 0)
                    {
                        for (int j = 0; j < userDataCount; j++)
                        {
                            UserData userData = notificationData.userData.get(j);
                            xmlSerializer.startTag(null, USER_DATA_TAG);
                            xmlSerializer.attribute(null, KEY_TAG, userData.key);
                            xmlSerializer.attribute(null, VALUE_TAG, userData.value);
                            xmlSerializer.endTag(null, USER_DATA_TAG);
                        }
                    }
                    xmlSerializer.endTag(null, NOTIFICATION_TAG);
                }
                catch (Exception exception)
                {
                    if (enableLogging)
                    {
                        exception.printStackTrace();
                    }
                }
            }
        }

        try
        {
            // Closing the root and ending the document complete the file; flush pushes buffered
            // output to the stream before it is closed.
            xmlSerializer.endTag(null, NOTIFICATIONS_TAG);
            xmlSerializer.endDocument();
            xmlSerializer.flush();

            fileOutputStream.close();

            return true;
        }
        catch (Exception exception)
        {
            if (enableLogging)
            {
                exception.printStackTrace();
            }
            try { fileOutputStream.close(); } catch (Exception closeException) { }
            return false;
        }
    }

    // remove overdue notifications
    private static void removeOverdueNotifications(NotificationList notificationList, long now)
    {
        // Relies on ascending order: it removes from the head while now >= when and stops at the
        // first future entry. For example, times [5, 9, 12] at now 9 leave [12].
        while (!notificationList.isEmpty())
        {
            // Get first notification
            NotificationData firstNotification = notificationList.get(0);
            if (firstNotification == null)
            {
                break;
            }

            // Exit now if first notification is not overdue
            if (now < firstNotification.when)
            {
                break;
            }

            // remove the notification (must be overdue)
            notificationList.remove(0);
        }
    }

    /**
     * On API 31+, flags without FLAG_IMMUTABLE get FLAG_MUTABLE added, so 0 becomes FLAG_MUTABLE
     * and FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT | FLAG_MUTABLE. On older versions the
     * flags are returned unchanged.
     */
    private static int addMutableFlagIfNeeded(int flags) {
        // Starting with version Android 12 (S), it is required to explicitly specify if pending intent should be mutable or immutable (security).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if ((flags & PendingIntent.FLAG_IMMUTABLE) == 0) {
                flags |= PendingIntent.FLAG_MUTABLE;
            }
        }
        return flags;
    }
}
