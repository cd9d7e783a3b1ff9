/*
 * Runs LaunchHelper.launch with true as its second argument while capturing System.out, then
 * checks the client's printed arguments and the thirty tokens left in TokenGenerator.tokens.
 */
package nightmare.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class LaunchHelperTest {

	@Test
	void launchStartsTheClientWithThirtyTokensOfTen() {
		// The token list is static, so tokens from earlier calls in this JVM would otherwise add
		// to the count.
		TokenGenerator.tokens.clear();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			LaunchHelper.launch(new String[] {"world2"}, true);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("started with arguments [world2]"));
		assertEquals(30, TokenGenerator.tokens.size());
		// An equal size as a HashSet means no token repeats.
		assertEquals(30, new HashSet<>(TokenGenerator.tokens).size());
		TokenGenerator.tokens.forEach(token -> assertEquals(10, token.length()));
	}
}
