/*
 * Label acting as the window's close control: bold muted text with a hand cursor, and a hover
 * flag, toggled by its CloseLabelListener, that adds a faint rounded red wash.
 */
package nightmare.launcher;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

final class CloseLabel extends JLabel {
    boolean hovered = false;
    final Launcher2 launcher;

    CloseLabel(Launcher2 launcher, String text) {
        super(text);
        this.launcher = launcher;
        setFont(new Font("SansSerif", Font.BOLD, 14));
        setForeground(Launcher2.getMutedColor());
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setOpaque(false);
        addMouseListener(new CloseLabelListener(this));
    }

    @Override
    protected final void paintComponent(Graphics g) {
        if (hovered) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(new Color(255, 0, 0, 30));
            g2.fillRoundRect(0, 0, getWidth(), getHeight(), 8, 8);
            g2.dispose();
        }
        // The text is painted after the wash, so it sits on top; because the label is non-opaque,
        // no background covers the wash.
        super.paintComponent(g);
    }
}
