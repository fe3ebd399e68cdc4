package app.cybebex;

import app.site.ui.ChannelNames;
import app.site.ui.FileStorage;
import b.g.d.k_2;
import b.g.d.l_2;

import com.zennenor.android.rasmobile.util.App;
import com.zennenor.android.redx.rp.RpStruct;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import o.r.c.h;
import o.x.g;

/**
 * Static cache of push messages, loaded once on first use of the class.
 */
public final class PushMessageCache {
  public static final PushMessageCache INSTANCE = new PushMessageCache();

  public static ArrayList<PushMessageJson> jsonEntries = new ArrayList<>();
  public static ArrayList<PushMessageEntry> entries = new ArrayList<>();

  public static ArrayList<PushMessageEntry> allMessages = new ArrayList<>();
  public static ArrayList<PushMessageEntry> siteMessages = new ArrayList<>();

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
          FileStorage.read("RAS5_PUSH.json");

        boolean isEmpty = g.b(jsonMessage);

        if (!isEmpty) {
          l_2 gson = new l_2();
          gson.o = true;
          gson.g = true;
          k_2 gson1 = gson.a();

          Type jsonType = new PushMessageJsonListType().b_4;
          jsonEntries = gson1.a(jsonMessage, jsonType);

          // Each old flat record is split into the device, event and network-alarm parts of the
          // new entry.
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

          // The converted entries are saved to the new file, which the code below reads back into
          // allMessages.
          final String saveJson = new k_2().a(entries);

          FileStorage.write("RAS5_PUSH_01.json", saveJson, true);
        }
      }

      String cachedEntries = FileStorage.read("RAS5_PUSH_01.json");

      // An empty or absent file leaves allMessages as an empty list.
      final boolean isEntriesEmpty = cachedEntries.length() == 0;

      if (!isEntriesEmpty) {
        l_2 gson = new l_2();
        gson.o = true;
        gson.g = true;

        k_2 gson1 = gson.a();

        Type entryType = new PushMessageEntryListType().b_4;

        allMessages = gson1.a(cachedEntries, entryType);
      }
  }

  public final void add(PushMessageEntry message) {
    // Keep at most 300 messages in each list
    if (allMessages.size() > 299)
      allMessages.remove(0);

    allMessages.add(message);

    // The site key is parsed as an int. A non-numeric key throws NumberFormatException after the
    // message has already gone into allMessages.
    if (Integer.parseInt(message.device.getSiteKey()) == currentSiteKey) {
      if (siteMessages.size() > 299)
        siteMessages.remove(0);

      siteMessages.add(message);
    }
  }

  /**
   * Returns the first message whose id matches. When none matches, it returns a new empty entry
   * instead of null.
   */
  public final PushMessageEntry findById(final String id) {
    PushMessageEntry message = null;
    for (PushMessageEntry entry : allMessages) {
      if (h.a(id, entry.id)) {
        message = entry;
        break;
      }
    }

    if (message == null) message = new PushMessageEntry();

    return message;
  }
}
