/*
 * Detects which kind of export file a Uri holds by scanning its text for marker lines, and copies
 * such a file into app-private storage for import. importSetupFile calls readExportType first, so
 * the content is opened twice, and it names the copy after the kind that was detected.
 */
package app.site.ui;

import android.content.Context;
import android.net.Uri;

import com.zennenor.android.redx.rp.RpType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import kotlin.io.ByteStreamsKt;
import kotlin.text.StringsKt;

public final class DataImporter {
  public static final String importSetupFile(Context context, Uri uri) {
    try {
      InputStream inputStream = context.getContentResolver().openInputStream(uri);

      if (inputStream != null) {
        // The name is "Setup.import." plus the kind suffix, e.g. "Setup.import.rm5data";
        // MODE_PRIVATE replaces an earlier copy with the same name.
        String fileName = "Setup.import." + readExportType(context, uri, true);
        FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        // Reads the whole stream into memory before writing it out.
        byte[] buf = ByteStreamsKt.readBytes(inputStream);
        if (0 <= buf.length) {
          fos.write(buf);
        }
        fos.close();
        inputStream.close();

        return fileName;
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // An empty name means nothing was copied, either because the stream was null or because an I/O
    // error occurred.
    return "";
  }

  /**
   * withAndroidUri chooses between opening the Uri through the content resolver and reading its
   * path as a local file.
   */
  public static final String readExportType(Context context, Uri uri, boolean withAndroidUri) {
    String type = "notsupport";
    RpType.ExportDataType exportDataType = RpType.ExportDataType.EXPORT_DATA_TYPE_NOT_SUPPORT;

    try {
      InputStream is = null;

      if (withAndroidUri) {
        is = context.getContentResolver().openInputStream(uri);
      } else {
        // Without a content Uri the decoded path is used as a file path; a missing file yields
        // "notsupport".
        String path = uri.getPath();
        File file = new File(path);

        if (file.exists()) {
          is = new FileInputStream(file);
        }
      }

      if (is != null) {
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(reader);
        String line;
        // The first line that matches any marker decides the kind. Within one line the two prefix
        // checks win over the KEY_Version substring check, and a file with no match stays
        // "notsupport".
        while ((line = br.readLine()) != null) {
          if (StringsKt.startsWith(line, "__RAS_MOBILE_DATA__", false)) {
            exportDataType = RpType.ExportDataType.EXPORT_DATA_TYPE_RM5;
            break;
          } else if (StringsKt.startsWith(line, "IDIS.G2C.DeviceInformationFile", false)) {
            exportDataType = RpType.ExportDataType.EXPORT_DATA_TYPE_PC;
            break;
          } else if (StringsKt.contains(line, "KEY_Version", false)) {
            exportDataType = RpType.ExportDataType.EXPORT_DATA_TYPE_RM3;
            break;
          }
        }
        br.close();
        is.close();
      }
    } catch (Exception e) {
      // Any failure while opening or reading reports the file as unsupported.
      exportDataType = RpType.ExportDataType.EXPORT_DATA_TYPE_NOT_SUPPORT;
    }

    switch (exportDataType) {
      case EXPORT_DATA_TYPE_RM5:
        type = "rm5data";
        break;

      case EXPORT_DATA_TYPE_RM3:
        type = "rm3data";
        break;

      case EXPORT_DATA_TYPE_PC:
        type = "pcdata";
        break;

      default:
      case EXPORT_DATA_TYPE_NOT_SUPPORT:
        break;
    }
    return type;
  }
}
