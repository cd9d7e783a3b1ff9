// Stand-in for the game client (the gamepack that the launcher downloads as client.jar), which is
// not rebuilt here: it shows a small window saying that the game started, with its arguments.
package client.boot;

import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class Start {

	public static void main(String[] args) {
		String text = "Game started with arguments " + Arrays.toString(args);
		System.out.println(text);
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("Game");
			frame.add(new JLabel(text, SwingConstants.CENTER));
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.setSize(360, 120);
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		});
	}

}
