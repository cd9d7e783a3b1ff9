/*
 * Moves the undecorated window on each drag by how far the pointer has moved from the press point
 * DragStartListener stored; with no press recorded, drags are ignored.
 */
package nightmare.launcher;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class DragListener extends MouseMotionAdapter {
    private Launcher2 launcher;

    DragListener(Launcher2 launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void mouseDragged(MouseEvent e) {
        if (launcher.dragOrigin != null) {
            Point loc = launcher.getLocation();
            launcher.setLocation(loc.x + e.getX() - launcher.dragOrigin.x,
                    loc.y + e.getY() - launcher.dragOrigin.y);
        }
    }
}
