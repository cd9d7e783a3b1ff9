package nightmare.launcher;

public final class TokenGenerator
{

    /**
     * Initializes a random object
     */
    private static java.util.Random rand = new java.util.Random();

    /**
     * Shared static list. Each generateTokens call appends count entries, and Launcher.launchGame
     * clears it before starting the client.
     */
    public static java.util.List<java.lang.String> tokens = new java.util.ArrayList<java.lang.String>();

    /**
     * Adds {@code count} tokens of {@code tokenLength} random characters to {@link #tokens}.
     * 
     * @param tokenLength number of characters per token
     * @param count number of tokens added
     */
    public static void generateTokens(int tokenLength, int count)
    {
        final java.lang.String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvxyz";
        for (int i = 0; i < count; i++)
        {
            java.lang.StringBuilder token = new java.lang.StringBuilder();
            for (int j = 0; j < tokenLength; j++)
            {
                token.append(alphabet.charAt(rand.nextInt(alphabet.length())));
            }
            tokens.add(token.toString());
        }
    }

}
