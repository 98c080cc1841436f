package yd.util.db;

import java.util.UUID;

/**
 * Stand-in for the outside library yd.util (not served by any registry): key generation.
 */
public class KeyGen {

	/** A new random id of 32 hex characters. */
	public static String genUUID32() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
