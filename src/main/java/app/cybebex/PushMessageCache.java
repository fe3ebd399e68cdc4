/*
 * Keeps push messages in memory, loaded once from app storage when the class is first used. The
 * static initializer converts an older push file into the current entry format if no converted
 * file exists yet, writes the result, and then loads the converted file into allMessages. add
 * appends new messages to allMessages and, when the site key matches currentSiteKey, to
 * siteMessages, capping both lists at 300. findById searches allMessages. All lists are static and
 * shared through the class, so INSTANCE carries no state of its own.
 */
package app.cybebex;

import app.site.ui.ChannelNames;
import app.site.ui.FileStorage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.zennenor.android.rasmobile.util.App;
import com.zennenor.android.redx.rp.RpStruct;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PushMessageCache {
  public static final PushMessageCache INSTANCE = new PushMessageCache();

  /**
   * Filled only during conversion: jsonEntries holds the parsed old-format records and entries
   * holds their converted form.
   */
  public static ArrayList<PushMessageJson> jsonEntries = new ArrayList<>();
  public static ArrayList<PushMessageEntry> entries = new ArrayList<>();

  public static ArrayList<PushMessageEntry> allMessages = new ArrayList<>();
  public static ArrayList<PushMessageEntry> siteMessages = new ArrayList<>();

  /**
   * Site whose messages add also copies to siteMessages; at -1 a message matches only if its site
   * key parses to -1.
   */
  public static int currentSiteKey = -1;

  static {
      App application = App.instance;

      final File pushFile = application.getFileStreamPath("RAS5_PUSH.json");
      final boolean hasMessage = pushFile != null && pushFile.exists();
      final File pushFile1 = application.getFileStreamPath("RAS5_PUSH_01.json");
      final boolean hasMessage1 = pushFile1 != null && pushFile1.exists();

      // Convert the old push file into the current format when no converted file exists yet
      if (hasMessage && !hasMessage1) {
      final String jsonMessage =
          FileStorage.readText("RAS5_PUSH.json");

        boolean isEmpty = StringsKt.isBlank(jsonMessage);

        // A blank old file is skipped, so nothing is written and the load below reads whatever the
        // converted file already holds.
        if (!isEmpty) {
          Gson gson = new GsonBuilder().setLenient().serializeNulls().create();

          Type jsonType = new PushMessageJsonListType().getType();
          jsonEntries = gson.fromJson(jsonMessage, jsonType);

          // Each old record is split into device, event and network-alarm parts; the ANPR and INEX
          // parts keep their defaults.
          for (PushMessageJson entry : jsonEntries) {
            PushMessageEntry messageEntry = new PushMessageEntry();

            messageEntry.device =
                RpStruct.PushMessageDevice.newBuilder()
                    .setSiteKey(entry.siteKey)
                    .setSiteName(entry.siteName)
                    .build();

            messageEntry.event =
                RpStruct.PushMessageEvent.newBuilder()
                    .setAssociatedChannels(entry.associatedChannels)
                    .setChannel(entry.channel)
                    .setData(entry.data)
                    .setDateTime(ChannelNames.toDateTime(entry.dateTime))
                    .setLevel(entry.level)
                    .setSubChannel(entry.subChannel)
                    .setType(entry.type)
                    .build();

            messageEntry.networkAlarm =
                RpStruct.PushMessageNetworkAlarmEvent.newBuilder()
                    .setAdditionalData(entry.additionalData)
                    .setUserType(entry.userType)
                    .setLocalMsec(entry.localMsec)
                    .setLocalTime(entry.localTime)
                    .build();

            messageEntry.id = entry.id;

            entries.add(messageEntry);
          }

          final String saveJson = new Gson().toJson(entries);

          FileStorage.writeText("RAS5_PUSH_01.json", saveJson, true);
        }
      }

      // Runs whether or not a conversion just happened, so a freshly written file is loaded here
      // too.
      String cachedEntries = FileStorage.readText("RAS5_PUSH_01.json");

      final boolean isEntriesEmpty = cachedEntries.length() == 0;

      if (!isEntriesEmpty) {
        Gson gson = new GsonBuilder().setLenient().serializeNulls().create();

        Type entryType = new PushMessageEntryListType().getType();

        allMessages = gson.fromJson(cachedEntries, entryType);
      }
  }

  public final void add(PushMessageEntry message) {
    // Keep at most 300 messages in each list
    if (allMessages.size() > 299)
      allMessages.remove(0);

    allMessages.add(message);

    // parseInt throws NumberFormatException for a site key that is not a decimal number, and by
    // then the message is already in allMessages.
    if (Integer.parseInt(message.device.getSiteKey()) == currentSiteKey) {
      if (siteMessages.size() > 299)
        siteMessages.remove(0);

      siteMessages.add(message);
    }
  }

  public final PushMessageEntry findById(final String id) {
    PushMessageEntry message = null;
    for (PushMessageEntry entry : allMessages) {
      if (Intrinsics.areEqual(id, entry.id)) {
        message = entry;
        break;
      }
    }

    // Callers always get an entry: an unknown id yields a new default entry with an empty id, not
    // null.
    if (message == null) message = new PushMessageEntry();

    return message;
  }
}
