/*
 * Holds a block of strings read from a stream as one byte array plus a table of start offsets, and
 * decodes a string to text only when it is requested. The constructor fills the bytes and offsets.
 * get, fill and appendTo turn an index into a byte range through offsetOf and length, then hand
 * that range to decodeInto, which decodes one-, two- and three-byte UTF-8 style sequences.
 */
package unnamed;

import java.io.DataInputStream;

public class CompressedStrings
{
  /**
   * i is the total size of the block. Example: three strings of 2, 3 and 5 bytes give i = 2 + 3*2
   * + 10 = 18, count 4 and a 10-byte array. Any read failure ends construction silently.
   */
  public CompressedStrings(DataInputStream dataInputStream, int i)
  {
    try
    {
      count = dataInputStream.readChar() + 1;
      // Offsets can only be stored as chars when the whole block fits in 16 bits; larger blocks
      // need int offsets.
      if(i <= '\uFFFF')
        charOffsets = new char[count];
      else
        intOffsets = new int[count];
      // count is still one more than the string count here, so this subtracts two bytes for the
      // count field and two for each length prefix.
      bytes = new byte[i - (count << 1)];
      count--;
      int i1 = 0;
      // Each slot gets the running start offset before its bytes are read. The extra final slot
      // then holds the end, so string j spans offsets j to j+1.
      for(int j = 0; j < count; j++)
      {
        if(charOffsets != null)
          charOffsets[j] = (char)i1;
        else
          intOffsets[j] = i1;
        short len = dataInputStream.readShort();
        if(len > 0)
          dataInputStream.readFully(bytes, i1, len);
        i1 += len;
      }

      if(charOffsets != null)
        charOffsets[count] = (char)i1;
      else
        intOffsets[count] = i1;
    }
    catch(Exception exception) { }
  }

  private int offsetOf(int i)
  {
    return charOffsets == null ? intOffsets[i] : charOffsets[i];
  }

  private int length(int i)
  {
    if(charOffsets != null)
    {
      int j = charOffsets[i + 1] - charOffsets[i];
      // The constructor always stores 0 as the first offset, so this adjustment applies only to
      // tables whose first offset is nonzero.
      if(charOffsets[0] != 0)
        j -= 2;
      return j;
    } else
    {
      int k = intOffsets[i + 1] - intOffsets[i];
      if(intOffsets[0] != 0)
        k -= 2;
      return k;
    }
  }

  /**
   * Inserts rather than appends, so the decoded text lands at position k and any text already in
   * sb after k is shifted right. j is a byte count, not a char count.
   */
  public static void decodeInto(byte data[], int i, int j, StringBuffer sb, int k)
  {
    int i2 = 0;
    // Fast path that copies plain ASCII bytes until the first byte above 127.
    for(i2 = 0; i2 < j; i2++)
    {
      int k1 = data[i + i2] & 0xff;
      if(k1 > 127)
        break;
      sb.insert(k + i2, (char)k1);
    }

    // insert position advances once per decoded char, not per byte read
    int pos = k + i2;
    while(i2 < j) 
    {
      int l = data[i + i2++] & 0xff;
      char c;
      // The high nibble picks the sequence length: 0-7 is one byte, 12-13 starts a two-byte
      // sequence and 14 a three-byte one. Continuation bytes (8-11) and 15 decode to '\0'.
      // Example: bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9.
      switch(l >> 4)
      {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          c = (char)l;
          break;

        case 12:
        case 13:
        {
          int i1 = data[i + i2++];
          c = (char)((l & 0x1f) << 6 | i1 & 0x3f);
          break;
        }

        case 14:
        {
          int j1 = data[i + i2++];
          int l1 = data[i + i2++];
          c = (char)((l & 0xf) << 12 | (j1 & 0x3f) << 6 | (l1 & 0x3f) << 0);
          break;
        }

        default:
          c = '\0';
          break;
      }
      sb.insert(pos++, c);
    }
  }

  /**
   * Strings whose byte length is at most 128 are built in one static buffer reused across calls.
   * This works because toString copies the text out before the next call clears it.
   */
  public String get(int i)
  {
    if(strings != null)
      return strings[i];
    int j = length(i);
    StringBuffer sb;
    if(j <= 128)
    {
      if(sharedBuffer == null)
        sharedBuffer = new StringBuffer();
      sb = sharedBuffer;
    } else
    {
      sb = new StringBuffer(j);
    }
    return fill(i, sb).toString();
  }

  /**
   * Clears sb first, so the result holds only string i.
   */
  public StringBuffer fill(int i, StringBuffer sb)
  {
    sb.setLength(0);
    return appendTo(i, sb, 0);
  }

  public StringBuffer appendTo(int i, StringBuffer sb, int j)
  {
    if(strings != null)
      sb.insert(j, strings[i]);
    else
    {
      int k = offsetOf(i);
      int l = length(i);
      try
      {
        decodeInto(bytes, k, l, sb, j);
      }
      catch(Exception exception) { }
    }
    
    return sb;
  }

  private int count;
  private String strings[];
  private char charOffsets[];
  private int intOffsets[];
  private byte bytes[];
  private static StringBuffer sharedBuffer;
}
