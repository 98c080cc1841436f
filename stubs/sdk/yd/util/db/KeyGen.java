package yd.util.db;

import java.util.UUID;

/** Stand-in for the outside library yd.util (not served by any registry). */
public class KeyGen {

	public static String genUUID32() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
