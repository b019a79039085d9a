package pscs;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The program's saved settings, kept in ./src/pscs0.properties (relative to the working
 * directory, like ./src/languageConfig.properties).
 */
public class rw {

	static String filePath = "./src/pscs0.properties";

	static Properties pscs0 = new Properties();

	public static void readPscs0() {
		try {
			InputStream fis = new FileInputStream(filePath);
			pscs0.load(fis);
			fis.close();
		} catch (IOException e) {
		}
	}

	/**
	 * The last chosen connection name; "" when none is saved, which selects nothing.
	 */
	public static String getCONNECTNAME() {
		return pscs0.getProperty("CONNECTNAME", "");
	}

	public static void setCONNECTNAME(String name) {
		pscs0.setProperty("CONNECTNAME", name);
		try {
			OutputStream fos = new FileOutputStream(filePath);
			pscs0.store(fos, null);
			fos.close();
		} catch (IOException e) {
		}
	}
}
