/*
 * Downloads, verifies and starts a game client jar. run waits briefly for BackgroundWorker to
 * supply a host and checksums, then hashes the local jar and cache zip against them. For each file
 * that is missing or stale it starts a download thread, and it polls the shared byte counters to
 * drive the Launcher2 progress display. A verified download is moved into place, and the cache zip
 * is also extracted into the app data directory. launchGame then starts the jar, preferring a
 * separate JVM. If the worker is not ready in time, the launcher runs offline only when all local
 * files already exist.
 */
package nightmare.launcher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;

public class Launcher extends Thread {
   private boolean loaded = false;
   private boolean failed = false;
   private boolean running = true;
   /**
    * This is the window whose title and progress fields this thread writes. The status label is
    * reached through Launcher2.instance instead.
    */
   private Launcher2 frame;
   private int retryCount = 3;
   /**
    * Both placeholders are replaced in run with the worker's host and Config.jarName before
    * each gamepack download.
    */
   private String endpointTemplate = "https://" + "URL_HERE" + "/" + "END_PART";
   /**
    * Cache zip source. Only its URL_HERE placeholder is replaced, with the worker's host.
    */
   private String cacheUrl = "https://URL_HERE/cache.zip";
   /**
    * Final gamepack location. Its hash is compared with jarChecksum on each run, and launchGame
    * starts it.
    */
   private String jarPath;
   /**
    * The verified cache zip is kept here after extraction, so the next run can hash it instead of
    * downloading it again.
    */
   public String cacheZipPath;
   /**
    * Only its existence is checked. If it is absent, the assets are downloaded even when the zip
    * matches.
    */
   private String cacheDatPath;
   /**
    * Holds temporary downloads named by their expected checksum. The whole directory is deleted
    * after both downloads finish.
    */
   private String downloadDir;
   private String gamepackTempPath;
   private String assetsTempPath;
   /**
    * Each download thread sets its flag once its file is verified and in place. The loop at the
    * end of run waits for both.
    */
   private boolean gamepackDone;
   private boolean assetsDone;
   /**
    * Set when BackgroundWorker.done is still false after 6 seconds.
    */
   private boolean offline;
   /**
    * These counters are written by downloadFile as chunks arrive and read by the polling loop in
    * run. The start times only gate whether progress is shown.
    */
   private long gamepackStartTime;
   private long gamepackTotalBytes;
   private long gamepackDownloadedBytes;
   private long assetsStartTime;
   private long assetsTotalBytes;
   private long assetsDownloadedBytes;

   /**
    * All paths sit under LauncherUtil.getAppDataDir(). The jar and cache zip names follow
    * Config.appName.
    */
   public Launcher(Launcher2 frame) {
      this.frame = frame;
      this.jarPath = LauncherUtil.getAppDataDir() + Config.appName + ".jar";
      this.downloadDir = LauncherUtil.getAppDataDir() + "downloads/";
      this.cacheZipPath = LauncherUtil.getAppDataDir() + Config.appName + "_Cache.zip";
      this.cacheDatPath = LauncherUtil.getAppDataDir() + "main_file_cache.dat";
   }

