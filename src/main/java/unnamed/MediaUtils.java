/*
 * Copies bytes and writes files for media data, and filters names. sanitize and isAllowed share
 * the isAllowedChar test, and extensionOf returns the text after the last dot.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaUtils {
  /**
   * Reads in 8192-byte blocks until end of stream and returns the number of bytes written; neither
   * stream is closed.
   */
  public static int copy(OutputStream output, InputStream input) throws IOException {
    byte[] buffer = new byte[8192];
    int total = 0;

    while(true) {
      int read;
      if((read = input.read(buffer)) == -1) {
        return total;
      }

      output.write(buffer, 0, read);
      total += read;
    }
  }

  public static String sanitize(String text, char replacement) {
    String result;
    // A string that passes as a whole is returned unchanged. Otherwise each disallowed character
    // becomes the replacement and any resulting '*' is dropped. So sanitizeName("a/b*c") gives
    // "abc", while a replacement of '_' gives "a_b_c".
    if(isAllowed(text)) {
      result = text;
    } else {
      StringBuilder builder = new StringBuilder();

      for(char c : text.toCharArray()) {
        if(!isAllowedChar(c)) {
          c = replacement;
        }
        // '*' marks a character to drop
        if(c != '*') {
          builder.append(c);
        }
      }

      result = builder.toString();
    }

    return result;
  }

  public static void writeToFile(InputStream input, File file) throws IOException {
    // Byte-array streams are already in memory and skip the buffering wrapper. The output file is
    // closed even when copying fails, but the input is left open.
    if(!(input instanceof ByteArrayInputStream)) {
      input = new BufferedInputStream(input);
    }

    FileOutputStream output = new FileOutputStream(file);

    try {
      copy(output, input);
    } finally {
      output.close();
    }
  }

  private static boolean isAllowedChar(char c) {
    boolean allowed;
    // isLetterOrDigit accepts any Unicode letter or digit, not only ASCII.
    if(Character.isLetterOrDigit(c)) {
      allowed = true;
    } else {
      switch(c) {
      case ' ':
      case '\'':
      case '+':
      case '-':
      case '.':
      case '_':
      case '~':
        allowed = true;
        break;
      default:
        allowed = false;
      }
    }

    return allowed;
  }

  public static String extensionOf(String path) {
    if(path != null) {
      int dot = path.lastIndexOf('.');
      // dot > 0 skips a leading dot and the second test skips a trailing one, so ".mid" and
      // "song." both give "", while "a/b.mp3" gives "mp3". The last dot anywhere in the path
      // counts, even one inside a directory name.
      if(dot > 0 && dot < path.length() - 1) {
        return path.substring(dot + 1);
      }
    }

    return "";
  }

  public static String sanitizeName(String name) {
    return sanitize(name, '*');
  }

  public static boolean isAllowed(String text) {
    // An empty string contains no disallowed character, so it returns true.
    int length = text.length();

    boolean allowed;
    for(int i = 0; i < length; ++i) {
      if(!isAllowedChar(text.charAt(i))) {
        allowed = false;
        return allowed;
      }
    }

    allowed = true;
    return allowed;
  }
}
