/*
 * Starts either Launcher.main (client false) or Client.main (client true) on the Swing event
 * thread, after adding 30 ten-character tokens to TokenGenerator.tokens. invokeAndWait blocks the
 * caller until that main returns. Exceptions are only printed, while an Error also ends the
 * process with status 8001.
 */
package nightmare.launcher;

import javax.swing.SwingUtilities;

public class LaunchHelper {
  public static void launch(String[] args, boolean client) {
    if (!client) {
      try {
        SwingUtilities.invokeAndWait(() -> {
          try {
            TokenGenerator.generateTokens(10, 30);
            Launcher.main(args);
          } catch (Exception exc) {
            exc.printStackTrace();
          } catch (Error error) {
            error.printStackTrace();
            System.exit(8001);
          }
        });
      } catch (Exception exc) {
        exc.printStackTrace();
      }
    } else {
      try {
        SwingUtilities.invokeAndWait(() -> {
          try {
            TokenGenerator.generateTokens(10, 30);
            Client.main(args);
          } catch (Exception exc) {
            exc.printStackTrace();
          } catch (Error error) {
            error.printStackTrace();
            System.exit(8001);
          }
        });
      } catch (Exception exc) {
        exc.printStackTrace();
      }
    }
  }
}
