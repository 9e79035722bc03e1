package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Loads and reads .rp packed resource archives.
 *
 * Pack header layout, as read by parseHeader:
 * <pre>
 * byte        flags: bit 0 set means 4-byte entry sizes, else 2-byte (big-endian)
 * char        number of entries
 * sizes[]     one size per entry
 * byte[]      one flag byte per entry
 * int, byte[] entry data, only read when hasAuxData is set
 * </pre>
 */

public class RawResourceReader {
	
    /**
     * Part number whose header tables are loaded; shared by all readers. -1 means none, 0 means a
     * header was parsed straight from a stream.
     */
    protected static int loadedPart =-1;
    
    /**
     * Entry sizes in header order; offsets into data are prefix sums of these.
     */
    protected int sizes[];
    protected byte flags[];

    protected byte data[];

    protected boolean hasAuxData;
    /**
     * Set to true by openPackStream before every pack header is read.
     */
    protected boolean inMemory;   /* if false, resource entries are loaded as separate sub-streams */
    protected boolean reserved;

    /** Byte offset of an entry inside the in-memory data block; 0 when entries are separate streams. */
    public int getOffset(int localIdx) {

        // A local index packs the part number above the low 10 bits, so one part holds at most
        // 1024 entries.
        ensureLoaded(localIdx);
        localIdx&=(1<<10)-1;

        if ( inMemory )   {

            // Offset is the sum of all earlier sizes, e.g. sizes {10, 20, 5} give entry 2 an
            // offset of 30. The scan is linear in the index.
            int offset=0;
            for (int n = --localIdx; n>=0; n--) {
                offset+=sizes[n];
            }
            return offset;

        }
        return 0;
        
    }


    /**
     * Shared and not synchronized, so paths must be built from one thread at a time.
     */
    private static StringBuffer pathBuffer = new StringBuffer(8);

    protected String partPath(int partNumber, int localIdx) {
        return buildPath(partNumber,  localIdx,  null);
    }

    private static final String RESOURCE_URI = "/res/raw"; // keep it simple, no slash at end
    private static final String RESOURCE_FILE_EXTENSION = "rp";
    private static final String RESOURCE_PREFIX = "rp";

    /**
     * Builds "/res/raw/rp" + part, then "part" + index when localIdx is not -1, then "." +
     * postfix, defaulting to "rp". Example: part 3, index 7 gives "/res/raw/rp3part7.rp".
     */
    protected String buildPath(int partNumber, int localIdx, String resourcePostfix) {
        pathBuffer.setLength(0);
        pathBuffer.append(RESOURCE_URI);
        char separator='/';

        pathBuffer.append(separator);

        pathBuffer.append(RESOURCE_PREFIX);

        GameCanvas.insertNumber(pathBuffer, partNumber);

        if (localIdx != -1) {
            pathBuffer.append("part");
            GameCanvas.insertNumber(pathBuffer, localIdx);

        }

        pathBuffer.append('.');
        if (resourcePostfix == null)
            resourcePostfix = RESOURCE_FILE_EXTENSION;

        pathBuffer.append(resourcePostfix);

        return pathBuffer.toString();
    }

    void onReset() {
    }

    /**
     * Drops all tables and resets loadedPart, so any later lookup triggers a reload.
     */
    public void clear() {

        sizes = null;
        flags = null;
        data =null;

        loadedPart=-1;
        onReset();
        Resources.flush();
        System.gc();
        System.runFinalization();

    }

    public void ensureLoaded(int localIdx) {

        // the part number sits above the low 10 index bits; part 0 needs no loading
        int resourcePart = localIdx >> 10;
        // Returning early for part 0 keeps whatever tables parseHeader filled in directly.
        if (resourcePart ==0 || resourcePart == loadedPart ) {
            return;
        }

        // Old tables are released before the new part is read so that both are never held at once.
        clear();

        if (resourcePart >  0 ) {
            DataInputStream in = null;
            try {
                Resources.flush();
                in = openPackStream (resourcePart);
                if ( in != null) {
                    parseHeader(in);
                    in.close();
                }
                Resources.flush();
                Resources.flush();
            }
            catch (Exception e) {
                // a missing or broken part leaves the tables empty
            }
            // Set even after a failure, so a broken part is not retried on every call while its
            // tables stay null.
            loadedPart = resourcePart;

        }


    }


