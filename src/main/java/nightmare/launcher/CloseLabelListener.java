/*
 * Hover swaps the close label between accent red and muted text and repaints it. A click hides the
 * launcher, sets the downloader's cancelled flag, stops whichever timers exist, then ends the JVM.
 */
package nightmare.launcher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class CloseLabelListener extends MouseAdapter {
    private CloseLabel label;

    CloseLabelListener(CloseLabel label) {
        this.label = label;
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
        label.hovered = true;
        label.setForeground(Launcher2.ACCENT_RED);
        label.repaint();
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        label.hovered = false;
        label.setForeground(Launcher2.getMutedColor());
        label.repaint();
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        label.launcher.setVisible(false);
        label.launcher.downloader.cancelled = true;
        // Each timer is created only on demand, so any of them may still be null here.
        if (label.launcher.launchTimer != null) {
            label.launcher.launchTimer.stop();
        }
        if (label.launcher.rotateTimer != null) {
            label.launcher.rotateTimer.stop();
        }
        if (label.launcher.fadeTimer != null) {
            label.launcher.fadeTimer.stop();
        }
        System.exit(420);
    }
}
