package app.site.ui;

import com.zennenor.android.rasmobile.util.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text files in the app's files dir, in UTF-8.
 */
public final class FileStorage {
    /** The file's text, or "" when it is missing or can't be read. */
    public static String readText(String name) {
        File file = new File(App.instance.getFilesDir(), name);
        try {
            // A missing file and a read error both give "", so callers cannot tell them apart.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Replaces the file's text, or appends to it when {@code overwrite} is false. */
    public static boolean writeText(String name, String text, boolean overwrite) {
        // The second argument is the append flag, so overwrite=false appends. A missing file is
        // created either way.
        try (FileOutputStream out = new FileOutputStream(new File(App.instance.getFilesDir(), name), !overwrite)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
