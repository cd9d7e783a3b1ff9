package nightmare.launcher;

public final class TokenGenerator
{

    /**
     * Initializes a random object
     */
    private static java.util.Random rand = new java.util.Random();

    /**
     * Shared static list. Each generateTokens call appends 30 entries, and Launcher.launchGame
     * clears it before starting the client.
     */
    public static java.util.List<java.lang.String> tokens = new java.util.ArrayList<java.lang.String>();

    /**
     * Adds 30 tokens to {@link #tokens}. The builder is not reset between tokens, so each
     * token extends the previous one by {@code tokenLength} random characters.
     * 
     * @param tokenLength number of characters appended per token
     * @param count not used
     */
    public static void generateTokens(int tokenLength, int count)
    {
        final java.lang.String iden = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvxyz";
        java.lang.StringBuilder token = new java.lang.StringBuilder();
        for (int i = 0; i < 30; i++)
        {
            for (int j = 0; j < tokenLength; j++)
            {
                // With tokenLength 10 the tokens have lengths 10, 20, up to 300, and each one is a
                // prefix of the next.
                token.append(iden.charAt(rand.nextInt(iden.length())));
            }
            tokens.add(token.toString());
        }
    }

}