    public boolean parseHeader(DataInputStream in) {

        // parseHeader clears the tables and marks part 0 as loaded, so ensureLoaded treats the
        // parsed data as current.
        clear();

        loadedPart = 0;

        try {

            // first byte: flags.
            int flags_ = in.read();
            
            // Size width in bytes: flag bit 0 clear gives 2, set gives 4.
            int resourceSizeCharSize = ((flags_ & 1)+1) << 1;

            // The entry count is an unsigned 16-bit value, 0 to 65535.
            char ds = in.readChar();

            byte info[] = new byte[resourceSizeCharSize * ds];
            in.readFully(info);

            sizes = new int[ds];

            int offset = 0;
            int j=0;
            for (int i=0; i<ds; i++) {

                for (int n=resourceSizeCharSize - 1; n>=0; n--, j++) {
                    // Big-endian assembly: with 2-byte sizes, bytes 0x01 0x2C give 300.
                    sizes[i] |= (info[j] & 0xFF) << (n<<3);
                }
                offset += sizes[i];
            }

            flags = new byte[ds]; // flag byte array goes right after size words
            in.readFully(flags);

            if (hasAuxData) {
                data = new byte[in.readInt()]; // size int32 followed by the data block
                in.readFully(data);
            }

            return true;
        }
        catch (Exception e) {
            // On any read failure all tables are null again and false is returned.
            clear();
            return false;
        }

    }


    protected void readEntry(int localIdx, byte[] buff) {

        // This reads the entry from its own file for the loaded part, not from the pack stream.
        DataInputStream in = openResource(partPath(loadedPart,  localIdx));

        try {
            in.readFully(buff, 0, buff.length);
        } catch (Exception e) {
            // Only the exception text is kept, not its cause.
            throw new RuntimeException(e.toString());
        }
        finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }

        }

    }

    public DataInputStream openPackStream(int partNumber) { 
        // Pack streams always carry the in-memory data block, so the header parser reads it.
        inMemory = hasAuxData = true;
        return openResource(partPath(partNumber,  -1));
    }

    public byte[] getBytes (int localIdx) {

        ensureLoaded(localIdx);
        localIdx&=(1<<10)-1;

        Resources.flush();

        // The size table is indexed with the low 10 bits only; an index past the entry count
        // throws.
        byte[] ret = new byte[sizes[localIdx]];

        if (inMemory) {
            System.arraycopy(data, getOffset(localIdx), ret, 0, ret.length);
        }

        else {

            readEntry(localIdx, ret);
        }

        return ret;


    }

    public int getSize(int localIdx) {

        ensureLoaded(localIdx);
        return sizes[localIdx & ((1<<10)-1)];

    }

    public DataInputStream openResource(final String rpath) {

        // Paths are lowercased, so resource names have to be stored in lowercase.
        String path = rpath.toLowerCase();
        if (!path.startsWith(RESOURCE_URI)) {

            pathBuffer.setLength(0);
            pathBuffer.append(RESOURCE_URI);

            if ( !path.startsWith("/")) {
                pathBuffer.append('/');
            }
            path = pathBuffer.append(path).toString();

        }

        InputStream is = getClass().getResourceAsStream( path );
        // Returns null when the resource is not found; callers have to check for this.
        return (is!=null ? new DataInputStream(is) : null);

    }


    public GameImage loadImage (int localIdx, byte[] buff) {


        ensureLoaded(localIdx);

        localIdx&=(1<<10)-1;

        // When entries are in memory this is the whole shared block, not a copy.
        byte[] data = getDataBytes(localIdx);

        int offset = getOffset(localIdx);
        // the key is applied before decoding and applied again afterwards
        Resources.swapPalette(data, offset, buff);

        GameImage im = Resources.createImage(data, offset, sizes[localIdx]);

        Resources.swapPalette(data, offset, buff);



        return im;

    }


    public DataInputStream openEntry(int localIdx) { 

        ensureLoaded(localIdx);

        localIdx&=(1<<10)-1;

        return Resources.createStream(getDataBytes(localIdx),  getOffset(localIdx) , sizes[localIdx] );

    }

    /** Stores the data block and offset of an entry in GameCanvas and returns its size. */
    public int locateEntry(int localIdx) {

        ensureLoaded(localIdx);

        localIdx&=(1<<10)-1;

        // Results go out through static fields, so a later call overwrites the earlier ones.
        GameCanvas.readBuffer = getDataBytes(localIdx);
        GameCanvas.readPos = getOffset(localIdx);
        return sizes[localIdx];

    }

    public String getPartPath(int localIdx) {

        // A separate path exists only when entries are stored as their own files; otherwise null
        // is returned.
        if (!inMemory) {
            return partPath(localIdx >>  10, localIdx & ((1<<10)-1) );

        }
        return null;

    }

    public byte[] getDataBytes(int localIdx) {

        ensureLoaded(localIdx);
        return (inMemory ? data : getBytes(localIdx));

    }

    public byte getFlags(int localIdx) {
        ensureLoaded(localIdx);

        localIdx&=(1<<10)-1;
        return flags[localIdx];

    }



}
