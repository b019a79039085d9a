/*
 * Collects every quoted Lang_ key from the main sources and checks that each bundle named in the
 * language list holds all of them. The list is loaded as Properties, its DefaultLanguage value
 * must equal one of the other entries' values, and each remaining property name is used as a
 * bundle base name.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class LanguageBundleTest {

	@Test
	void everyBundleOfTheLanguageListHoldsEveryKeyTheCodeReads() throws Exception {
		// Every key is a "Lang_..." literal, also inside lang.getString(cond ? "Lang_Stop" : "Lang_Run").
		Set<String> keys = new TreeSet<>();
		Pattern p = Pattern.compile("\"(Lang_[^\"\\s]+)\"");
		try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
			for (Path f : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".java"))::iterator) {
				Matcher m = p.matcher(Files.readString(f));
				while (m.find())
					keys.add(m.group(1));
			}
		}
		// A floor on the count makes the test fail if the pattern matches too little.
		assertTrue(keys.size() >= 94, "keys found: " + keys.size());

		// The list is read the way FrmPSCS reads it.
		Properties list = new Properties();
		try (InputStream in = new FileInputStream("./src/languageConfig.properties")) {
			list.load(in);
		}
		// remove returns the default and leaves only language entries in the list.
		String defaultName = (String) list.remove("DefaultLanguage");
		assertTrue(list.containsValue(defaultName), "DefaultLanguage is a listed name");
		assertTrue(list.size() >= 2, "a second language to choose");
		for (String base : list.stringPropertyNames()) {
			ResourceBundle rb = ResourceBundle.getBundle(base);
			for (String key : keys)
				assertTrue(rb.containsKey(key), base + " lacks " + key);
		}
	}
}
