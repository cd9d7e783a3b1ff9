// Stand-in for the game client's texture; the game client is not rebuilt here.
package nightmare.launcher;

public final class Texture {
}
