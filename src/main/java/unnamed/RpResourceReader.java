/*
 * Opens packed resource files in a chunked format, recognised by pack id through two bit masks.
 * For such a pack, openPackStream checks the marker and version 4, reads the chunk directory and
 * parses the header chunk. It then either keeps a format table, so that entries are later read
 * from separate files, or reads every listed part file into one in-memory array. While a format
 * table is set, getPartPath, loadImage and readEntry use it; otherwise they fall back to the base
 * reader.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class RpResourceReader extends CharBufferHolder {
  private RpChunk[] chunks;
  private FormatTable formatTable;

  private void loadParts(int packId) throws IOException {
    RpChunk chunk = this.getChunk(RpChunk.ID_FSLM);
    DataInputStream header = new DataInputStream(new ByteArrayInputStream(chunk.toByteArray()));
    this.inMemory = true;
    // The header starts with the total byte size, followed by the part count and each part's size.
    this.data = new byte[header.readInt()];
    int partCount = header.readInt();
    int[] partSizes = new int[partCount];

    for(int i = 0; i < partCount; ++i) {
      partSizes[i] = header.readInt();
    }

    int position = 0;

    for(int part = 0; part < partSizes.length; ++part) {
      // Parts are numbered from 1, because part 0 is the chunked file itself. Each part is read in
      // full right after the previous one, so sizes 100 and 50 fill bytes 0 to 99 and 100 to 149.
      // The sizes must sum to no more than the total, or readFully throws.
      DataInputStream partStream = this.openResource(this.partPath(packId, part + 1));

      try {
        partStream.readFully(this.data, position, partSizes[part]);
      } finally {
        partStream.close();
      }

      position += partSizes[part];
    }

  }

  private boolean hasChunk(int id) {
    return this.findChunk(id) != null;
  }

  private RpChunk findChunk(int id) {
    RpChunk found = null;

    // Linear search: the first chunk with a matching id wins, and null means there is none.
    for(int i = 0; i < this.chunks.length; ++i) {
      RpChunk chunk = this.chunks[i];
      if(chunk.hasId(id)) {
        found = chunk;
        break;
      }
    }

    return found;
  }

  private void loadFormatTable() throws IOException {
    this.inMemory = false;
    // The chunk must already be a FormatTable instance, or the cast fails.
    this.formatTable = (FormatTable)this.getChunk(RpChunk.ID_VFSO);
  }

  private void checkHeader(DataInputStream stream) throws IOException {
    int marker = stream.readInt();
    if(marker != RpChunk.ID_RP) {
      throw new IOException("Invalid chunked RP file marker, expecting \'" + getString(RpChunk.ID_RP) + "\' instead of \'" + getString(marker) + "\'");
    }
    char version = stream.readChar();
    // The version is a 16-bit value that must equal 4.
    if(version != 4) {
      throw new IOException("Invalid RP version, expecting \'4\' instead of \'" + version + "\'");
    }
  }

  private void readChunks(DataInputStream stream) throws IOException {
    // The count is read as an unsigned 16-bit value, then each chunk is read in order.
    char count = stream.readChar();
    this.chunks = new RpChunk[count];

    for(int i = 0; i < count; ++i) {
      this.chunks[i] = RpChunk.read(stream);
    }

  }

  private void closeQuietly(DataInputStream stream) {
    try {
      stream.close();
    } catch(Exception e) {
    }

  }

  private static String getString(int value) {
    byte[] bytes = new byte[4];

    for(int i = 0; i < 4; ++i) {
      // Low byte first, so 0x44434241 gives "ABCD".
      bytes[i] = (byte)(value >> i * 8 & 255);
    }

    return new String(bytes);
  }

  @Override
  public String getPartPath(int id) {
    this.ensureLoaded(id);
    String path;
    // The path is built from the loaded part, the entry's file index and its extension.
    if(this.formatTable != null) {
      int code = this.formatTable.getFileIndex(id);
      String name = this.formatTable.getExtension(id);
      path = buildPath(this.loadedPart, code, name);
    } else {
      path = super.getPartPath(id);
    }

    return path;
  }

  @Override
  public DataInputStream openPackStream(int id) {
    // Clearing these first stops a previous pack's chunks or table from affecting this one.
    this.chunks = null;
    this.formatTable = null;
    DataInputStream result;
    // bit masks of the pack ids that are stored as chunked RP files
    boolean chunked = id <= 32 ? (0xfdff76ff & 1 << id - 1) != 0 : (1 << id - 33 & 0x39f) != 0;

    // Ids 1 to 32 test bit id - 1 of the first mask, and higher ids test bit id - 33 of the
    // second.
    if(chunked) {
      String path = this.partPath(id, 0);
      // reserved is set only while this one resource is opened.
      this.reserved = true;
      DataInputStream stream = this.openResource(path);
      this.reserved = false;

      try {
        this.checkHeader(stream);
        this.readChunks(stream);
        RpChunk headerChunk = this.getChunk(RpChunk.ID_RPHE);
        this.hasAuxData = false;
        this.parseHeader(new DataInputStream(new ByteArrayInputStream(headerChunk.toByteArray())));
        if(this.hasChunk(RpChunk.ID_VFSO)) {
          this.loadFormatTable();
        } else {
          this.loadParts(id);
        }

        this.closeQuietly(stream);
        // The chunk list is dropped once parsed and null is returned, because entries are then
        // served from the format table or the in-memory data.
        this.chunks = null;
        result = null;
      } catch(Exception e) {
        this.closeQuietly(stream);
        e.printStackTrace();
        throw new RuntimeException(e.toString());
      }
    } else {
      result = super.openPackStream(id);
    }

    return result;
  }

  public RpChunk getChunk(int id) throws IOException {
    RpChunk chunk = this.findChunk(id);
    if(chunk == null) {
      throw new IOException("Missing RP chunk \'" + RpChunk.fourCcToString(id) + "\'");
    }
    return chunk;
  }

  @Override
  public GameImage loadImage(int id, byte[] data) {
    this.ensureLoaded(id);
    GameImage image = null;
    if(data == null && this.formatTable != null) {
      // Only the low ten bits select the entry, so 0x0405 looks up entry 5.
      id &= 1023;
      // A zero offset means the entry starts its own file, which is loaded directly as an image.
      // Otherwise, or when data is supplied, the base reader handles the request.
      if(this.formatTable.getFileOffset(id) == 0) {
        try {
          image = GameImage.createImage(buildPath(this.loadedPart, this.formatTable.getFileIndex(id), this.formatTable.getExtension(id)));
        } catch (IOException e) {
          throw new RuntimeException(e.toString());
        }
      }
    }

    return image == null ? super.loadImage(id, data) : image;
  }

  @Override
  protected void readEntry(int id, byte[] buffer) {
    if(this.formatTable != null) {
      DataInputStream stream = this.openResource(this.getPartPath(id));

      try {
        // The entry's bytes begin at its file offset, and buffer.length decides how many are read.
        int skip = this.formatTable.getFileOffset(id);
        if(skip != 0) {
          stream.skipBytes(skip);
        }

        stream.readFully(buffer, 0, buffer.length);
      } catch(Exception e) {
        // The stream is closed on both the error path and the success path.
        this.closeQuietly(stream);
        throw new RuntimeException(e.toString());
      }

      this.closeQuietly(stream);
    } else {
      super.readEntry(id, buffer);
    }

  }
}
