package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Table of four ints per entry: type, code and two parameters, read from the chunk body.
 */
public class FormatTable extends RpChunk {
	private static IntHashMap nameTable;
	private final int version2;
	private final int entryCount;
	private final int[] entries;

	public FormatTable(DataInputStream input) throws IOException {
		super(ID_VFSO, input);
		DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(this.toByteArray()));
		this.version2 = dataInput.readInt();
		this.entryCount = dataInput.readInt();
		// Four slots per entry, so entry i starts at index 4 * i.
		this.entries = new int[this.entryCount << 2];
		int position = 0;

		for (int i = 0; i < this.entryCount; ++i) {
			byte type = dataInput.readByte();
			// One padding byte between the type and the 16-bit code.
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

	/**
	 * Only the low 10 bits of a token select the entry, so tokens differing above bit 9 share an
	 * entry.
	 */
	private int indexOf(int token) {
		return (token & 0x3FF) << 2;
	}

	/**
	 * Maps an entry type to a file extension, built once on first use.
	 */
	private static IntHashMap getNameTable() {
		if (nameTable == null) {
			nameTable = new IntHashMap(128);
			nameTable.put(0, "mid");
			nameTable.put(1, "wav");
			nameTable.put(2, "mp3");
			nameTable.put(3, "amr");
			nameTable.put(4, "aac");
			nameTable.put(5, "au");
			nameTable.put(6, "qcp");
			nameTable.put(7, "ott");
			nameTable.put(8, "jts");
			nameTable.put(9, "imy");
			nameTable.put(10, "mmf");
			nameTable.put(11, "cmx");
			nameTable.put(12, "adp");
			nameTable.put(14, "3gp");
			nameTable.put(15, "3g2");
			nameTable.put(16, "263");
			nameTable.put(17, "264");
			nameTable.put(18, "mpg");
			nameTable.put(19, "mp4");
			nameTable.put(20, "rv");
			nameTable.put(21, "wmv");
			nameTable.put(22, "mov");
			nameTable.put(23, "wbxml");
			nameTable.put(24, "gif");
			nameTable.put(25, "caf");
			nameTable.put(26, "ogg");
			nameTable.put(27, "wma");
			nameTable.put(28, "m4a");
			nameTable.put(-1, "rp");
			nameTable.put(-3, "png");
			nameTable.put(-4, "jpg");
			nameTable.put(-6, "utf");
			nameTable.put(-7, "txt");
			nameTable.put(-12, "rp");
		}

		return nameTable;
	}

	public int getValue(int token) {
		int loc = this.indexOf(token);
		return this.entries[loc + 2];
	}

	public int getCode(int token) {
		int loc = this.indexOf(token);
		return this.entries[loc + 1];
	}

	public int getType(int token) {
		int loc = this.indexOf(token);
		return this.entries[loc + 0];
	}

	/**
	 * Types not in the table fall back to "rp".
	 */
	public String getName(int id) {
		int type = this.getType(id);
		String name = (String)getNameTable().get(type);
		return name == null?"rp":name;
	}

}
