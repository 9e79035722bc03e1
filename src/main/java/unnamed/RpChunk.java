/*
 * Reads tagged binary chunks. read takes a four-character id and picks a chunk type. The
 * constructor then reads a length, a version and that many payload bytes into a buffer, which
 * toByteArray returns.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RpChunk {
	public static final int ID_RP = fourCc('%', 'R', 'P', '%');
	public static final int ID_VFSO = fourCc('V', 'F', 'S', 'O');
	public static final int ID_FSLM = fourCc('F', 'S', 'L', 'M');
	public static final int ID_RPHE = fourCc('R', 'P', 'H', 'e');
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private final DataOutputStream output = new DataOutputStream(buffer);
	private final int chunkId;
	protected int version = 1;
	public RpChunk(int anId, DataInputStream anInput) throws IOException {
		chunkId = anId;
		int length = anInput.readInt();
		version = anInput.readInt();
		// A negative length throws NegativeArraySizeException, and a truncated stream makes
		// readFully throw EOFException.
		byte[] data = new byte[length];
		anInput.readFully(data);
		output.write(data);
	}
	public static int fourCc(char aFirst, char aSecond, char aThird, char aFourth) {
		// Packs the first character into the top byte, matching the big-endian order of
		// DataInputStream.readInt, so ID_VFSO equals the int read from the bytes "VFSO".
		return aFirst << 24 | aSecond << 16 | aThird << 8 | aFourth;
	}
	public static RpChunk read(DataInputStream anInput) throws IOException {
		int id = anInput.readInt();
		RpChunk result;
		if (ID_VFSO == id) {
			result = new FormatTable(anInput);
		} else if (ID_RPHE == id) {
			result = new RpChunk(ID_RPHE, anInput);
		} else if (ID_FSLM == id) {
			result = new RpChunk(ID_FSLM, anInput);
		} else {
			// Ids other than VFSO, RPHe and FSLM fail rather than being skipped.
			throw new IOException("Unknown RP chunk id '" + fourCcToString(id) + "'");
		}
		return result;
	}
	public static String fourCcToString(int anId) {
		String result;
		byte[] arr = new byte[4];
		for (int k = 0; k < 4; ++k) {
			arr[k] = (byte) (anId >> k * 8 & 255);
		}
		result = new String(arr);
		return result;
	}
	public byte[] toByteArray() {
		return buffer.toByteArray();
	}
	public boolean hasId(int anId) {
		return chunkId == anId;
	}
}
