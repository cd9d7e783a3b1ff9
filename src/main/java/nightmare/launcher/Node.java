/*
 * Parses a table from the buffer: a count byte, then that many key bytes, then for each key a
 * length byte followed by that many value bytes, so rows[i] holds the values that belong to
 * keys[i].
 */
package nightmare.launcher;

public final class Node {
    public final int[]   keys;
    public final int[][] rows;
    
    public Node(PacketBuffer buffer) {
        int count = buffer.readUnsignedByte();
        this.keys = new int[count];
        this.rows = new int[count][];
        for (int i = 0; i < count; ++i) {
            this.keys[i] = buffer.readUnsignedByte();
        }
        for (int i = 0; i < count; ++i) {
            int length = buffer.readUnsignedByte();
            this.rows[i] = new int[length];
            for (int j = 0; j < length; ++j) {
                this.rows[i][j] = buffer.readUnsignedByte();
            }
        }
    }
}
