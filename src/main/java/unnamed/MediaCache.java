/*
 * Creates media players in two ways. A stream is copied into a numbered temporary file under the
 * app cache directory. A URI is parsed into a file path, a network address or a raw resource id.
 * setup must run before createFromStream, because it sets the cache directory, resets the id
 * counter and empties the folder. Every player takes the next value of the shared nextId counter.
 */
package unnamed;

import com.javaground.android.AndroidBridgeActivity;

import java.io.File;
import java.io.InputStream;

public class MediaCache {
  private static int nextId = 0;
  private static File cacheDir;
  private static String[] mimeTypes = new String[] {"audio/x-ms-wma", "audio/amr", "audio/midi", "audio/x-wav", "audio/sp-midi", "audio/mpeg"};
  private static String[] schemes = new String[] {"apk", "file"};

  public static Player createFromStream(InputStream stream, String type) {
    if(!cacheDir.exists()) {
      cacheDir.mkdirs();
    }
    // Ids count up from 0 after setup, so the files are named media0.tmp, media1.tmp and so on.
    int id = nextId++;
    File file = new File(cacheDir, "media" + id + ".tmp");

    try {
      MediaUtils.writeToFile(stream, file);
    } catch(Exception e) {
    }

    return new HandlePlayer(file.getPath(), type, id, true);
  }

  private static void deleteDir(File dir) {
    // Only the direct children are deleted before the directory itself; a path that is not a
    // directory, such as one not yet created, is left alone.
    if(dir.isDirectory()) {
      for(File file : dir.listFiles()) {
        file.delete();
      }

      dir.delete();
    }

  }

  public static void clear() {
    clearCacheDir();
  }

  private static void clearCacheDir() {
    deleteDir(cacheDir);
  }

  public static void setup(String name, String folderName) {
    nextId = 0;
    AndroidBridgeActivity activity = ActivityHolder.getActivity();
    // sanitizeName drops disallowed characters, so folder name "My:Game" gives "/MyGame/media"
    // under the cache directory.
    String subPath = "/" + MediaUtils.sanitizeName(folderName) + "/media";
    cacheDir = new File(activity.getCacheDir() + subPath);
    clearCacheDir();
  }

  public static Player createFromUri(String uri) {
    // Up to seven characters, enough for the longest scheme prefix.
    String prefix = uri.substring(0, Math.min(7, uri.length())).toLowerCase();
    String extension = MediaUtils.extensionOf(uri);
    String location;
    HandlePlayer source;
    if(prefix.startsWith("file://")) {
      location = uri.substring("file://".length());
      source = null;
    } else if(prefix.startsWith("http://")) {
      source = null;
      location = uri;
    } else if(prefix.startsWith("rtsp://")) {
      source = null;
      location = uri;
    } else {
      // anything else names a raw resource of the package
      String name;
      if(prefix.startsWith("apk://")) {
        name = uri.substring("apk://".length());
      } else {
        name = uri;
      }

      if(name.startsWith("/")) {
        name = name.substring(1);
      }

      if(name.startsWith("res/raw/")) {
        name = name.substring("res/raw/".length());
      }

      int dot = name.indexOf('.');
      location = (dot >= 0 ? name.substring(0, dot) : name).toLowerCase();
      AndroidBridgeActivity activity = ActivityHolder.getActivity();
      int resourceId = activity.getResources().getIdentifier(location, "raw", activity.getPackageName());
      source = new HandlePlayer(resourceId, extension, nextId++);
    }

    // File and network locations get a new id here; raw resources already took theirs above.
    return source == null ? new HandlePlayer(location, extension, nextId++, false) : source;
  }
}
