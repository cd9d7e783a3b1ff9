/*
 * Paints the window backdrop on every repaint: a vertical gradient between the two background
 * colours across the full panel, then a faint red radial glow over it.
 */
package nightmare.launcher;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RadialGradientPaint;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

final class BackgroundPanel extends JPanel {
    private Launcher2 launcher;

    BackgroundPanel(Launcher2 launcher, LayoutManager layout) {
        super(layout);
        this.launcher = launcher;
    }

    @Override
    protected final void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        GradientPaint gradient = new GradientPaint(0, 0, Launcher2.BG_TOP, 0, getHeight(),
                Launcher2.BG_BOTTOM);
        g2.setPaint(gradient);
        g2.fillRect(0, 0, getWidth(), getHeight());
        // Sized from the current width: at 900 pixels the glow centres at x = 225 on the top edge
        // with radius 540, fading to transparent.
        RadialGradientPaint radial = new RadialGradientPaint(new Point2D.Float(getWidth() * 0.25f, 0), getWidth() * 0.6f,
                new float[] {0f, 1f},
                new Color[] {new Color(255, 0, 0, 15), new Color(0, 0, 0, 0)});
        g2.setPaint(radial);
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
    }
}
