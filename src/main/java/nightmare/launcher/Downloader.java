/*
 * Downloads queued files one after another, resuming partial files with HTTP Range requests. Each
 * finished file is checked against its expected MD5. A file whose URL ends in cache.zip is
 * extracted into the app data directory. Each file's hash is recorded in the ResourceCache, which
 * is saved straight away. Progress goes to the listener directly, while status text is posted to
 * the Swing thread. downloadJre runs the same transfer and extraction for a single JRE archive
 * outside the queue.
 */
package nightmare.launcher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.SwingUtilities;

public final class Downloader {

	/**
	 * An expectedSize of zero or less means the size is unknown, so transferFile neither skips an
	 * existing file nor overrides the server's length. A null or empty expectedHash skips
	 * verification.
	 */
	public static final class DownloadTask {
		public final String url;
		public final File target;
		public final String name;
		public final long expectedSize;
		public final String expectedHash;

		public DownloadTask(String url, File target, String name, long expectedSize, String expectedHash) {
			this.url = url;
			this.target = target;
			this.name = name;
			this.expectedSize = expectedSize;
			this.expectedHash = expectedHash;
		}
	}

	/**
	 * Callbacks run on whatever thread calls downloadAll or downloadJre, not through
	 * SwingUtilities.
	 */
	public interface DownloadListener {
		void onProgress(long downloaded, long total, String currentFile);

		void onFileComplete(String fileName);

		void onError(String message);
	}

	/**
	 * Filled from outside the class and emptied at the end of downloadAll.
	 */
	final List<DownloadTask> files = new ArrayList<>();
	/**
	 * Holds only JRE archive tasks and is never cleared here, so a repeat downloadJre for the same
	 * URL on this instance returns -1.
	 */
	private final List<DownloadTask> extraFiles = new ArrayList<>();
	private final ResourceCache cache;
	DownloadListener listener;
	/**
	 * Checked between files and after each buffer read, so a cancel stops mid-file and leaves the
	 * partial file on disk for a later Range resume.
	 */
	volatile boolean cancelled = false;
	public static volatile boolean shutdown = false;

	private boolean containsUrl(String url) {
		for (var task : files)
			if (task.url.equalsIgnoreCase(url))
				return true;
		for (var task : extraFiles)
			if (task.url.equalsIgnoreCase(url))
				return true;
		return false;
	}

	public Downloader(ResourceCache cache) {
		this.cache = cache;
	}

	public final void downloadAll() {
		// Progress starts from the bytes already on disk. For example, with tasks of 100 and 50
		// bytes and 40 bytes of the first present, it begins at 40/150.
		long totalSize = this.files.stream().mapToLong(f -> f.expectedSize).sum();
		long downloadedSize = this.files.stream().filter(f -> f.target.exists()).mapToLong(f -> f.target.length())
				.sum();

		for (int i = 0; i < this.files.size() && !this.cancelled; ++i) {
			DownloadTask task = this.files.get(i);

			if (this.listener != null) {
				this.listener.onProgress(downloadedSize, totalSize, task.name);
			}
			try {
				if (task.url.toLowerCase().endsWith("cache.zip")) {
					SwingUtilities.invokeLater(() -> Launcher2.instance.statusLabel.setText("Downloading Nightmare Assets..."));
				}
				// transferFile returns only newly fetched bytes, so adding them to the pre-counted
				// on-disk bytes avoids counting anything twice. A file that is already complete
				// adds 0.
				downloadedSize += this.transferFile(task, downloadedSize, totalSize);
				String md5 = md5(task.target);
				// The bad file is deleted so the next run fetches it from scratch instead of
				// resuming corrupt data. No cache entry is written for it.
				if (task.expectedHash != null && !task.expectedHash.isEmpty() && !md5.equalsIgnoreCase(task.expectedHash)) {
					task.target.delete();
					if (this.listener == null)
						continue;
					this.listener.onError("Hash mismatch for " + task.name);
					continue;
				}
				if (task.url.toLowerCase().endsWith("cache.zip")) {
					SwingUtilities.invokeLater(() -> Launcher2.instance.statusLabel.setText("Extracting Nightmare Assets..."));
					unzip(task.target, new File(LauncherUtil.getAppDataDir()));
				}
				// The key uses forward slashes whatever the platform separator. Saving after every
				// file keeps the record current if the run stops part-way.
				this.cache.entries.put(task.target.getAbsolutePath().replace('\\', '/'), md5);
				this.cache.save();
				if (this.listener != null) {
					this.listener.onFileComplete(task.name);
				}
			} catch (Exception e) {
				// One failed file does not stop the loop. Errors are not reported once cancelled.
				if (this.cancelled || this.listener == null)
					continue;
				this.listener.onError("Failed to download " + task.name + ": " + e.getMessage());
			}
		}

		// Shown even after a cancel; only onDownloadComplete depends on cancelled.
		SwingUtilities.invokeLater(() -> Launcher2.instance.statusLabel.setText("Launching Nightmare..."));

		this.files.clear();
		if (!this.cancelled) {
			SwingUtilities.invokeLater(() -> Launcher2.instance.onDownloadComplete());
		}
	}

