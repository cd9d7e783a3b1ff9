/*
 * Computes the MD5 of whatever an input stream has left and returns it as lower-case hex.
 */
package nightmare.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class StreamUtil {

	/**
	 * The md5 of the rest of the stream in lower-case hex.
	 */
	public static String md5(InputStream in) throws IOException {
		try {
			var digest = new DigestInputStream(in, MessageDigest.getInstance("MD5"));
			// Draining into the null stream passes every byte through the digest; the stream is
			// left at its end and not closed, so the caller still owns it.
			digest.transferTo(OutputStream.nullOutputStream());
			return HexFormat.of().formatHex(digest.getMessageDigest().digest());
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

}
