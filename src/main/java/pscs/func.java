/*
 * Static helpers that parse numbers and booleans from loosely formatted text, clamp low SSP-9
 * voltages, encode and decode strings as rotated hex, and sleep.
 */
package pscs;

public class func {

	public static float getFloat(String strVal) {
		float f = 0;
		try {
			// Unit and status text is removed and a comma is read as a decimal point, so "12,50V"
			// parses as 12.5. Any text that still fails to parse gives 0.
			f = Float.parseFloat(strVal.trim().replace("OK", "").replace("V",
					"").replace("A", "").replace("m", "").replace(",", "."));
		} catch (NumberFormatException e) {
		}
		return f;
	}

	public static float getFloat(Object obj) {
		float f = 0;
		if (obj != null)
			f = getFloat(obj.toString());
		return f;
	}

	public static float getAndCheckVolt(String model, float f) {
		if (model != null && model.startsWith("SSP-9") && f < 0.5) {
			// SSP-9 models: voltages below 0.5 are treated as 0
			return 0f;
		}
		return f;
	}

	public static int getInt(String strVal) {
		if (strVal != null)
			return Math.round(getFloat(strVal));
		return 0;
	}

	public static int getInt(Object obj) {
		if (obj != null)
			return Math.round(getFloat(obj));
		return 0;
	}

	public static String getAddpassAsc16ByString(String anyStr) {
		// Each char becomes its hex code padded to two digits, so "AB" becomes "4142" and then
		// "1424" after the rotation.
		char[] aa = anyStr.toCharArray();
		String ss = "";
		for (int i = 0; i < aa.length; i++) {
			int v = aa[i];
			String s = Integer.toHexString(v);
			if (s.length() == 1) {
				s = "0" + s;
			}
			ss = ss + s;
		}
		// rotate the hex string left by one character
		if (ss.length() > 1) {
			ss = ss.substring(1) + ss.substring(0, 1);
		}
		return ss;
	}

	public static String getAddpassStringByAsc16(String asc16) {
		String para = asc16;
		if (para.length() > 1) {
			// rotate right by one character to undo the encoding rotation
			para = para.substring(para.length() - 1)
					+ para.substring(0, para.length() - 1);
		}
		String bb = "";
		// Reads two hex digits per character, so the input length must be even. For example,
		// "1424" rotates back to "4142" and decodes to "AB".
		for (int i = 0; i < para.length(); i = i + 2) {
			String s = para.substring(i, i + 2);
			int v = Integer.valueOf(s, 16).intValue();
			bb = bb + (char) v;
		}
		return bb;
	}

	public static String getString(Object object) {
		if (object == null)
			return null;
		return object.toString();
	}

	public static boolean getBoolean(String strBL) {
		if (strBL == null)
			return false;
		return strBL.toUpperCase().equals("TRUE");
	}
	

	public static void sleep(int i){
		try {
			Thread.sleep(i);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}

}
