package nightmare.launcher;

import java.nio.charset.StandardCharsets;

/**
 * Reads big-endian values from a byte array, advancing position past each one.
 */
public final class PacketBuffer {

	/**
	 * Ends every string.
	 */
	private static final byte STRING_TERMINATOR = 10;

	public byte[] buffer;
	public int position;

	public PacketBuffer(byte[] buffer) {
		this.buffer = buffer;
	}

	public int readUnsignedByte() {
		return buffer[position++] & 0xff;
	}

	public int readUnsignedShort() {
		return (readUnsignedByte() << 8) + readUnsignedByte();
	}

	public int readShort() {
		return (short) readUnsignedShort();
	}

	public int readInt() {
		return (readUnsignedShort() << 16) + readUnsignedShort();
	}

	/**
	 * Reads up to the terminator byte, which is skipped.
	 */
	public String readString() {
		int start = position;
		while (buffer[position++] != STRING_TERMINATOR) {
		}
		return new String(buffer, start, position - start - 1, StandardCharsets.ISO_8859_1);
	}

}
