package nightmare.launcher;

import java.io.File;

/**
 * Reads the server info from Config.infoUrl. The info is plain text lines: the host (name or
 * name:port) that serves the client jar and cache.zip, the md5 of the client jar, the md5 of
 * cache.zip, then one game-update file per line as "URL MD5 SIZE".
 */
public class BackgroundWorker extends Thread {

	/**
	 * Set once the host and both checksums are known. Launcher waits up to 6 s for it.
	 */
	public static volatile boolean done;

	/**
	 * Set once the updates are queued, or the info could not be read. Downloader.connect waits for
	 * it.
	 */
	public static volatile boolean ready;

	public String host;
	public String jarChecksum;
	public String cacheChecksum;

	@Override
	public void run() {
		try {
			String[] lines = new TextFetcher(Config.infoUrl).fetch();
			jarChecksum = lines[1];
			cacheChecksum = lines[2];
			host = lines[0];
			done = true;
			// the window, and with it the downloader, may not exist yet
			while (Launcher2.instance == null) {
				Thread.sleep(10L);
			}
			for (int i = 3; i < lines.length; i++) {
				String[] update = lines[i].split(" ");
				String name = update[0].substring(update[0].lastIndexOf('/') + 1);
				File target = new File(LauncherUtil.getAppDataDir(), name);
				Launcher2.instance.downloader.files.add(new Downloader.DownloadTask(update[0], target, name, Long.parseLong(update[2]), update[1]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ready = true;
	}

}
