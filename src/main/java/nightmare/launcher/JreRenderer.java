/*
 * Renders each runtime entry as its display name, plus a check mark when its install directory
 * already exists, in selection or field colours with 4-by-8 pixel padding.
 */
package nightmare.launcher;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.border.EmptyBorder;

final class JreRenderer extends DefaultListCellRenderer {
    private Launcher2 launcher;

    JreRenderer(Launcher2 launcher) {
        this.launcher = launcher;
    }

    @Override
    public final Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Every value is cast to JreVersion, matching the combo built from JreVersion.values().
        // The directory check runs on each render, so the mark appears on the first repaint after
        // an install.
        JreVersion jre = (JreVersion) value;
        label.setText(jre.displayName + (jre.getDir().exists() ? " ✓"
                : ""));
        label.setBackground(isSelected ? Launcher2.SELECTION_BG
                : Launcher2.getFieldBackground());
        label.setForeground(isSelected ? Color.WHITE
                : Launcher2.TEXT_PRIMARY);
        label.setBorder(new EmptyBorder(4, 8, 4, 8));
        return label;
    }
}
