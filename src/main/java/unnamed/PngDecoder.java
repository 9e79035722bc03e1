/*
 * Decodes a PNG held in a byte array into ARGB pixels and then a GameImage. The constructor walks
 * the chunks twice with a static read cursor kept in GameCanvas. The first pass reads the header,
 * palette and palette transparency and totals the image data chunks. The second inflates that data
 * into rawData, joining several chunks into one buffer first. toImage calls decodePixels, which
 * maps indices through palette or undoes per-row filters, and it releases rawData, so it can be
 * called once per decoder.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class PngDecoder
{
  private byte bitDepth;
  private byte colorType;
  private byte compressionMethod;
  private byte filterMethod;
  private byte interlace;
  public int width;
  public int height;
  /**
   * ARGB colour for each index of palette and grey images; alpha comes from readHeader or
   * readTransparency, and decodePixels ORs the colour in.
   */
  private int[] palette;
  /**
   * Indices per byte, 8 / bitDepth; for example 4 at bit depth 2.
   */
  private int pixelsPerByte;
  private boolean hasAlpha;
  /**
   * The raw palette chunk as RGB triples, kept until decodePixels merges it into palette.
   */
  public byte[] paletteBytes;
  /**
   * Inflated image rows, each led by a filter byte; readHeader sizes it.
   */
  public byte[] rawData;
  /**
   * 2 for grey plus alpha, 3 for RGB, 4 for RGBA, otherwise 1 for indexed or grey.
   */
  private byte bytesPerPixel;
  
  /**
   * Parses every chunk in data from offset up to offset + length. Any failure comes out as a
   * RuntimeException carrying the cause's toString, and the finally block restores the shared
   * cursor.
   */
  public PngDecoder(byte[] data, int offset, int length)
  {
    // Saves the buffer and position the shared cursor held, so they can be put back on exit.
    byte[] readBuffer = getBytes();
    int readPos = getOffset();
    
    setSource(data);
    setOffset(offset);
    int pass = 0;
    int imageDataSize = 0;
    int imageDataChunks = 0;
    byte[] combinedData = null;
    try
    {
      // skip the PNG signature
      readLong();
      int savedOffset = getOffset();
      // Pass 1 has to finish first, because pass 2 needs the rawData made by the header and the
      // total data size for the joined buffer.
      for (pass = 1; pass <= 2; pass++)
      {
        int endOffset = offset + length;
        setOffset(savedOffset);
        boolean complete = false;
        int combinedOffset = 0;
        // Stops at the end chunk or at the end of the given range; the handlers read relative to
        // the cursor, which sits on the chunk data.
        while ((!complete) && (getOffset() < endOffset))
        {
          int chunkLength = readInt();
          int type = readInt();
          if (pass == 1)
          {
            if (type == 1229472850)
            {
              readHeader(chunkLength);
            }
            else if (type == 1347179589)
            {
              this.paletteBytes = new byte[chunkLength];
              // Copies straight from data, which is also the cursor's buffer at this point.
              System.arraycopy(data, getOffset(), this.paletteBytes, 0, chunkLength);
            }
            else if (type == 1229209940)
            {
              imageDataChunks++;
              imageDataSize += chunkLength;
            }
            else if (type == 1951551059 && this.colorType == 3)
            {
              // Transparency depends on the palette array made by the header, so the header must
              // come first. Grey and truecolour images name one transparent colour instead, which
              // is not applied.
              readTransparency(chunkLength);
            }
            else if (type == 1229278788)
            {
              complete = true;
            }
          }
          else if (pass == 2)
          {
            if (type == 1229209940)
            {
              // A single data chunk is inflated in place. Several are copied into one buffer and
              // inflated after both passes, because the compressed stream runs across chunk
              // boundaries.
              if (imageDataChunks == 1)
              {
                inflateData(chunkLength);
              }
              else
              {
                if (combinedData == null) {
                  combinedData = new byte[imageDataSize];
                }
                System.arraycopy(getBytes(), getOffset(), combinedData, combinedOffset, chunkLength);
                combinedOffset += chunkLength;
              }
            }
            else if (type == 1229278788)
            {
              complete = true;
            }
          }
          // The handlers leave the cursor on the chunk data, so skipping the length and reading
          // the 4-byte CRC lands on the next chunk.
          skip(chunkLength);
          // chunk CRC
          readInt();
        }
      }
      if (combinedData != null)
      {
        // The joined buffer becomes the cursor's source so that inflateData reads it from offset
        // 0; finally restores the old source.
        setSource(combinedData);
        setOffset(0);
        inflateData(imageDataSize);
      }
    }
    catch (Exception e)
    {
      throw new RuntimeException(e.toString());
    }
    finally
    {
      setSource(readBuffer);
      setOffset(readPos);
    }
  }
  
  /**
   * Index and grey images look each index up in palette; images with more than 8 bits per pixel go
   * through unfilterRows. The method releases rawData before it returns.
   */
  private int[] decodePixels()
  {
    int[] pixels = new int[this.width * this.height];
    if (this.bitDepth <= 8)
    {
      if (this.paletteBytes == null)
      {
        // Grey images have no palette chunk: each index is a grey level, 0 black, the top one white.
        this.paletteBytes = new byte[this.palette.length * 3];
        for (int i = 0; i < this.paletteBytes.length; i++) {
          // For bit depth 1, palette has 2 entries and 6 bytes: i 0..2 give 0 and i 3..5 give 255.
          this.paletteBytes[i] = (byte)(i / 3 * 255 / (this.palette.length - 1));
        }
      }
      int paletteSize = this.paletteBytes.length / 3;
      int index = 0;
      for (int i = 0; i < paletteSize; i++)
      {
        int r = this.paletteBytes[index] & 0xFF;
        int g = this.paletteBytes[(index + 1)] & 0xFF;
        // OR works because the low 24 bits are still zero: readHeader set only alpha, and
        // readTransparency keeps the colour bits.
        this.palette[i] |= (r << 16 | g << 8 | this.paletteBytes[(index + 2)] & 0xFF);
        index += 3;
      }
      this.paletteBytes = null;
      
      Resources.flush();
      if (this.bitDepth == 8)
      {
        int in;
        int out = in = 0;
        for (int y = 0; y < this.height; y++)
        {
          // Steps over the row's filter byte.
          in++;
          for (int x = 0; x < this.width; x++)
          {
            int p = this.rawData[in] & 0xFF;
            pixels[(out++)] = this.palette[p];
            in++;
          }
        }
      }
      else
      {
        // Pixels sit high bits first: at bit depth 2 the shift runs 6, 4, 2, 0 with mask 3, giving
        // four pixels per byte, and the break at the row end drops the unused low bits of the last
        // byte.
        int pixelShift = 8 - this.bitDepth;
        int pixelMask = (1 << this.bitDepth) - 1;
        int out = 0;
        int in = 0;
        for (int y = 0; y < this.height; y++)
        {
          in++;
          for (int x = 0; x < this.width;)
          {
            byte data = this.rawData[in];
            for (int bp = pixelShift; bp >= 0; bp -= this.bitDepth)
            {
              int p = data >> bp & pixelMask;
              pixels[(out++)] = this.palette[p];
              x++;
              if (x >= this.width) {
                break;
              }
            }
            in++;
          }
        }
      }
    }
    else
    {
      // Depths above 8 are bits per pixel here, because readHeader multiplied them; 8-bit RGB
      // arrives as 24.
      unfilterRows(pixels, 0, 0);
    }
    this.rawData = null;
    return pixels;
  }
  
  private static void setSource(byte[] chs)
  {
    // Every cursor helper works on the static buffer and position in GameCanvas, which other
    // readers share.
    GameCanvas.readBuffer = chs;
  }
  
  /**
   * Undoes the Up filter: adds the byte above, wrapping modulo 256.
   */
  private static void addUp(byte[] bytes, byte[] pixels, int bytesPerLine)
  {
    for (int i = 0; i < bytesPerLine; i++)
    {
      int bval = bytes[i] & 0xFF;
      int aval = pixels[i] & 0xFF;
      bytes[i] = ((byte)(bval + aval));
    }
  }
  
  /**
   * Undoes the Average filter by adding the floor of the mean of the left and above bytes. The
   * first pixel has no left neighbour, so it adds above / 2. The left value is the byte already
   * restored.
   */
  private static void addAverage(byte[] bytes, byte[] pixels, int bytesPerLine, int bytesPerPixel)
  {
    for (int i = 0; i < bytesPerPixel; i++)
    {
      int bval = bytes[i] & 0xFF;
      int aval = pixels[i] & 0xFF;
      bytes[i] = ((byte)(bval + aval / 2));
    }
    for (int i = bytesPerPixel; i < bytesPerLine; i++)
    {
      int bval = bytes[i] & 0xFF;
      int aval = pixels[i] & 0xFF;
      int cval = bytes[(i - bytesPerPixel)] & 0xFF;
      bytes[i] = ((byte)(bval + (cval + aval) / 2));
    }
  }
  
  /**
   * pixelPrevious starts as zeros and stands for the row above the first. The buffers swap after
   * each row, so the restored row becomes the next row's row above.
   */
  private void unfilterRows(int[] pixels, int in, int out)
  {
    int bytesPerLine = this.width * this.bytesPerPixel;
    byte[] pixelCurrent = new byte[bytesPerLine];
    byte[] pixelPrevious = new byte[bytesPerLine];
    for (int y = 0; y < this.height; y++)
    {
      byte filter = this.rawData[(in++)];
      switch (filter)
      {
      case 0: 
        System.arraycopy(this.rawData, in, pixelCurrent, 0, bytesPerLine);
        break;
      case 1: 
        System.arraycopy(this.rawData, in, pixelCurrent, 0, bytesPerLine);
        addSub(pixelCurrent, bytesPerLine, this.bytesPerPixel);
        break;
      case 2: 
        System.arraycopy(this.rawData, in, pixelCurrent, 0, bytesPerLine);
        addUp(pixelCurrent, pixelPrevious, bytesPerLine);
        break;
      case 3: 
        System.arraycopy(this.rawData, in, pixelCurrent, 0, bytesPerLine);
        addAverage(pixelCurrent, pixelPrevious, bytesPerLine, this.bytesPerPixel);
        break;
      case 4: 
        System.arraycopy(this.rawData, in, pixelCurrent, 0, bytesPerLine);
        addPaeth(pixelCurrent, pixelPrevious, bytesPerLine, this.bytesPerPixel);
        break;
      default: 
        throw new RuntimeException("invalid filter:" + filter);
      }
      if (this.bytesPerPixel == 2)
      {
        // Grey then alpha; the grey value is copied to red, green and blue.
        int p = 0;
        for (int x = 0; x < this.width; x++)
        {
          int a = pixelCurrent[(p + 1)] & 0xFF;
          int r = pixelCurrent[p] & 0xFF;
          pixels[(out++)] = (a << 24 | r << 16 | r << 8 | r);
          p += 2;
        }
      }
      else if (this.bytesPerPixel == 3)
      {
        // RGB with no alpha byte, so the top byte stays 0 and hasAlpha is false.
        int p = 0;
        for (int x = 0; x < this.width; x++)
        {
          int r = pixelCurrent[p] & 0xFF;
          int g = pixelCurrent[(p + 1)] & 0xFF;
          int b = pixelCurrent[(p + 2)] & 0xFF;
          pixels[(out++)] = (r << 16 | g << 8 | b);
          p += 3;
        }
      }
      else
      {
        // RGBA reordered to ARGB.
        int p = 0;
        for (int x = 0; x < this.width; x++)
        {
          int r = pixelCurrent[p] & 0xFF;
          int g = pixelCurrent[(p + 1)] & 0xFF;
          int b = pixelCurrent[(p + 2)] & 0xFF;
          int a = pixelCurrent[(p + 3)] & 0xFF;
          pixels[(out++)] = (a << 24 | r << 16 | g << 8 | b);
          p += 4;
        }
      }
      in += bytesPerLine;
      byte[] pixelSwap = pixelCurrent;
      pixelCurrent = pixelPrevious;
      pixelPrevious = pixelSwap;
    }
  }
  
  /**
   * True only when more than 8 bytes are given and the first 8 match the signature constant; the
   * cursor is put back afterwards.
   */
  public static boolean hasSignature(byte[] data, int offset, int length)
  {
    byte[] readBuffer = getBytes();
    int readPos = getOffset();
    
    setSource(data);
    setOffset(offset);
    // the 8 PNG signature bytes read as one long
    boolean result = (length > 8) && (readLong() == -8552249625308161526L);
    
    setSource(readBuffer);
    setOffset(readPos);
    return result;
  }
  
  /**
   * Picks whichever of left, above and upper-left is closest to left + above - upper-left, with
   * ties going to left, then above; paeth(10, 20, 15) has p 15 and distances 5, 5, 0, so it
   * returns 15.
   */
  private static int paeth(int ca, int cb, int cc)
  {
    int p = ca + cb - cc;
    int pa = Math.abs(p - ca);
    int pb = Math.abs(p - cb);
    int pc = Math.abs(p - cc);
    return (pa <= pb) && (pa <= pc) ? ca : pb <= pc ? cb : cc;
  }
  
  /**
   * Undoes Sub: each byte adds the restored byte one pixel to its left, so the loop has to run
   * left to right; the first pixel stays as it is.
   */
  private static void addSub(byte[] bytes, int len, int bytesPerPixel)
  {
    for (int i = bytesPerPixel; i < len; i++)
    {
      int val = bytes[i] & 0xFF;
      val += (bytes[(i - bytesPerPixel)] & 0xFF);
      bytes[i] = ((byte)val);
    }
  }
  
  /**
   * The first pixel has no left or upper-left neighbour, so the predictor reduces to the byte
   * above.
   */
  private static void addPaeth(byte[] bytes, byte[] pixels, int bytesPerLine, int bytesPerPixel)
  {
    for (int i = 0; i < bytesPerPixel; i++)
    {
      int bval = bytes[i] & 0xFF;
      int aval = pixels[i] & 0xFF;
      bytes[i] = ((byte)(bval + aval));
    }
    for (int i = bytesPerPixel; i < bytesPerLine; i++)
    {
      int bval = bytes[i] & 0xFF;
      int cval = bytes[(i - bytesPerPixel)] & 0xFF;
      int aval = pixels[i] & 0xFF;
      int pval = pixels[(i - bytesPerPixel)] & 0xFF;
      bytes[i] = ((byte)(bval + paeth(cval, aval, pval)));
    }
  }
  
  /**
   * Reads at an offset from the cursor without moving it.
   */
  private static byte getByte(int index)
  {
    return GameCanvas.readBuffer[(GameCanvas.readPos + index)];
  }
  
  private static byte[] getBytes()
  {
    return GameCanvas.readBuffer;
  }
  
  private static int getOffset()
  {
    return GameCanvas.readPos;
  }
  
  private static byte readByte()
  {
    return GameCanvas.readByte();
  }
  
  private static int readInt()
  {
    return GameCanvas.readInt();
  }
  
  private static long readLong()
  {
    return GameCanvas.readLong();
  }
  
  private static void setOffset(int offset)
  {
    GameCanvas.readPos = offset;
  }
  
  /**
   * Sets the alpha byte of the first chunkLength palette entries and keeps their colour bits; any
   * alpha below 255 marks the image as having alpha.
   */
  private void readTransparency(int chunkLength)
  {
    for (int i = 0; i < chunkLength; i++)
    {
      int alpha = getByte(i) & 0xFF;
      this.palette[i] = (this.palette[i] & 0xFFFFFF | alpha << 24);
      if (alpha != 255) {
        this.hasAlpha = true;
      }
    }
  }
  
  /**
   * Reads the 13 header bytes in order, then derives bytesPerPixel, the palette and the size of
   * rawData.
   */
  private void readHeader(int chunkLength)
  {
    this.width = readInt();
    this.height = readInt();
    this.bitDepth = readByte();
    this.colorType = readByte();
    this.compressionMethod = readByte();
    this.filterMethod = readByte();
    this.interlace = readByte();
    this.bytesPerPixel = (byte)(this.colorType == 4 ? 2 : this.colorType == 2 ? 3 : this.colorType == 6 ? 4 : 1);
    if (this.bytesPerPixel == 1)
    {
      // Index and grey images get 2^bitDepth entries, all opaque until transparency or colours are
      // merged.
      this.palette = new int[1 << this.bitDepth];
      for (int i = 0; i < this.palette.length; i++) {
        this.palette[i] |= 0xFF000000;
      }
      this.pixelsPerByte = (8 / this.bitDepth);
    }
    else
    {
      this.hasAlpha = ((this.bytesPerPixel == 4) || (this.bytesPerPixel == 2));
      // bitDepth now holds bits per pixel, which sends decodePixels down the unfiltering path.
      this.bitDepth = ((byte)(this.bitDepth * this.bytesPerPixel));
    }
    // step back over the header fields, the caller skips the whole chunk
    skip(-13);
    int size;
    if (this.bytesPerPixel >= 1) {
      size = this.width * this.bytesPerPixel;
    } else {
      size = (this.width + this.pixelsPerByte - 1) / this.pixelsPerByte;
    }
    // One extra byte per row for the filter type; width 10 RGB with height 4 gives (30 + 1) * 4 =
    // 124 bytes.
    size++;
    size *= this.height;
    this.rawData = new byte[size];
  }
  
  private static void skip(int length)
  {
    GameCanvas.readPos += length;
  }
  
  public GameImage toImage()
  {
    return GameCanvas.createImage(decodePixels(), this.width, this.height, this.hasAlpha);
  }
  
  /**
   * Inflates chunkLength bytes at the cursor into rawData and reads until rawData is full or the
   * stream ends; a shorter stream leaves the rest zero. The cursor does not move, and IO errors
   * come out as RuntimeException.
   */
  public void inflateData(int chunkLength)
  {
    Resources.flush();
    
    ByteArrayInputStream in = new ByteArrayInputStream(getBytes(), getOffset(), chunkLength);
    Inflater inflater = new Inflater();
    InputStream inflaterStream = new InflaterInputStream(in, inflater);
    byte[] bytes = this.rawData;
    int bytesRead = 0;
    int remaining = bytes.length;
    try
    {
      do
      {
        int count = inflaterStream.read(bytes, bytesRead, remaining);
        if (count == -1) {
          break;
        }
        bytesRead += count;
        remaining -= count;
      } while (remaining > 0);
      inflaterStream.close();
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    finally
    {
      // close() does not end an inflater that was handed in.
      inflater.end();
    }
  }
}
