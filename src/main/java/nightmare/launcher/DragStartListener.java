/*
 * Stores the press point, in title-bar coordinates, as the origin DragListener measures drags
 * from.
 */
package nightmare.launcher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DragStartListener extends MouseAdapter {
    private Launcher2 launcher;

    DragStartListener(Launcher2 launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        launcher.dragOrigin = e.getPoint();
    }
}
