/*
 * Drives the launcher end to end: two tests build a Launcher2 window inside this JVM, and the rest
 * start the built jar as separate processes against a local HTTPS file server, checking the files
 * installed, the game JVM started and the exit status. Order matters: test 2 reuses test 1's
 * window and Config.init, tests 3 to 5 and 7 share one home that test 3 fills, and test 7 stops
 * the server for the rest.
 */
package nightmare.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.google.gson.Gson;

/**
 * Runs the built launcher jar against the stand-in file server (stubs/serve.sh), each run with
 * its own user.home under target/it-homes. This JVM's own user.home, hosts file and trust store
 * are set by the failsafe configuration in pom.xml.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LauncherIT {

	/** The status that a process exiting with 420 reports. */
	private static final int EXIT_420 = 420 & 0xff;
	private static final Path target = Paths.get("target").toAbsolutePath();
	private static final Path stubServer = target.resolve("stub-server");
	/**
	 * The folder the server serves; installed copies are compared byte for byte against the files
	 * here.
	 */
	private static final Path served = stubServer.resolve("www");
	/** Filled by the first online run and used again by the later runs. */
	private static final Path home = target.resolve("it-homes/shared");
	private static Process server;
	/** The window that the in-process tests share. */
	private static Launcher2 window;

	@BeforeAll
	static void startServer() throws Exception {
		// Wiping earlier homes makes the first online run download everything; a path that is not
		// there is passed over without error.
		FileUtil.deleteRecursive(target.resolve("it-homes").toFile());
		FileUtil.deleteRecursive(target.resolve("it-home").toFile());
		// The server's output goes to a log file, so an unread pipe can never fill up and stall
		// it.
		server = new ProcessBuilder("bash", "stubs/serve.sh").redirectErrorStream(true)
				.redirectOutput(target.resolve("stub-server.log").toFile()).start();
		await(() -> {
			try (Socket socket = new Socket("127.0.0.1", 443)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	@AfterAll
	static void stopServer() {
		server.destroy();
	}

	@Test
	@Order(1)
	void theWindowInstallsTheJrePickedInTheCombo() throws Exception {
		// as Launcher.main does
		Config.init();
		// invokeAndWait returns only after the window is built on the event thread, so window is
		// set before the checks run.
		SwingUtilities.invokeAndWait(() -> window = new Launcher2());
		assertEquals(new Dimension(900, 620), window.getSize());
		assertTrue(window.isUndecorated());
		assertEquals(3, window.getIconImages().size());
		JComboBox<?> combo = find(window, JComboBox.class);
		assertEquals(2, combo.getItemCount());

		// Picking JRE 11 installs it; the JRE 8 install is awaited too, though only 11 is picked
		// here.
		SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(JreVersion.JRE_11));
		await(() -> new File(JreVersion.JRE_11.getDir(), "jdk-11.0.29+7-jre/release").exists());
		await(() -> new File(JreVersion.JRE_8.getDir(), "jdk8u492-b09-jre/release").exists());
	}

	@Test
	@Order(2)
	void theGameUpdateReportsAWrongFileInRed() throws Exception {
		// in this JVM's user.home, the same size as the served update, but not its md5
		Path cache = Paths.get(LauncherUtil.getAppDataDir());
		// Filled with x to exactly the served size, so only the md5 check can tell that it is
		// wrong.
		Files.writeString(cache.resolve("patch-1.dat"), "x".repeat((int) Files.size(served.resolve("updates/patch-1.dat"))));
		// BackgroundWorker sleeps until Launcher2.instance is set, then queues the updates on that
		// window's downloader.
		Launcher2.instance = window;
		// It reads Config.infoUrl, which test 1's Config.init set.
		new BackgroundWorker().start();
		// A red status for the bad patch-1 together with a fetched patch-2 shows that one failed
		// file does not stop the next.
		await(() -> window.statusLabel.getForeground().equals(Launcher2.ACCENT_RED) && Files.exists(cache.resolve("patch-2.dat")));
		// The mismatched copy is removed, not left in place.
		assertFalse(Files.exists(cache.resolve("patch-1.dat")));
	}

	@Test
	@Order(3)
	void installsEverythingThenLaunchesTheGame() throws Exception {
		long start = System.nanoTime();
		assertEquals(EXIT_420, run(home));
		// the countdown runs 5 s before the launch
		assertTrue(System.nanoTime() - start > TimeUnit.SECONDS.toNanos(5));
		assertTrue(Files.exists(home.resolve(".nm/jre/jre-8/jdk8u492-b09-jre/release")));

		Path cache = home.resolve("NightmareCache");
		// client.jar is stored as Nightmare MMO.jar and cache.zip as Nightmare MMO_Cache.zip.
		assertSameFile(served.resolve("client.jar"), cache.resolve("Nightmare MMO.jar"));
		assertSameFile(served.resolve("cache.zip"), cache.resolve("Nightmare MMO_Cache.zip"));
		// These two must exist after the install, while sprites.db and the downloads folder must
		// not remain.
		assertTrue(Files.exists(cache.resolve("main_file_cache.dat")));
		assertTrue(Files.exists(cache.resolve("Sprites/logo.dat")));
		assertFalse(Files.exists(cache.resolve("sprites.db")));
		assertFalse(Files.exists(cache.resolve("downloads")));

		Map<?, ?> manifest = new Gson().fromJson(Files.readString(home.resolve(".nm/manifest.json")), Map.class);
		for (String update : List.of("patch-1.dat", "patch-2.dat")) {
			assertSameFile(served.resolve("updates").resolve(update), cache.resolve(update));
			// Keys are the full path of each update, absolute here because home is.
			assertEquals(md5(cache.resolve(update)), manifest.get(cache.resolve(update).toString()));
		}
	}

	@Test
	@Order(4)
	void startsAgainWithoutDownloadingAnything() throws Exception {
		Path cache = home.resolve("NightmareCache");
		List<Path> files = List.of(cache.resolve("Nightmare MMO.jar"), cache.resolve("Nightmare MMO_Cache.zip"), cache.resolve("patch-1.dat"));
		List<FileTime> before = modified(files);
		assertEquals(EXIT_420, run(home));
		// Unchanged modification times show that the second run rewrote none of the three files.
		assertEquals(before, modified(files));
	}

	@Test
	@Order(5)
	void replacesWhatNoLongerMatchesTheInfo() throws Exception {
		Path cache = home.resolve("NightmareCache");
		// Appending changes both size and md5, so the launcher must fetch the file again.
		Files.writeString(cache.resolve("Nightmare MMO.jar"), "stale", StandardOpenOption.APPEND);
		Files.writeString(cache.resolve("Nightmare MMO_Cache.zip"), "stale", StandardOpenOption.APPEND);
		// An extra file in the cache folder, which the run is expected to delete.
		Files.writeString(cache.resolve("main_file_cache.idx5"), "left from an older cache");

		assertEquals(EXIT_420, run(home));
		assertSameFile(served.resolve("client.jar"), cache.resolve("Nightmare MMO.jar"));
		assertSameFile(served.resolve("cache.zip"), cache.resolve("Nightmare MMO_Cache.zip"));
		assertFalse(Files.exists(cache.resolve("main_file_cache.idx5")));
	}

	@Test
	@Order(6)
	void theTitleBarDragsTheWindowAndXClosesIt() throws Exception {
		Path dragged = target.resolve("it-homes/dragged");
		Files.createDirectories(dragged.resolve(".nm"));
		// with auto-start off the launcher waits, so only X can end it
		Files.writeString(dragged.resolve(".nm/launcher-settings.properties"), "autoStart=false\n");
		Process launcher = start(dragged);
		Robot robot = new Robot();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// The test expects the 900 by 620 window centred on the screen.
		int left = (screen.width - 900) / 2;
		int top = (screen.height - 620) / 2;
		// the window's border
		await(() -> robot.getPixelColor(left, top).equals(new Color(64, 0, 0)));
		// Pressed 20 px down inside the title bar, 300 px from the window's left edge.
		robot.mouseMove(left + 300, top + 20);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Ten steps of 10 px right and 5 px down move the pointer 100 by 50 in all.
		for (int step = 1; step <= 10; step++) {
			robot.mouseMove(left + 300 + step * 10, top + 20 + step * 5);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		await(() -> robot.getPixelColor(left + 100, top + 50).equals(new Color(64, 0, 0)));
		// the X, 100 px right of and 50 px below where it was
		robot.mouseMove(left + 100 + 870, top + 50 + 20);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		assertTrue(launcher.waitFor(10, TimeUnit.SECONDS));
		// Closing with X ends the process with status 420 as well.
		assertEquals(EXIT_420, launcher.exitValue());
	}

	@Test
	@Order(7)
	void startsOfflineWithTheFilesInPlace() throws Exception {
		server.destroy();
		server.waitFor();
		long start = System.nanoTime();
		assertEquals(EXIT_420, run(home));
		// Offline, the launcher waits out the full 6 s for BackgroundWorker.done before launching
		// from the files already in place.
		assertTrue(System.nanoTime() - start > TimeUnit.SECONDS.toNanos(6));
	}

	@Test
	@Order(8)
	void withoutServerOrFilesItSaysItCannotConnectAndExits() throws Exception {
		Path empty = target.resolve("it-homes/empty");
		Files.createDirectories(empty);
		Process launcher = start(empty);
		Robot robot = new Robot();
		// the dialog comes after the 6 s wait; Enter presses its OK
		Thread.sleep(6500);
		// Enter is pressed every half second, up to 40 times, until the process exits; if it never
		// does, exitValue throws and the test fails.
		for (int tries = 0; tries < 40 && !launcher.waitFor(500, TimeUnit.MILLISECONDS); tries++) {
			robot.keyPress(KeyEvent.VK_ENTER);
			robot.keyRelease(KeyEvent.VK_ENTER);
		}
		// Ending through the dialog gives status 0, not the 420 of a game launch.
		assertEquals(0, launcher.exitValue());
		assertFalse(Files.exists(empty.resolve("NightmareCache/Nightmare MMO.jar")));
	}

	/**
	 * Starts the built jar with this JVM's java, its own user.home, and the hosts file and trust
	 * store from the server folder; output is appended to launcher.log in that home.
	 */
	private static Process start(Path home) throws IOException {
		Files.createDirectories(home);
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		return new ProcessBuilder(java, "-Duser.home=" + home, "-Djdk.net.hosts.file=" + stubServer.resolve("hosts"),
				"-Djavax.net.ssl.trustStore=" + stubServer.resolve("trust.p12"), "-Djavax.net.ssl.trustStorePassword=changeit",
				"-jar", target.resolve("nightmare-launcher.jar").toString())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(home.resolve("launcher.log").toFile())).start();
	}

	/**
	 * Runs the launcher to its end, checks that it started the game in a JVM of its own with equal
	 * -Xmx and -Xms, and stops the game.
	 */
	private static int run(Path home) throws Exception {
		Process launcher = start(home);
		// A launcher that has not exited within 60 s fails the test.
		assertTrue(launcher.waitFor(60, TimeUnit.SECONDS));
		String jar = home.resolve("NightmareCache/Nightmare MMO.jar").toString();
		// The game is found by a command line that holds the jar path; exactly one must match,
		// which is why each run kills the game it finds.
		List<ProcessHandle> games = ProcessHandle.allProcesses()
				.filter(game -> game.info().arguments().map(Arrays::asList).orElse(List.of()).contains(jar)).toList();
		assertEquals(1, games.size());
		List<String> arguments = Arrays.asList(games.get(0).info().arguments().get());
		games.get(0).destroy();
		// The first two arguments must give one heap size, e.g. -Xmx512m and -Xms512m both leave
		// 512m.
		assertEquals(arguments.get(0).replace("-Xmx", ""), arguments.get(1).replace("-Xms", ""));
		// arguments() leaves out the executable, so -jar and the jar path sit at indexes 2 and 3.
		assertEquals(List.of("-jar", jar), arguments.subList(2, 4));
		return launcher.exitValue();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int tries = 0; !condition.getAsBoolean(); tries++) {
			assertTrue(tries < 600, "timed out");
			Thread.sleep(100);
		}
	}

	private static <T> T find(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void assertSameFile(Path expected, Path actual) throws IOException {
		// Files.mismatch gives -1 only when the two files are identical.
		assertEquals(-1L, Files.mismatch(expected, actual), actual + " differs from " + expected);
	}

	private static String md5(Path file) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file)));
	}

	private static List<FileTime> modified(List<Path> files) throws IOException {
		FileTime[] times = new FileTime[files.size()];
		for (int i = 0; i < times.length; i++) {
			times[i] = Files.getLastModifiedTime(files.get(i));
		}
		return List.of(times);
	}
}
