/*
 * Handles game update callbacks by queuing each one onto the Swing event thread. Progress copies
 * the byte counts and file into the launcher and refreshes it, each finished file is named in the
 * status, and errors are shown in accent red.
 */
package nightmare.launcher;

import javax.swing.SwingUtilities;

final class UpdateListener implements Downloader.DownloadListener {
    private Launcher2 launcher;

    UpdateListener(Launcher2 launcher) {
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
        SwingUtilities
                .invokeLater(() -> launcher.statusLabel.setText("Downloaded: " + message));
    }

    @Override
    public final void onError(String error) {
        SwingUtilities.invokeLater(() -> {
            launcher.statusLabel.setText("Error: " + error);
            launcher.statusLabel.setForeground(Launcher2.ACCENT_RED);
        });
    }
}
