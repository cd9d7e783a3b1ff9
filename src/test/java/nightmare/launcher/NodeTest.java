/*
 * Checks that Node reads its keys and then its rows from a PacketBuffer, and that
 * CacheDefinition.forId answers from the static definitions array.
 */
package nightmare.launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class NodeTest {

	@Test
	void nodeReadsItsKeysThenItsRows() {
		// Count 2, keys 5 and 200, then a row of length 2 holding 1 and 255 and a row of length 0;
		// 255 reads back unsigned.
		byte[] data = new WidgetTest.Data().b(2, 5, 200, 2, 1, 255, 0).bytes.toByteArray();
		Node node = new Node(new PacketBuffer(data));
		assertArrayEquals(new int[] {5, 200}, node.keys);
		assertArrayEquals(new int[][] {{1, 255}, {}}, node.rows);
	}

	@Test
	void forIdAnswersFromTheDefinitions() {
		CacheDefinition.definitions = null;
		assertNull(CacheDefinition.forId(0));
		CacheDefinition definition = new CacheDefinition();
		CacheDefinition.definitions = new CacheDefinition[] {null, definition};
		assertSame(definition, CacheDefinition.forId(1));
	}
}
