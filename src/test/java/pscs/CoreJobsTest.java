/*
 * Runs a chain of user jobs through one FrmPSCS that Sim starts on an SDP-3618, in the order set
 * by @Order. Later tests build on earlier state: the power job expects the SSP-8160 chosen in the
 * connections job. Helpers act on the Swing thread through Sim.edt, wait with Sim.waitFor, find
 * dialogs and buttons, and send commands to a Sim over a socket of their own. The closing job runs
 * this class's main in a child JVM.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import pscs.bean.BeanConnectInfo;
import pscs.connect.Connect;
import pscs.enums.EnmBeanConnectType;

/**
 * The core jobs of issue 8/10 done as a user does them, in one started program: first against the
 * stand-in SDP-3618 of its shipped-like connection list, then (from the connections job on) against
 * the supplies added in the Setting tab's editor. Needs a DISPLAY (Xvfb).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CoreJobsTest {
	static Sim sim;
	static FrmPSCS frm;
	/**
	 * Filled by the connections job; stop closes these before sim.
	 */
	static List<Sim> more = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		sim = new Sim("SDP-3618");
		frm = sim.start();
	}

	@AfterAll
	static void stop() throws Exception {
		for (int i = more.size() - 1; i >= 0; i--)
			more.get(i).close();
		sim.close();
	}

	/**
	 * Tabs are identified by component name, such as CAL for PanCalibration.
	 */
	static List<String> tabs() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < frm.panTab.getTabCount(); i++)
			names.add(frm.panTab.getComponentAt(i).getName());
		return names;
	}

	static String lcd(PanLCD lcd) {
		// Example: the six LCD texts "2.00", "0.20", "0.40", "CC", "ON" and "" join to "2.00 0.20
		// 0.40 CC ON ", and trim drops the blank factory field.
		return String.join(" ", lcd.texts()).trim();
	}

	/** Types the text into the field (a key goes up after it), then leaves the field if told. */
	static void type(JTextField f, String text, boolean leave) throws Exception {
		Sim.edt(() -> { // straight to the listeners: no focus manager holding keys back
			f.setText(text);
			// The key code doesn't matter; the text is already set before the release reaches the
			// listeners.
			for (KeyListener l : f.getKeyListeners())
				l.keyReleased(new KeyEvent(f, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
			// The synthetic focus loss runs what the field does on leaving, without real keyboard
			// focus.
			if (leave)
				for (FocusListener l : f.getFocusListeners())
					l.focusLost(new FocusEvent(f, FocusEvent.FOCUS_LOST));
		});
	}

	static void key(Component c, int id, int code, char ch) throws Exception {
		Sim.edt(() -> c.dispatchEvent(new KeyEvent(c, id, 0, 0, code, ch)));
	}

	static void click(Component c, int x, int y, int count) throws Exception {
		// count sets the click count. PanLCD acts on 1 only inside its output box, and 2 is left
		// to the view switching.
		Sim.edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, count, false, MouseEvent.BUTTON1)));
	}

	static void click(Container c, String langKey) {
		// Buttons are matched by their text in the current language, and every match at any depth
		// is clicked.
		for (Component x : c.getComponents())
			if (x instanceof AbstractButton && frm.lang.getString(langKey).equals(((AbstractButton) x).getText()))
				((AbstractButton) x).doClick();
			else if (x instanceof Container)
				click((Container) x, langKey);
	}

	/** The message or question the program shows, once it is up. */
	static JOptionPane dialog() throws Exception {
		// A one-element array, since the lambda can't assign a local; the last showing option
		// dialog found is kept.
		JOptionPane[] p = { null };
		Sim.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					p[0] = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
			return p[0] != null;
		}, 20000);
		return p[0];
	}

	/** One command to the stand-in on a connection of its own, behind the program's back. */
	static void tell(Sim s, String cmd) throws Exception {
		try (Socket so = new Socket("127.0.0.1", s.port)) {
			// The trailing \r ends the command. Shutting down output tells Sim nothing more comes.
			// Reading to end of stream holds the test until the other side closes.
			so.getOutputStream().write((cmd + "\r").getBytes());
			so.shutdownOutput();
			so.getInputStream().readAllBytes();
		}
	}

	@Test
	@Order(1)
	void startOpensTheWindowWithTheLanguagesAndTheSavedConnectionLinked() throws Exception {
		assertEquals(2, frm.cmbLanguage.getItemCount());
		assertEquals("English", frm.cmbLanguage.getSelectedItem());
		assertEquals("Sim", frm.cmbConnectName.getSelectedItem());
		assertEquals("Rating: 18V 20A", frm.getTitle());
		assertEquals(List.of("ITP", "ETP", "LOG", "SET", "CAL"), tabs());
		assertEquals(" UVL: 18.20V ", frm.cpts.labStbUVL.getText());
		// Ends only once the LCD holds a first reading.
		Sim.waitFor(() -> frm.lcd.getData() != null, 10000);
	}

	@Test
	@Order(2)
	void settingsOkSendsTheLimitsAndAChangedSamplingTimeAsksFirst() throws Exception {
		Sim.edt(() -> {
			// Slider units are hundredths: 400 shows as 4.00V and 150 as 1.50A.
			frm.cpts.sliSampling.setValue(5);
			frm.cpts.sliUVL.setValue(400); // below the setting of 5 V
			frm.cpts.sliUCL.setValue(150);
		});
		assertEquals("4.00V", frm.cpts.txtUVL.getText());
		assertEquals("1.50A", frm.cpts.txtUCL.getText());
		long logStart = frm.logN.startTime;
		// invokeLater, because doClick here would block while the modal confirmation is up;
		// dialog() then finds it.
		SwingUtilities.invokeLater(frm.cpts.butSetOK::doClick);
		JOptionPane ask = dialog();
		assertTrue(ask.getMessage().toString().contains(frm.lang.getString("Lang_Will_erase_existing_sampled_data")));
		Sim.edt(() -> ask.setValue(JOptionPane.YES_OPTION));
		Sim.waitFor(() -> frm.cpts.labStbSampl.getText().equals(" Sampling: 5S "), 5000);
		// A newer start time and at most one sample show that the data log began again.
		assertTrue(frm.logN.startTime > logStart && frm.logN.arr.size() <= 1, "the data log starts again");
		Sim.waitFor(() -> frm.cpts.labStbUVL.getText().equals(" UVL: 4.00V "), 15000);
		Sim.waitFor(() -> !frm.app.runCmdUWL && frm.cpts.labStbUCL.getText().equals(" UCL: 1.50A "), 5000);
		assertEquals(4f, frm.conn.ps.getSetting().getVolt(), "the setting read back was lowered");

		// The defaults, 3 s, 18.20 V and 21.50 A, are sent back so later tests start from them.
		Sim.edt(frm.cpts.butSetDefault::doClick);
		assertEquals(Arrays.asList("3S", "18.20V", "21.50A"),
				Arrays.asList(frm.cpts.txtSampling.getText(), frm.cpts.txtUVL.getText(), frm.cpts.txtUCL.getText()));
		SwingUtilities.invokeLater(frm.cpts.butSetOK::doClick);
		JOptionPane again = dialog();
		Sim.edt(() -> again.setValue(JOptionPane.YES_OPTION));
		Sim.waitFor(() -> frm.cpts.labStbUVL.getText().equals(" UVL: 18.20V "), 15000);
	}

	@Test
	@Order(3)
	void anotherLanguageRetitlesTheWindowAndIsUsedAtTheNextStart() throws Exception {
		String zh = null;
		// Picks the combo entry whose bundle name is language_zh_TW, whatever text it shows.
		for (int i = 0; i < frm.cmbLanguage.getItemCount(); i++)
			if (frm.mapLang.get(frm.cmbLanguage.getItemAt(i)).equals("language_zh_TW"))
				zh = frm.cmbLanguage.getItemAt(i);
		String name = zh;
		Sim.edt(() -> frm.cmbLanguage.setSelectedItem(name));
		ResourceBundle rb = ResourceBundle.getBundle("language_zh_TW");
		assertEquals(rb.getString("Lang_Setting"), frm.panTab.getTitleAt(tabs().indexOf("SET")));
		assertEquals(rb.getString("Lang_Internal_Timed_Program"), frm.panTab.getTitleAt(tabs().indexOf("ITP")));
		assertEquals(rb.getString("Lang_Voltage") + ":", frm.cpts.labSetVolt.getText());
		Properties list = new Properties();
		try (FileInputStream in = new FileInputStream("./src/languageConfig.properties")) {
			list.load(in);
		}
		// The choice must be stored in the language config file for the next start to use it.
		assertEquals(zh, list.getProperty("DefaultLanguage"));

		PairVC setting = frm.conn.ps.getSetting();
		frm.conn.ps.setSetting(new PairVC()); // PowerSupply's setting is static: a new start begins without one
		// false, as in ConnectListTest, starts the window without its Runner.
		FrmPSCS next = new FrmPSCS(false);
		frm.conn.ps.setSetting(setting);
		try {
			assertEquals(zh, next.cmbLanguage.getSelectedItem());
			assertEquals(rb.getString("Lang_Set"), next.cpts.butSetVCO.getText());
		} finally {
			// English is restored for the texts compared and clicked in later tests.
			Sim.edt(next::dispose);
			Sim.edt(() -> frm.cmbLanguage.setSelectedItem("English"));
		}
	}

	@Test
	@Order(4)
	void f12ShowsTheCommandTestTabWhereATypedCommandIsAnswered() throws Exception {
		// F12 on release shows the command test tab; a second F12 removes it.
		key(frm, KeyEvent.KEY_RELEASED, KeyEvent.VK_F12, KeyEvent.CHAR_UNDEFINED);
		Sim.waitFor(() -> frm.panTab.getSelectedComponent() == frm.panCmdTest, 5000);
		Sim.edt(() -> frm.panCmdTest.txtSend.setText("*IDN?"));
		key(frm.panCmdTest.txtSend, KeyEvent.KEY_RELEASED, KeyEvent.VK_ENTER, '\n');
		// Both the echo of the command and Sim's identity line are written to the receive area.
		Sim.waitFor(() -> frm.panCmdTest.txtRece.getText().equals("send: *IDN?\nread: SIM,SDP-3618,0001,1.0OK\n"), 10000);
		key(frm, KeyEvent.KEY_RELEASED, KeyEvent.VK_F12, KeyEvent.CHAR_UNDEFINED);
		Sim.waitFor(() -> !tabs().contains("CMD"), 5000);
	}

	@Test
	@Order(5)
	void theMultipleViewShowsTheReadingOnItsCardsUntilADoubleClick() throws Exception {
		Sim.edt(frm.butMultiple::doClick);
		assertTrue(frm.panMultiple.isVisible());
		assertFalse(frm.panSingle.isVisible());
		PanLCD card = null;
		for (Component c : frm.panMultiple.cards.get(0).getComponents())
			if (c instanceof PanLCD)
				card = (PanLCD) c;
		PanLCD lcd = card;
		// The card's LCD must show the same texts as the main one.
		Sim.waitFor(() -> lcd.getData() != null && lcd(lcd).equals(lcd(frm.lcd)), 10000);
		// A double click at (10, 10), away from the output box, switches back to the single view.
		click(lcd, 10, 10, 2);
		assertTrue(frm.panSingle.isVisible());
		assertFalse(frm.panMultiple.isVisible());
	}

	@Test
	@Order(6)
	void theLcdFollowsTheSupplyAndGoesBlankWhenItStopsAnswering() throws Exception {
		// At 4 V with 0.2 A on Sim's 10 ohm load, the current limit holds 0.2 A, so the LCD shows
		// 2 V, 0.40 W and CC.
		tell(sim, "VOLT 4V");
		tell(sim, "CURR 0.2A");
		tell(sim, "OUTP ON");
		Sim.waitFor(() -> lcd(frm.lcd).equals("2.00 0.20 0.40 CC ON"), 10000); // 10 ohm load
		// With 1 A allowed, 4 V over 10 ohm gives 0.4 A and 1.60 W, and the supply is in CV.
		tell(sim, "CURR 1A");
		Sim.waitFor(() -> lcd(frm.lcd).equals("4.00 0.40 1.60 CV ON"), 10000);
		// Once Sim's process is killed, no answers come, and the LCD must clear to no reading
		// within 40 s.
		sim.proc.destroy();
		Sim.waitFor(() -> frm.lcd.getData() == null, 40000);
	}

	@Test
	@Order(7)
	void editedConnectionsAreSavedAndEachChosenOneShowsItsSupply() throws Exception {
		for (String model : new String[] { "HCS-3102", "KPS-6100", "SSP-8080", "SSP-8160" })
			more.add(new Sim(model));
		Sim.edt(frm.butEditConnect::doClick);
		assertTrue(frm.panConnectTableEdit.isVisible());
		DefaultTableModel dtm = (DefaultTableModel) frm.panConnectTableEdit.table.getModel();
		Sim.edt(() -> {
			for (Sim s : more) {
				click(frm.panConnectTableEdit, "Lang_Add");
				int row = dtm.getRowCount() - 1;
				// Each row is named after its model; its model column stays empty.
				dtm.setValueAt(s.model, row, 0);
				dtm.setValueAt("Ethernet", row, 3);
				dtm.setValueAt("127.0.0.1", row, 4);
				dtm.setValueAt("" + s.port, row, 5);
			}
			dtm.setValueAt("bench", 0, 2);
			// An extra blank row, index 5 after the shipped entry and the four added, is selected
			// and deleted before saving.
			click(frm.panConnectTableEdit, "Lang_Add");
			frm.panConnectTableEdit.table.setRowSelectionInterval(5, 5);
			click(frm.panConnectTableEdit, "Lang_Delete");
			click(frm.panConnectTableEdit, "Lang_Save");
		});
		List<String> lines = Files.readAllLines(Sim.FILES[0]);
		// The header plus five entries; the deleted row left no line.
		assertEquals(6, lines.size());
		assertTrue(lines.get(1).startsWith("Sim\tSDP-3618\tbench\tEthernet\t127.0.0.1\t" + sim.port));
		// Unset cells come out as empty fields, so the trailing tabs stay.
		assertEquals("SSP-8160\t\t\tEthernet\t127.0.0.1\t" + more.get(3).port + "\t\t", lines.get(5));
		assertEquals(5, frm.cmbConnectName.getItemCount());

		String[][] shown = { { "HCS-3102", "Rating: 36V 5A", "[ETP, IPM, LOG, SET, CAL]", " UVL: 36.0V " },
				{ "KPS-6100", "Rating: 18V 10A", "[WFG, ETP, IPM, LOG, SET]", " UVL: 18.50V " },
				{ "SSP-8080", "Rating: 16V 5A", "[WFG, ETP, LOG, SET]", " UVL: 16.00V " },
				{ "SSP-8160", "Rating: 42V 10A 160W", "[WFG, ETP, LOG, SET]", " UVL: 42.70V " } };
		for (String[] s : shown) {
			Sim.edt(() -> frm.cmbConnectName.setSelectedItem(s[0]));
			// Each choice reconnects; the title, tabs and UVL then differ by model.
			Sim.waitFor(() -> frm.app.ConnectOK && frm.getTitle().equals(s[1]), 30000);
			assertEquals(s[0], frm.conn.ps.getModel());
			assertEquals(s[2], tabs().toString());
			assertEquals(s[3], frm.cpts.labStbUVL.getText());
		}
		// The last one chosen, SSP-8160, leaves its 160 W maximum in the status bar.
		assertEquals(" MaxP: 160W ", frm.cpts.labStbMaxP.getText());
	}

	@Test
	@Order(8)
	void setVoltageCurrentAndOutputWithTheButtonAndEnterWithinLimitsAndPower() throws Exception {
		assertEquals("SSP-8160", frm.conn.ps.getModel(), "chosen by the connections job: 42.7 V, 10.2 A, 160 W");
		type(frm.cpts.txtSetV, "3", false);
		// Typing 3 moves the slider to 300 hundredths without reformatting the field.
		assertEquals(300, frm.cpts.sliVolt.getValue());
		assertEquals("3", frm.cpts.txtSetV.getText(), "the slider follows the typing and leaves the text alone");
		type(frm.cpts.txtSetV, "50", true);
		assertEquals(42.7f, func.getFloat(frm.cpts.txtSetV.getText()), "cut back to the limit");
		type(frm.cpts.txtSetV, "32", true);
		// 32 V at 5 A is 160 W, exactly the maximum, so it is accepted.
		type(frm.cpts.txtSetC, "5", true); // 160 W: the maximum itself
		assertEquals("5.00", frm.cpts.txtSetC.getText(), "at the supply's 0.01 A setting resolution");
		Sim.edt(frm.cpts.butSetVCO::doClick);
		// 32 V over the 10 ohm load draws 3.2 A, under the 5 A limit, giving CV and 102.40 W.
		Sim.waitFor(() -> lcd(frm.lcd).equals("32.00 3.20 102.40 CV ON"), 15000);

		type(frm.cpts.txtSetV, "40", true);
		// Enter goes to the Set button, which has the keyboard by then: the field's late focus
		// loss would otherwise put its 40 back after the refusal
		Sim.edt(frm.cpts.butSetVCO::requestFocusInWindow);
		Sim.waitFor(frm.cpts.butSetVCO::isFocusOwner, 5000);
		// Enter is typed to the focused Set button. 40 V at 5 A is 200 W, over 160 W, so it is
		// refused.
		key(frm.cpts.butSetVCO, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '\n');
		JOptionPane refused = dialog();
		assertEquals("Power greater than 160W, the setting is invalid!", refused.getMessage());
		Sim.edt(() -> refused.setValue(JOptionPane.OK_OPTION));
		// After the refusal the field shows the last accepted 32 V again, and the output is
		// unchanged.
		Sim.waitFor(() -> frm.cpts.txtSetV.getText().equals("32.00"), 5000);
		assertEquals("32.00 3.20 102.40 CV ON", lcd(frm.lcd));

		Rectangle box = frm.lcd.outputBox();
		// A single click at the centre of the output box switches the output off.
		click(frm.lcd, (int) box.getCenterX(), (int) box.getCenterY(), 1);
		Sim.waitFor(() -> lcd(frm.lcd).equals("0.00 0.00 0.00 CV OFF"), 15000);
	}

	@Test
	@Order(9)
	void closingReleasesTheKeyboardAndEndsTheProgramWhoseCommandsAreLogged() throws Exception {
		Path home = Files.createTempDirectory(Path.of("target"), "home").toAbsolutePath();
		// Print_CmdLog=YES: this info.properties comes first on the program's classpath
		Files.writeString(home.resolve("info.properties"),
				"Software_Version=DV\nClient_Number=000\nPrint_CmdLog=YES\nVersionDevelog=V0.0.1\nVersionRelease=V1.0\n");
		try (Sim s = new Sim("SDP-3618")) {
			Files.writeString(Sim.FILES[0], "Sim\tSDP-3618\t\tEthernet\t127.0.0.1\t" + s.port + "\t\t0\n");
			Files.writeString(Sim.FILES[1], "CONNECTNAME=Sim\n");
			File out = home.resolve("out.txt").toFile();
			// The child runs this class's main with the new home first on the classpath, its
			// output and errors captured to out.txt.
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home, "-cp",
					home + File.pathSeparator + System.getProperty("java.class.path"), CoreJobsTest.class.getName())
					.redirectErrorStream(true).redirectOutput(out).start();
			boolean ended = p.waitFor(90, TimeUnit.SECONDS);
			p.destroyForcibly();
			// Exit code 0 means closing the window ended the program before main reached
			// System.exit(9).
			assertTrue(ended && p.exitValue() == 0, Files.readString(out.toPath()));
			// Lines containing a tab followed by send: are the commands the child printed.
			List<String> sent = Files.readAllLines(out.toPath()).stream().filter(l -> l.contains("\t send:")).toList();
			List<String> log = Files.readAllLines(home.resolve("Pscs_Command_Log.txt"));
			int release = sent.size() - 1;
			// Walks back to the last keyboard release, SYST:LOC, so commands printed after it need
			// not appear in the log.
			while (!sent.get(release).contains("\t send:SYST:LOC\\r\t"))
				release--;
			assertTrue(sent.get(0).contains("\t send:*IDN?\\r\t"));
			// The command log file must hold every printed command, from *IDN? up to that release.
			assertTrue(log.containsAll(sent.subList(0, release + 1)), "every command up to the keyboard release");
		}
	}

	@Test
	@Order(10)
	void aSupplyThatTakesNoConnectionIsGivenUpWithinTheRetryTime() throws Exception {
		// a full listen queue: a further connect is neither taken nor refused, as at an address that does not answer
		try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket a = new Socket("127.0.0.1", full.getLocalPort()); Socket b = new Socket("127.0.0.1", full.getLocalPort())) {
			Connect c = new Connect(frm);
			// Connect is pointed at the port whose queue takes no more connections.
			c.setConnectionType(new BeanConnectInfo("X", "SDP-3618", "", EnmBeanConnectType.Ethernet, "127.0.0.1", full.getLocalPort(), "", 0));
			// send must give up and return an empty string within 3 s.
			assertEquals("", assertTimeoutPreemptively(Duration.ofSeconds(3), () -> c.send("GETD")));
		}
	}

	/** The program started as the README starts it, its window closed once connected (the test above). */
	public static void main(String[] args) throws Exception {
		try {
			FrmPSCS.main(args);
			FrmPSCS[] f = { null };
			// Looks among the open frames for a connected FrmPSCS.
			Sim.waitFor(() -> {
				for (Frame x : Frame.getFrames())
					if (x instanceof FrmPSCS && ((FrmPSCS) x).app != null && ((FrmPSCS) x).app.ConnectOK)
						f[0] = (FrmPSCS) x;
				return f[0] != null;
			}, 30000);
			// Closing is sent as a window event on the Swing thread, as the close box would send
			// it.
			Sim.edt(() -> f[0].dispatchEvent(new WindowEvent(f[0], WindowEvent.WINDOW_CLOSING)));
		} catch (Throwable t) {
			// Failures are printed into the captured output that the closing test reports.
			t.printStackTrace();
		} finally {
			System.exit(9); // not reached when closing ends the program
		}
	}
}
