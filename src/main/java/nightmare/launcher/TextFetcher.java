/*
 * Performs one HTTP GET and returns the response body as an array of lines. fetch derives the URL
 * from the URI given to the constructor, then applies the user agent, any extra headers, the
 * timeouts and optional fixed-length streaming. It reads every line and captures the response
 * headers, then always releases the connection through cleanup. Failures escape as the original
 * exception through sneakyThrow, even checked ones.
 */
package nightmare.launcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TextFetcher {

	private URL url;
	private URI uri;
	/**
	 * Milliseconds, applied to both connect and read.
	 */
	private int timeout = 30_000;
	private String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/94.0.4606.81 Safari/537.36.";
	private Map<String, String> headers = new HashMap<>();

	private BufferedReader reader;
	private BufferedWriter writer;
	private OutputStream outputStream;
	private HttpURLConnection connection;
	private Set<Map.Entry<String, List<String>>> headerFields;
	/**
	 * -1 leaves fixed-length streaming off.
	 */
	private int fixedLength = -1;
	private boolean followRedirects = true;

	public TextFetcher(String uri) {
		this.uri = URI.create(uri);
	}

	public final String[] fetch() {
		List<String> list = null;
		try {
			// This setter is static, so it changes redirect handling for every HttpURLConnection
			// in the JVM.
			HttpURLConnection.setFollowRedirects(followRedirects);

			// The constructor always sets uri, so in practice the URL is derived from it.
			if (uri == null) {
				uri = url.toURI();
			}

			if (url == null) {
				url = uri.toURL();
			}

			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", userAgent);
			for (var header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			connection.setReadTimeout(timeout);
			connection.setConnectTimeout(timeout);
			connection.setUseCaches(false);
			if (fixedLength != -1) {
				connection.setFixedLengthStreamingMode(fixedLength);
			}

			// Decodes with the platform default charset.
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line;
			list = new ArrayList<>();

			while ((line = reader.readLine()) != null) {
				list.add(line);
			}
			// Captured only after the whole body has been read.
			headerFields = connection.getHeaderFields().entrySet();
		} catch (Exception e) {
			// sneakyThrow throws by itself; the throw here only satisfies the compiler's flow
			// analysis.
			throw sneakyThrow(e);
		} finally {
			// Runs on success and on failure. On failure the return below is never reached.
			cleanup();
		}
		return list.toArray(new String[list.size()]);
	}

	private void cleanup() {
		try {
			// Each close sits in its own try, so a null or failing resource does not skip the
			// others.
			reader.close();
		} catch (Exception ignored) {
		}
		try {
			writer.close();
		} catch (Exception ignored) {
		}
		try {
			outputStream.close();
		} catch (Exception ignored) {
		}
		try {
			connection.disconnect();
		} catch (Exception ignored) {
		}
		reader = null;
		writer = null;
		outputStream = null;
		connection = null;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the original exception object propagates with its real
		// type.
		throw (T) thrown;
	}

}
