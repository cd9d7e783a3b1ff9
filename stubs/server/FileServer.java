// Stand-in for the game's file server, which can't be had here. It serves a folder over HTTPS on
// 127.0.0.1:443, honours "Range: bytes=N-" and HEAD, and answers /info with the lines that the
// launcher's BackgroundWorker reads, computed from the files it serves.
// Run: java FileServer.java FOLDER KEYSTORE.p12 PASSWORD (stubs/serve.sh does this).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FileServer {

	public static void main(String[] args) throws Exception {
		Path root = Paths.get(args[0]).toAbsolutePath().normalize();
		char[] password = args[2].toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get(args[1]))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			try {
				serve(root, exchange);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				exchange.close();
			}
		});
		server.start();
		System.out.println("Serving " + root + " on https://127.0.0.1:443");
	}

	private static void serve(Path root, HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String range = exchange.getRequestHeaders().getFirst("Range");
		System.out.println(exchange.getRequestMethod() + " " + path + (range == null ? "" : " " + range));
		byte[] body;
		if (path.equals("/info")) {
			body = info(root, exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
		} else {
			Path file = root.resolve(path.substring(1)).normalize();
			if (!file.startsWith(root) || !Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			body = Files.readAllBytes(file);
		}
		int start = 0;
		int code = 200;
		if (range != null && range.matches("bytes=\\d+-")) {
			start = Math.min(body.length, Integer.parseInt(range.substring(6, range.length() - 1)));
			code = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
		}
		int length = body.length - start;
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		exchange.sendResponseHeaders(code, length == 0 ? -1 : length);
		exchange.getResponseBody().write(body, start, length);
	}

	/**
	 * The host, the md5 of client.jar, the md5 of cache.zip, then "URL MD5 SIZE" for each file in
	 * updates/.
	 */
	private static String info(Path root, String host) throws Exception {
		StringBuilder info = new StringBuilder(host).append('\n');
		info.append(md5(root.resolve("client.jar"))).append('\n');
		info.append(md5(root.resolve("cache.zip"))).append('\n');
		List<Path> updates;
		try (Stream<Path> files = Files.list(root.resolve("updates"))) {
			updates = files.sorted().collect(Collectors.toList());
		}
		for (Path update : updates) {
			info.append("https://").append(host).append("/updates/").append(update.getFileName()).append(' ')
					.append(md5(update)).append(' ').append(Files.size(update)).append('\n');
		}
		return info.toString();
	}

	private static String md5(Path file) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file)));
	}

}
