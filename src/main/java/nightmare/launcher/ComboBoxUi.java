/*
 * Combo box look for the runtime selector: the arrow button is a small text arrow in field and
 * muted colours, split from the value by a one-pixel left border, and the value area is filled
 * flat with the field background whether or not it has focus.
 */
package nightmare.launcher;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class ComboBoxUi extends BasicComboBoxUI {

    private Launcher2 launcher;
    
    public ComboBoxUi(Launcher2 launcher) {
        this.launcher = launcher;
    }
    
    @Override
    protected JButton createArrowButton() {
        JButton btn = new JButton("\u25BC");
        btn.setFont(new Font("SansSerif", Font.PLAIN, 8));
        btn.setBackground(Launcher2.getFieldBackground());
        btn.setForeground(Launcher2.getMutedColor());
        btn.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Launcher2.getBorderColor()));
        btn.setFocusPainted(false);
        return btn;
    }
    
    @Override
    public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus) {
        g.setColor(Launcher2.getFieldBackground());
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }
}