   @Override
   public void run() {
      this.frame.setTitle(Config.appName + " - Starting");
      long waitStart = System.currentTimeMillis();

      // wait up to 6 seconds for the background worker, otherwise fall back to offline mode
      while (!BackgroundWorker.done) {
         if (System.currentTimeMillis() - waitStart < 6000L) {
            try {
               Thread.sleep(100L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         } else {
            this.offline = true;
            break;
         }
      }

      if (this.offline) {
         this.frame.setTitle(Config.appName + " - Offline Mode");
         Launcher2.instance.statusLabel.setText("Offline Mode");
         // Offline mode needs the cache dat, the cache zip and the jar all present, since nothing
         // can be fetched. If any one is missing, a dialog is shown and the process exits with
         // status 0.
         if (!(new File(this.cacheDatPath)).exists() || !(new File(this.cacheZipPath)).exists() || !(new File(this.jarPath)).exists()) {
            // In debug builds the label keeps showing Offline Mode behind the dialog.
            if (!Config.debug) {
               Launcher2.instance.statusLabel.setText("ERROR - Cannot connect to " + Config.appName + ".");
            }

            String message = "Error: Cannot connect to " + Config.appName + "." + LauncherUtil.lineSeparator + "Please contact support for help getting installed.";
            JOptionPane.showMessageDialog(null, message, "Alert", JOptionPane.PLAIN_MESSAGE);
            System.exit(0);
            return;
         }

         // The client starts on its own thread, and run returns without any checksum step.
         new Thread(this::launchGame).start();
         return;
      }

      this.frame.setTitle(Config.appName + " - Configuring");
      Launcher2.instance.statusLabel.setText("Configuring...");
      File jarFile = new File(this.jarPath);
      // A missing file forces a download. The hash checks below can also set these flags but never
      // clear them.
      boolean needGamepack = !jarFile.exists();
      File cacheZip = new File(this.cacheZipPath);
      boolean needAssets = !cacheZip.exists() || !(new File(this.cacheDatPath)).exists();

      try {
         // For example, a jar that exists but differs from jarChecksum still sets needGamepack.
         if (!LauncherUtil.hashMatches(jarFile, Launcher2.backgroundWorker.jarChecksum)) {
            needGamepack = true;
         }

         if (!LauncherUtil.hashMatches(cacheZip, Launcher2.backgroundWorker.cacheChecksum)) {
            needAssets = true;
         }
      } catch (Exception e) {
         e.printStackTrace();
         String message = "ERROR! Please send " + LauncherUtil.getAppDataDir() + "send_to_admins.txt to staff.";
         JOptionPane.showMessageDialog(null, message, "Alert", JOptionPane.PLAIN_MESSAGE);
         System.exit(0);
         return;
      }

      if (needGamepack) {
         this.frame.setTitle(Config.appName + " - Downloading");
         Launcher2.instance.statusLabel.setText("");
         // This thread loops until the file verifies. It waits for the worker host and
         // Config.jarName, then downloads to a temp file. A hash mismatch deletes that file and
         // retries after 1.5 seconds, and any other exception retries after 1 second.
         Thread gamepackThread = new Thread(() -> {
            while(!this.gamepackDone) {
               if (Launcher2.backgroundWorker.host != null && Config.jarName != null) {
                  try {
                     // The temp file is named after the expected checksum, so downloadFile resumes
                     // a partial file left by an earlier attempt at the same build. A new checksum
                     // gets a fresh name.
                     this.gamepackTempPath = this.downloadDir + Launcher2.backgroundWorker.jarChecksum;
                     File tempFile = new File(this.gamepackTempPath);
                     this.downloadFile(this.endpointTemplate.replace("URL_HERE", Launcher2.backgroundWorker.host).replace("END_PART", Config.jarName), this.gamepackTempPath, true, false);
                     if (!LauncherUtil.hashMatches(tempFile, Launcher2.backgroundWorker.jarChecksum)) {
                        Launcher2.instance.statusLabel.setText("Checksum error - retrying");
                        this.frame.setTitle(Config.appName + " - Checksum error, retrying");

                        // Deleting the bad temp file makes the next attempt start at byte 0
                        // instead of appending to corrupt data.
                        try {
                           FileUtil.delete(tempFile);
                        } catch (Exception ignored) {
                        }

                        Thread.sleep(1500L);
                     } else {
                        File target = new File(this.jarPath);

                        try {
                           // The old jar is removed first because File.renameTo does not replace
                           // an existing file on every platform.
                           FileUtil.delete(target);
                        } catch (Exception ignored) {
                        }

                        tempFile.renameTo(target);
                        this.gamepackDone = true;
                     }
                  } catch (Exception e) {
                     e.printStackTrace();

                     try {
                        Thread.sleep(1000L);
                     } catch (InterruptedException interrupted) {
                        interrupted.printStackTrace();
                     }
                  }
               } else {
                  try {
                     Thread.sleep(100L);
                  } catch (InterruptedException ignored) {
                  }
               }
            }

         });
         gamepackThread.start();
      } else {
         // There is nothing to download, so the wait loop below treats this side as finished.
         this.gamepackDone = true;
      }

      if (needAssets) {
         this.frame.setTitle(Config.appName + " - Downloading");
         Launcher2.instance.statusLabel.setText("");
         LauncherUtil.clearCache();
         // Uses the same retry pattern as the gamepack thread but waits only for the host. A
         // verified zip is extracted first, then moved to cacheZipPath.
         Thread assetsThread = new Thread(() -> {
            while(!this.assetsDone) {
               if (Launcher2.backgroundWorker.host == null) {
                  try {
                     Thread.sleep(100L);
                  } catch (InterruptedException ignored) {
                  }
               } else {
                  try {
                     this.assetsTempPath = this.downloadDir + Launcher2.backgroundWorker.cacheChecksum;
                     File tempFile = new File(this.assetsTempPath);
                     this.downloadFile(this.cacheUrl.replace("URL_HERE", Launcher2.backgroundWorker.host), this.assetsTempPath, false, false);
                     if (!LauncherUtil.hashMatches(tempFile, Launcher2.backgroundWorker.cacheChecksum)) {
                        Launcher2.instance.statusLabel.setText("Checksum error - retrying");
                        this.frame.setTitle(Config.appName + " - Checksum error, retrying");

                        try {
                           FileUtil.delete(tempFile);
                        } catch (Exception ignored) {
                        }

                        Thread.sleep(1500L);
                     } else {
                        try {
                           Launcher2.instance.statusLabel.setText("Extracting - do not exit");
                           this.frame.setTitle(Config.appName + " - Extracting");
                           // Extraction writes into the app data directory. A failure here is
                           // fatal rather than retried.
                           extractZip(tempFile.getAbsolutePath(), LauncherUtil.getAppDataDir());
                           this.assetsDone = true;
                        } catch (Exception e) {
                           e.printStackTrace();
                           String message = "ERROR! Please send " + LauncherUtil.getAppDataDir() + "send_to_admins.txt to staff.";
                           JOptionPane.showMessageDialog(null, message, "Alert", JOptionPane.PLAIN_MESSAGE);
                           System.exit(0);
                           return;
                        }

                        // Keeping the verified zip at cacheZipPath lets the next run's hash check
                        // skip this download.
                        File target = new File(this.cacheZipPath);

                        try {
                           FileUtil.delete(target);
                        } catch (Exception ignored) {
                        }

                        tempFile.renameTo(target);
                     }
                  } catch (Exception e) {
                     e.printStackTrace();

                     try {
                        Thread.sleep(1000L);
                     } catch (InterruptedException interrupted) {
                        interrupted.printStackTrace();
                     }
                  }
               }
            }

         });
         assetsThread.start();
      } else {
         this.assetsDone = true;
      }

      this.frame.startTime = System.currentTimeMillis();

      // Polls every 10 ms. Progress is pushed only after at least one second since that download
      // began and once some bytes have arrived. When both files are pending, the gamepack figures
      // are written last in each pass, so those are what the frame ends up showing.
      while(!this.gamepackDone || !this.assetsDone) {
         if (!this.assetsDone) {
            Launcher2.instance.statusLabel.setText("Downloading assets...");
            long elapsedSeconds = (System.currentTimeMillis() - this.assetsStartTime) / 1000L;
            if (elapsedSeconds > 0L && this.assetsDownloadedBytes > 0L) {
               this.frame.stageLabel.setText("Assets");
               this.frame.downloadedBytes = this.assetsDownloadedBytes;
               this.frame.totalBytes = this.assetsTotalBytes;
               this.frame.currentFile = "Assets";
               this.frame.updateProgress();
            }
         }

         if (!this.gamepackDone) {
            Launcher2.instance.statusLabel.setText("Downloading game pack...");
            long elapsedSeconds = (System.currentTimeMillis() - this.gamepackStartTime) / 1000L;
            if (elapsedSeconds > 0L && this.gamepackDownloadedBytes > 0L) {
               this.frame.stageLabel.setText("Gamepack");
               this.frame.downloadedBytes = this.gamepackDownloadedBytes;
               this.frame.totalBytes = this.gamepackTotalBytes;
               this.frame.currentFile = "Gamepack";
               this.frame.updateProgress();
            }
         }

         try {
            Thread.sleep(10L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      try {
         Thread.sleep(800L);
      } catch (InterruptedException ignored) {
      }

      // Once both files are done, the download directory and any leftover temp files are removed
      // before the client starts on a new thread.
      try {
         FileUtil.deleteAll(new File(this.downloadDir));
      } catch (Exception ignored) {
      }

      new Thread(this::launchGame).start();
   }

   /**
    * Waits for Launcher2.launching, then starts the jar at jarPath. It first tries a separate JVM
    * from the selected JRE, or java or javaw from the PATH, and otherwise runs it inside this JVM
    * through RuntimeClassLoader. If neither works it shows a dialog and exits with status 0.
    */
   private void launchGame() {
      // Empties the shared token list and Config.fileCache before the client starts.
      TokenGenerator.tokens.clear();
      Config.fileCache.clear();

      // Busy-waits with 1 ms sleeps until the flag is set elsewhere.
      while(!Launcher2.launching) {
         try {
            Thread.sleep(1L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      boolean javaFound = false;
      boolean launchFailed = false;
      File jarFile = new File(this.jarPath);
      File jreFile = Launcher2.instance.selectedJre.getJavaExe();
      String javaPath;
      // When the selected JRE has no executable, falls back to the plain command java, resolved
      // through the PATH.
      if (jreFile.exists()) {
         javaPath = jreFile.getAbsolutePath();
      } else {
         javaPath = "java";
      }

      // Heap size is based on this launcher JVM's own limits: max heap minus used heap, mapped to
      // 4g, 3g, 2g or else 1g. For example, max 4000 MB and used 500 MB leaves 3500 MB, which
      // gives -Xmx3g.
      Runtime runtime = Runtime.getRuntime();
      long totalMb = runtime.totalMemory() / 1048576L;
      long freeMb = runtime.freeMemory() / 1048576L;
      long maxMb = runtime.maxMemory() / 1048576L;
      long usedMb = totalMb - freeMb;
      String heapSize;
      long availableMb = maxMb - usedMb;
      if (availableMb >= 4096L) {
         heapSize = "4g";
      } else if (availableMb >= 3072L) {
         heapSize = "3g";
      } else if (availableMb >= 2048L) {
         heapSize = "2g";
      } else {
         heapSize = "1g";
      }

      try {
         if (jarFile.exists() && !jarFile.isDirectory()) {
            // A JVM is accepted when its -version output, on either stream, contains runtime
            // environment in lower case. Both streams are read because that text may go to stderr.
            Process process = new ProcessBuilder(javaPath, "-version").start();
            process.waitFor();
            if (!StreamReader.readStream(process.getErrorStream(), "UTF-8").toLowerCase().contains("runtime environment") && !StreamReader.readStream(process.getInputStream(), "UTF-8").toLowerCase().contains("runtime environment")) {
               // If the first command fails the check, the check is run once more with javaw.
               javaPath = "javaw";
            } else {
               javaFound = true;
            }

            if (!javaFound) {
               process = new ProcessBuilder(javaPath, "-version").start();
               process.waitFor();
               if (!StreamReader.readStream(process.getErrorStream(), "UTF-8").toLowerCase().contains("runtime environment") && !StreamReader.readStream(process.getInputStream(), "UTF-8").toLowerCase().contains("runtime environment")) {
                  launchFailed = true;
               } else {
                  javaFound = true;
               }
            }

            if (javaFound) {
               launchFailed = false;
               // Starts the client with equal initial and maximum heap. This launcher then exits
               // with status 420 without waiting for the child process.
               new ProcessBuilder(javaPath, "-Xmx" + heapSize, "-Xms" + heapSize, "-jar", jarFile.getAbsolutePath()).start();
               System.exit(420);
            }
         } else {
            launchFailed = true;
         }
      } catch (Exception e) {
         e.printStackTrace();
         launchFailed = true;
      }

      // no usable external JVM: load the client jar into this process instead
      if (!javaFound || launchFailed) {
         try {
            // Loads Config.mainClass from the jar with the launcher's class loader as parent, and
            // invokes its static main with the single argument launcher2. Afterwards the window is
            // disposed and the static worker and bootstrap references are dropped, while the
            // client keeps running in this process.
            RuntimeClassLoader loader = new RuntimeClassLoader(new URL[]{new URL("file:" + this.jarPath)}, Launcher.class.getClassLoader());
            Class<?> mainClass = loader.loadClass(Config.mainClass);
            String[] clientArgs = {"launcher2"};
            mainClass.getMethod("main", String[].class).invoke(mainClass, new Object[]{clientArgs});
            this.frame.setVisible(false);
            this.frame.removeAll();
            this.frame.dispose();
            Launcher2.backgroundWorker = null;
            Bootstrap.instance = null;
            return;
         } catch (Exception e) {
            e.printStackTrace();
            launchFailed = true;
         }
      }

      if (launchFailed) {
         String message = Config.appName + " is unable to launch. Please contact us ASAP,\nwe will fix this once we are aware of it.";
         JOptionPane.showMessageDialog(null, message, "Alert", JOptionPane.PLAIN_MESSAGE);
         System.exit(0);
      }

   }

   /**
    * Fetches url into destination, continuing after any bytes already there. It updates the
    * gamepack or assets counters, chosen by the gamepack argument, as each chunk arrives.
    */
   private void downloadFile(String url, String destination, boolean gamepack, boolean flag) throws IOException {
      File destFile = new File(destination);
      // The resume offset is the file's current length, or 0 when the file is absent.
      long existingBytes = 0L;
      if (destFile.exists()) {
         existingBytes = destFile.length();
      }

      File dir = new File(this.downloadDir);
      // Both download threads can reach this at the same time, so they lock on the shared
      // downloadDir string while creating the directory.
      synchronized(this.downloadDir) {
         if (!dir.exists()) {
            dir.mkdirs();
         }
      }

      // Resets the counters for this attempt. Downloaded bytes start at the resumed length, so
      // progress includes bytes already on disk.
      if (gamepack) {
         this.gamepackStartTime = System.currentTimeMillis();
         this.gamepackDownloadedBytes = existingBytes;
         this.gamepackTotalBytes = 0L;
      } else {
         this.assetsStartTime = System.currentTimeMillis();
         this.assetsDownloadedBytes = existingBytes;
         this.assetsTotalBytes = 0L;
      }

      BufferedInputStream input = null;
      FileOutputStream output = null;

      try {
         HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
         // resume a partial download
         if (existingBytes != 0L) {
            connection.setRequestProperty("Range", "bytes=" + existingBytes + "-");
         }

         connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) NM317-Launcher/1.0");
         int contentLength = connection.getContentLength();
         // getContentLength covers only this response's body, so the existing length is added. For
         // example, 4,000,000 bytes on disk plus 6,000,000 remaining gives a total of 10,000,000.
         long totalBytes = contentLength + existingBytes;
         // A zero-length response writes nothing and returns, and the caller's hash check then
         // decides whether to retry.
         if (contentLength == 0) {
            return;
         }

         if (gamepack) {
            this.gamepackTotalBytes = totalBytes;
         } else {
            this.assetsTotalBytes = totalBytes;
         }

         connection.connect();
         input = new BufferedInputStream(connection.getInputStream());
         // Appends when resuming and truncates otherwise.
         output = new FileOutputStream(destination, existingBytes != 0L);
         byte[] buffer = new byte[8192];

         int read;
         // Reads in 8 KB chunks, adding each chunk's size to the counter that run polls.
         while((read = input.read(buffer, 0, 8192)) != -1) {
            output.write(buffer, 0, read);
            if (gamepack) {
               this.gamepackDownloadedBytes += read;
            } else {
               this.assetsDownloadedBytes += read;
            }
         }
      } catch (Throwable t) {
         if (input != null) {
            try {
               input.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         if (output != null) {
            try {
               output.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         throw t;
      }

      try {
         input.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      try {
         output.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Extracts every entry into targetDir except names ending in .db, compared case-insensitively.
    * The archive is opened twice, and the first pass only walks the entries.
    */
   private static void extractZip(String archivePath, String targetDir) throws IOException {
      ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(archivePath)));
      ZipEntry entry = null;

      while((entry = zip.getNextEntry()) != null) {
         entry.getSize();
      }

      zip.close();
      FileOutputStream output = null;
      zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(archivePath)));

      while((entry = zip.getNextEntry()) != null) {
         if (!entry.getName().toLowerCase().endsWith(".db")) {
            // resolveEntry checks each entry's path before anything is written, so one bad entry
            // aborts the extraction with an IOException.
            File entryFile = resolveEntry(new File(targetDir), entry.getName());
            if (entry.isDirectory()) {
               entryFile.mkdirs();
            } else {
               // Any existing file at that path is overwritten.
               output = new FileOutputStream(entryFile);
               byte[] buffer = new byte[1024];

               int read;
               // ZipInputStream.read returns -1 at the end of the current entry, which ends this
               // loop.
               while((read = zip.read(buffer, 0, 1024)) >= 0) {
                  output.write(buffer, 0, read);
               }

               output.flush();
               output.close();
            }
         }

         zip.closeEntry();
      }

      zip.close();
   }

   /**
    * Returns baseDir joined with name only if the canonical result stays inside baseDir. The
    * separator on the prefix stops a sibling like /data/app2 from passing a check for /data/app.
    * An entry ../x under /data/app resolves to /data/x and throws.
    */
   private static File resolveEntry(File baseDir, String name) throws IOException {
      File target = new File(baseDir, name);
      String basePath = baseDir.getCanonicalPath();
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      String targetPath = target.getCanonicalPath();
      if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
         throw new IOException("Archive entry outside of target directory: " + name);
      }
      return target;
   }

   /**
    * Initialises Config before handing control to Launcher2.main.
    */
   public static void main(String[] args) {
      Config.init();
      Launcher2.main();
   }

}
