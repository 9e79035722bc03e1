/*
 * Reads booleans, bytes and little-endian shorts from the static input of GameCanvas.
 */
package unnamed;

public class DataReader {
   public static final short bytesToShort(byte high, byte low) {
      short empty = 0;
      // E.g. high 0x12 and low (byte)0xFF give 0x12FF; masking low with 255 stops its sign bits
      // from overwriting the high byte.
      short highPart = (short)(empty | ('\uffff' & high) << 8);
      return (short)(highPart | low & 255);
   }

   public boolean readBoolean() {
      return GameCanvas.readBoolean();
   }

   public byte readByte() {
      return GameCanvas.readByte();
   }

   // little-endian: low byte comes first
   public short readShort() {
      byte low = GameCanvas.readByte();
      return bytesToShort(GameCanvas.readByte(), low);
   }
}
