package com.calterel.android.calterel.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.tinylog.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;

/**
 * File helpers: copies, deletes, the cached query file and images bundled in the assets.
 */
public class FileUtils {

    public static void copyFile(File src, File target) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Deletes the file if it exists; a missing file is not an error.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            Logger.warn("Could not delete " + path);
        }
    }

    /**
     * Shows assets/&lt;folder&gt;/&lt;fileName&gt; in the image view; the view is left as it is when the
     * asset cannot be read.
     */
    public static void loadImageFromAssets(Context context, ImageView imageView, String folder, String fileName) {
        try (InputStream in = context.getAssets().open(folder + "/" + fileName)) {
            imageView.setImageDrawable(Drawable.createFromStream(in, fileName));
        } catch (IOException e) {
            Logger.error(e, "Could not load asset " + folder + "/" + fileName);
        }
    }

    /**
     * Writes the lines to the file, one per line, replacing what it held.
     */
    public static void writeToFile(Context context, File file, List<String> lines) {
        try (Writer writer = new FileWriter(file, false)) {
            for (String line : lines) {
                writer.write(line);
                writer.write("\n");
            }
        } catch (IOException e) {
            Logger.error(e, "Could not write " + file.getPath());
        }
    }
}
