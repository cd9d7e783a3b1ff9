package nightmare.launcher;

import java.io.IOException;
import java.io.InputStream;

public final class StreamReader {

	/**
	 * Reads the stream to its end as text in the given charset.
	 */
	public static String readStream(InputStream in, String charset) throws IOException {
		return new String(in.readAllBytes(), charset);
	}

}