	/**
	 * Returns the bytes transferred, or -1 when this URL is already tracked. The 32- or 64-bit URL
	 * and archive name follow Platform.is64Bit().
	 */
	public final long downloadJre(JreVersion version, long downloadedSize) throws Exception {
		String url = (!Platform.is64Bit()) ? version.url32 : version.url64;
		if (url == null || url.isEmpty()) {
			throw new Exception("No download URL configured for " + version.displayName);
		}
		if (containsUrl(url))
			return -1;
		File jreDir = version.getDir();
		jreDir.mkdirs();
		File jreParent = jreDir.getParentFile();
		// The temporary archive sits in the parent of the JRE directory, named after the archive
		// name plus ".zip".
		File tmpFile = new File(jreParent, ((!Platform.is64Bit()) ? version.zipName32 : version.zipName64) + ".zip");

		long downloadSize = 0;
		if (downloadSize <= 0) {
			HttpURLConnection headConn = (HttpURLConnection) new URL(url).openConnection();
			headConn.setRequestMethod("HEAD");
			// This is -1 when the server sends no length, which transferFile then treats as an
			// unknown size.
			downloadSize = headConn.getContentLengthLong();
			headConn.disconnect();
		}

		DownloadTask tmpTask = new DownloadTask(url, tmpFile, version.displayName, downloadSize, "");
		// Registered before the transfer starts, so containsUrl already sees it during this call.
		this.extraFiles.add(tmpTask);
		long transferred = transferFile(tmpTask, 0, downloadSize);

		// If extraction throws, the delete is skipped and the archive stays on disk.
		unzip(tmpFile, jreDir);
		tmpFile.delete();
		return transferred;
	}

	private long transferFile(DownloadTask task, long overallDownloaded, long overallTotal) throws IOException {
		long fileBytesDownloaded = 0;
		task.target.getParentFile().mkdirs();

		long existingBytes = 0;
		if (task.target.exists()) {
			existingBytes = task.target.length();
			// Skips the request only when the expected size is known and already reached on disk.
			if (existingBytes >= task.expectedSize && task.expectedSize > 0) {
				return 0;
			}
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
		conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) NM317-Launcher/1.0");

		if (existingBytes > 0) {
			conn.setRequestProperty("Range", "bytes=" + existingBytes + "-");
		}

		conn.connect();
		// A 206 means the server honoured the range. Any other code means a full body, so the file
		// is truncated below.
		boolean isRange = conn.getResponseCode() == 206;
		long contentLength = conn.getContentLengthLong();
		// For example, with 400 bytes on disk and a 206 carrying 600 bytes, fileTotal is 1000. A
		// known expectedSize replaces it.
		long fileTotal = isRange ? existingBytes + contentLength : contentLength;
		if (task.expectedSize > 0) {
			fileTotal = task.expectedSize;
		}

		try (InputStream in = conn.getInputStream();
			 RandomAccessFile raf = new RandomAccessFile(task.target, "rw")) {

			if (isRange) {
				raf.seek(existingBytes);
			} else {
				raf.setLength(0);
				existingBytes = 0;
			}

			byte[] buf = new byte[8192];
			long fileDownloaded = existingBytes;
			int bytesRead;
			while ((bytesRead = in.read(buf)) != -1 && !this.cancelled) {
				raf.write(buf, 0, bytesRead);
				fileDownloaded += bytesRead;
				if (this.listener != null) {
					// An overall total of zero or less falls back to this file's total.
					long reportedTotal = (overallTotal > 0) ? overallTotal : fileTotal;
					// Reports overall progress plus the bytes added in this call. For example,
					// with overallDownloaded 40 and 300 new bytes, it reports 340.
					this.listener.onProgress(overallDownloaded + fileDownloaded - existingBytes, reportedTotal, task.name);
				}
			}
			// With a full response, existingBytes was reset to 0, so every written byte counts as
			// new.
			fileBytesDownloaded = fileDownloaded - existingBytes;
		} finally {
			conn.disconnect();
		}

		return fileBytesDownloaded;
	}

	private static void unzip(File zipFile, File destDir) throws IOException {
		destDir.mkdirs();
		String destPath = destDir.getCanonicalPath();
		// The trailing separator stops a sibling such as "jre-80" from passing the prefix check
		// for "jre-8".
		String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry;
			byte[] buf = new byte[8192];
			while ((entry = zis.getNextEntry()) != null) {
				File outFile = new File(destDir, entry.getName());
				String outPath = outFile.getCanonicalPath();
				// An entry that resolves outside destDir, such as "../x", aborts extraction.
				// Entries written before it remain.
				if (!outPath.equals(destPath) && !outPath.startsWith(destPrefix)) {
					throw new IOException("Zip entry outside of target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					outFile.mkdirs();
				} else {
					outFile.getParentFile().mkdirs();
					// Existing files are overwritten.
					try (FileOutputStream fos = new FileOutputStream(outFile)) {
						int len;
						while ((len = zis.read(buf)) > 0) {
							fos.write(buf, 0, len);
						}
					}
				}
				zis.closeEntry();
			}
		}
	}

	private static String md5(File file) throws IOException {
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			return StreamUtil.md5(in);
		}
	}

	public static void connect() {
		// Polls every millisecond until BackgroundWorker.ready is set. An interrupt is printed and
		// the wait continues.
		while (!BackgroundWorker.ready) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
