/*
 * Handles runtime download callbacks, which arrive off the event thread, by queuing each one onto
 * it. Progress fills the launcher's byte counters and file name and refreshes the display, and
 * errors replace the status text.
 */
package nightmare.launcher;

import javax.swing.SwingUtilities;

final class JreListener implements Downloader.DownloadListener {
    private Launcher2 launcher;

    JreListener(Launcher2 launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onProgress(long current, long total, String status) {
        SwingUtilities.invokeLater(() -> {
            launcher.downloadedBytes = current;
            launcher.totalBytes = total;
            launcher.currentFile = status;
            launcher.updateProgress();
        });
    }

    @Override
    public final void onFileComplete(String message) {
    }

    @Override
    public final void onError(String error) {
        SwingUtilities.invokeLater(() -> launcher.statusLabel.setText("Error: " + error));
    }
}
