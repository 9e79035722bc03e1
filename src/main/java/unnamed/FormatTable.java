/*
 * Parses a VFSO chunk into a flat table of four ints per entry and answers lookups by token. A
 * token's low ten bits select the entry, so higher bits are ignored and at most 1024 entries are
 * reachable. getFileIndex, getFileOffset and getType read slots 1, 2 and 0. getExtension maps the
 * type through a lazily built extension table shared by all instances.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class FormatTable extends RpChunk {
	private static IntHashMap extensionTable;
	private final int tableVersion;
	private final int entryCount;
	private final int[] entries;

	public FormatTable(DataInputStream input) throws IOException {
		super(ID_VFSO, input);
		// The body is read again from memory: an int version, an int count, then one 12-byte
		// record per entry (type byte, skipped byte, char, two ints), all big-endian.
		DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(this.toByteArray()));
		this.tableVersion = dataInput.readInt();
		this.entryCount = dataInput.readInt();
		// E.g. 3 entries allocate 12 ints; a negative count throws here.
		this.entries = new int[this.entryCount << 2];
		int position = 0;

		for (int i = 0; i < this.entryCount; ++i) {
			byte type = dataInput.readByte();
			dataInput.readByte(); // skip
			char code = dataInput.readChar();
			int param1 = dataInput.readInt();
			int param2 = dataInput.readInt();
			this.entries[position + 0] = type;
			this.entries[position + 1] = code;
			this.entries[position + 2] = param1;
			this.entries[position + 3] = param2;
			position += 4;
		}

	}

	private int indexOf(int token) {
		// E.g. token 0x405 keeps 5 and gives slot 20; an entry index at or beyond entryCount
		// throws ArrayIndexOutOfBoundsException.
		return (token & 0x3FF) << 2;
	}

	private static IntHashMap getExtensionTable() {
		if (extensionTable == null) {
			extensionTable = new IntHashMap(128);
			extensionTable.put(0, "mid");
			extensionTable.put(1, "wav");
			extensionTable.put(2, "mp3");
			extensionTable.put(3, "amr");
			extensionTable.put(4, "aac");
			extensionTable.put(5, "au");
			extensionTable.put(6, "qcp");
			extensionTable.put(7, "ott");
			extensionTable.put(8, "jts");
			extensionTable.put(9, "imy");
			extensionTable.put(10, "mmf");
			extensionTable.put(11, "cmx");
			extensionTable.put(12, "adp");
			extensionTable.put(14, "3gp");
			extensionTable.put(15, "3g2");
			extensionTable.put(16, "263");
			extensionTable.put(17, "264");
			extensionTable.put(18, "mpg");
			extensionTable.put(19, "mp4");
			extensionTable.put(20, "rv");
			extensionTable.put(21, "wmv");
			extensionTable.put(22, "mov");
			extensionTable.put(23, "wbxml");
			extensionTable.put(24, "gif");
			extensionTable.put(25, "caf");
			extensionTable.put(26, "ogg");
			extensionTable.put(27, "wma");
			extensionTable.put(28, "m4a");
			extensionTable.put(-1, "rp");
			extensionTable.put(-3, "png");
			extensionTable.put(-4, "jpg");
			extensionTable.put(-6, "utf");
			extensionTable.put(-7, "txt");
			extensionTable.put(-12, "rp");
		}

		return extensionTable;
	}

	public int getFileOffset(int token) {
		int loc = this.indexOf(token);
		return this.entries[loc + 2];
	}

	public int getFileIndex(int token) {
		int loc = this.indexOf(token);
		return this.entries[loc + 1];
	}

	public int getType(int token) {
		int loc = this.indexOf(token);
		return this.entries[loc + 0];
	}

	public String getExtension(int id) {
		int type = this.getType(id);
		// Types with no table entry, such as 13 or -2, fall back to "rp".
		String name = (String)getExtensionTable().get(type);
		return name == null?"rp":name;
	}

}
