/*
 * Title bar backdrop: a nearly opaque dark fill over the whole bar and a faint one-pixel red line
 * along its bottom edge, separating it from the content below.
 */
package nightmare.launcher;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

final class TitleBar extends JPanel {
    private Launcher2 launcher;

    TitleBar(Launcher2 launcher, LayoutManager layout) {
        super(layout);
        this.launcher = launcher;
    }

    @Override
    protected final void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(new Color(10, 0, 0, 240));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.setColor(new Color(255, 0, 0, 30));
        g2.fillRect(0, getHeight() - 1, getWidth(), 1);
        g2.dispose();
    }
}
