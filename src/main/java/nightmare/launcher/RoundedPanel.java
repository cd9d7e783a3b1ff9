/*
 * Backdrop for the bottom panel: a dark red fill at alpha 230 in a rounded rectangle with 16-pixel
 * arcs, and a faint red outline inset one pixel so its right and bottom edges stay inside the
 * bounds.
 */
package nightmare.launcher;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

final class RoundedPanel extends JPanel {
    private Launcher2 launcher;

    RoundedPanel(Launcher2 launcher, LayoutManager layout) {
        super(layout);
        this.launcher = launcher;
    }

    @Override
    protected final void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(new Color(26, 2, 0, 230));
        g2.fill(new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), 16, 16));
        g2.setColor(new Color(255, 0, 0, 25));
        g2.draw(new RoundRectangle2D.Float(0, 0, getWidth() - 1, getHeight() - 1, 16, 16));
        g2.dispose();
    }
}
