/*
 * Paints a custom check box: a 14-pixel rounded square, solid accent red with a white tick when
 * selected, otherwise an outline over a translucent field colour, with the label text drawn 20
 * pixels to its right. The preferred size follows the same layout.
 */
package nightmare.launcher;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JCheckBox;

final class AutoStartBox extends JCheckBox {
	private Launcher2 launcher;
    
	AutoStartBox(Launcher2 launcher, String text) {
		super(text); this.launcher = launcher;
	}
    @Override
    protected final void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        FontMetrics fm = g2.getFontMetrics(getFont());
        // Baseline that centres the text vertically: height 20, ascent 12 and descent 3 give (20 +
        // 12 - 3) / 2 = 14.
        int textY = (getHeight() + fm.getAscent() - fm.getDescent()) / 2;
        boolean checked = isSelected();
        int sz = 14, y = (getHeight() - sz) / 2;
        if (checked) {
            g2.setColor(Launcher2.ACCENT_RED);
            g2.fillRoundRect(0, y, sz, sz, 4, 4);
            g2.setColor(Color.WHITE);
            g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            // The two strokes form the tick, down from the left to the lower middle, then up to
            // the top right.
            g2.drawLine(3, y + 7, 6, y + sz - 3);
            g2.drawLine(6, y + sz - 3, 12, y + 3);
        } else {
            g2.setColor(Launcher2.CHECK_BORDER);
            g2.drawRoundRect(0, y, sz, sz, 4, 4);
            g2.setColor(new Color(Launcher2.getFieldBackground().getRed(),
                    Launcher2.getFieldBackground().getGreen(), Launcher2.getFieldBackground().getBlue(), 120));
            g2.fillRoundRect(1, y + 1, sz - 1, sz - 1, 4, 4);
        }
        g2.setColor(getForeground());
        g2.setFont(getFont());
        g2.drawString(getText(), 20, textY);
        g2.dispose();
    }

    @Override
    public final Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        // Width matches paintComponent's 20-pixel text offset plus the text and 4 pixels of slack;
        // height is never below 20.
        return new Dimension(20 + fm.stringWidth(getText()) + 4, Math.max(20, fm.getHeight() + 4));
    }
}
