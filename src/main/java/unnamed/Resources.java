/*
 * Static front end to one shared RpResourceReader for entry streams, sizes, images and strings. It
 * also decodes raw bytes in two ways: a sprite table parser that builds Sprite arrays, and a PNG
 * chunk walker that reads or swaps the palette. findPalette leaves the palette's byte position in
 * the shared offset field, which swapPalette reads right after. decodeSprites reuses the static
 * flags, modes and values arrays across calls, so calls must not overlap.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class Resources {
  static boolean[] flags;
  static byte[] modes;
  static short[] values;
  private static char imageId;
  private static int offset;
  private static final RawResourceReader reader = new RpResourceReader();

  private Resources() {
  }

  /**
   * Swaps bytes rather than copying them, so afterwards replacement holds the bytes it displaced.
   * Calling again with the same array therefore restores the image data. With no palette, or on a
   * read error, nothing changes.
   */
  public static void swapPalette(byte[] data, int start, byte[] replacement) {
    if(replacement != null) {
      DataInputStream stream = createStream(data, start, data.length - start);

      try {
        if(findPalette(stream) != -1) {
          int i = 0;
          // offset was left by findPalette pointing just past the PLTE chunk header, relative to
          // start.
          int position = offset + start;

          while(i < replacement.length) {
            byte old = data[position];
            data[position] = replacement[i];
            replacement[i] = old;
            ++i;
            ++position;
          }
          return;
        }
      } catch(Exception e) {
      }

    }
  }

  private static byte[] readPalette(int id, DataInputStream stream) {
    byte[] chunk = null;

    try {
      int length = findPalette(stream);
      if(length >= 0) {
        // Four more bytes are read past the palette data; in PNG these are the chunk's CRC, so the
        // array ends with it. Null is returned when no palette is found or reading fails.
        length += 4;
        chunk = new byte[length];
        stream.readFully(chunk);
      }
    } catch(Exception e) {
    }

    return chunk;
  }

  public static Sprite[] loadSprites(int id, byte[] imageData) {
    return decodeSprites(id, imageData, openStream(id), null);
  }

  private static Sprite[] decodeSprites(int id, byte[] imageData, DataInputStream stream, DataInputStream imageStream) {
    Sprite[] sprites;

    try {
      // The top six bits of id are kept and OR'ed with the stored 16-bit value.
      imageId = (char)(id & 0xfc00 | stream.readChar());
      stream.readByte();
      // The table is four bytes shorter than the stored size.
      byte[] table = new byte[stream.readShort() - 4];
      char fieldMask = stream.readChar();
      char header = stream.readChar();
      stream.readFully(table);
      if(flags == null) {
        flush();
        flags = new boolean[20];
        modes = new byte[10];
        values = new short[10];
      }

      // The top four header bits, from 0x8000 down, go to flags 16 to 19. The low twelve bits give
      // the sprite count, at most 4095.
      int bit = 32768;
      for(int i = 0; i < 4; ++i) {
        flags[i + 16] = (header & bit) != 0;
        bit >>= 1;
      }

      int count = header & 0xfff;

      for(int i = 0; i < 16; ++i) {
        // A cleared mask bit marks a present field, so flags[i] is true when bit i is 0.
        flags[i] = (fieldMask >> i & 1) == 0;
      }

      int modeIndex = 0;
      int flagIndex = 5;

      // The ten fields form groups of 2, 4 and 4, each enabled by flags 0 to 2. In an enabled
      // group, each field takes the next flag from index 5: true means two bytes (mode 2), false
      // means one byte (mode 1). Fields in a disabled group get mode 0, read as 0 and consume no
      // flag.
      for(int group = 0; group < 3; ++group) {
        for(int i = 0; i < (group == 0 ? 2 : 4); ++i) {
          byte mode;
          if(flags[group]) {
            mode = (byte)(flags[flagIndex++] ? 2 : 1);
          } else {
            mode = 0;
          }
          modes[modeIndex++] = mode;
        }
      }

      flush();
      sprites = new Sprite[count];

      for(int i = 0; i < count; ++i) {
        sprites[i] = new Sprite();
      }

      Sprite.assignImage(sprites, imageId, imageData, imageStream);

      // the table stores each field for all sprites in a row, one or two bytes per value
      for(int sprite = 0; sprite < count; ++sprite) {
        int position = 0;

        for(int field = 0; field < values.length; ++field) {
          int value = 0;
          int shift = modes[field] - 1;
          if(shift >= 0) {
            // shift is 0 for one-byte fields and 1 for two-byte fields. Example: with count 3 and
            // a one-byte field 0, field 0 uses bytes 0 to 2. For sprite 1, position then becomes
            // 3, and a two-byte field 1 is read at 3 + 2 = 5.
            int index = position + (sprite << shift);
            if(shift == 0) {
              value = table[index];
              // Fields 0, 1, 6 and 7 keep the byte's sign, while other fields read as 0 to 255. So
              // byte 0xFF gives -1 in field 0 but 255 in field 2.
              if(field > 1 && field != 6 && field != 7) {
                value &= 255;
              }
            } else {
              // Two-byte values are big-endian and pass through the short cast, so 0x8000 and
              // above turn negative.
              value = (table[index] & 255) << 8 | table[index + 1] & 255;
            }

            // Moves to the start of the next field's column: index plus (count - sprite) widths
            // equals the old position plus count widths.
            position = index + (count - sprite << shift);
          }

          // values is overwritten for every sprite, so each loadFromShorts call receives the same
          // array with new contents.
          values[field] = (short)value;
        }

        sprites[sprite].loadFromShorts(values);
      }
      return sprites;
    } catch(Exception e) {
      sprites = null;
    }

    return sprites;
  }

  public static Sprite[] loadSprites(int id) {
    return loadSprites(id, null);
  }

  public static byte[] readPalette(int id) {
    return readPalette(id, openStream(id));
  }

  public static int locateEntry(int id) {
    return reader.locateEntry(id);
  }

  public static DataInputStream openStream(int id) {
    DataInputStream stream = reader.openEntry(id);
    // Marks the start where the stream supports it, so a caller can reset to the beginning.
    if(stream.markSupported()) {
      stream.mark(0);
    }
    return stream;
  }

  public static byte getFlags(int id) {
    return reader.getFlags(id);
  }

  static String getPartPath(int id) {
    return reader.getPartPath(id);
  }

  public static CompressedStrings loadStrings(int id) {
    DataInputStream stream = openStream(id);
    int size = getSize(id);
    return new CompressedStrings(stream, size);
  }

  // walks the PNG chunks and returns the length of the PLTE chunk, or -1 once IEND is reached
  private static int findPalette(DataInputStream stream) throws IOException {
    stream.skipBytes(8);
    // offset counts bytes consumed from the start of the stream. Example: after the 8-byte
    // signature and a 13-byte IHDR, offset is 8 + 8 + 13 + 4 = 33. Reading the palette header then
    // brings it to 41, where the palette data begins.
    offset = 8;
    int length = -1;

    while(true) {
      int chunkLength = stream.readInt();
      int chunkType = stream.readInt();
      offset += 8;
      if(1347179589 == chunkType) {
        length = chunkLength;
        return length;
      }

      if(1229278788 == chunkType) {
        break;
      }

      // Skips the chunk data and its four-byte CRC.
      stream.skipBytes(chunkLength + 4);
      offset += chunkLength + 4;
    }

    return length;
  }

  public static GameImage getImage(int id, byte[] data) {
    return reader.loadImage(id, data);
  }

  public static void clear() {
    reader.clear();
  }

  public static void flush() {
  }

  public static GameImage createImage(byte[] data, int start, int length) {
    flush();
    GameImage image = GameImage.createImage(data, start, length);
    flush();
    return image;
  }

  public static DataInputStream createStream(byte[] data, int start, int length) {
    return new DataInputStream(new ByteArrayInputStream(data, start, length));
  }

  public static byte[] getBytes(int id) {
    return reader.getBytes(id);
  }

  public static GameImage getImage(int id) {
    return getImage(id, null);
  }

  public static int getSize(int id) {
    return reader.getSize(id);
  }
}
