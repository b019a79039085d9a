package pscs;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Firmware update, the USB, RS485 and Ethernet links and client 327, through the program against the
 * simulated supplies of stubs/. Serial ports are socat pseudo-terminals bridged to a stand-in, listed to
 * nrjavaserial by gnu.io.rxtx.SerialPorts; the SDP-3 update sends its file to tftpd-hpa on 127.0.0.1:69.
 * Needs socat, tftpd-hpa, root (port 69) and a DISPLAY.
 */
class LinkFirmwareTest {
	static final Path DIR;
	static final List<Process> procs = new ArrayList<>();
	static Sim hcs, rs485, sdp;
	static FrmPSCS frm;

	static {
		try {
			DIR = Files.createTempDirectory("pscs-tty");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** One program on three entries: an HCS-3 by USB, an HCS-3 by RS485 (address 7), an SDP-3 by Ethernet. */
	@BeforeAll
	static void start() throws Exception {
		System.setProperty("gnu.io.rxtx.SerialPorts", String.join(":", DIR + "/none", DIR + "/p327", DIR + "/usb",
				DIR + "/rs485", DIR + "/dev"));
		hcs = new Sim("HCS-3400");
		rs485 = new Sim("HCS-3400", "addr=7");
		sdp = new Sim("SDP-3618");
		socat("usb", "tcp:127.0.0.1:" + hcs.port);
		socat("rs485", "tcp:127.0.0.1:" + rs485.port);
		frm = hcs.start("USB\tHCS-3400\t\tUSB\t\t\t" + DIR + "/usb\t0\nRS485\tHCS-3400\t\tRS485\t\t\t" + DIR
				+ "/rs485\t7\nEthernet\tSDP-3618\t\tEthernet\t127.0.0.1\t" + sdp.port + "\t\t0\n");
	}

	@AfterAll
	static void stop() throws Exception {
		for (Sim s : new Sim[] { sdp, rs485, hcs })
			if (s != null)
				s.close();
		procs.forEach(Process::destroy);
		for (Process p : procs) // socat removes its link as it ends
			p.waitFor();
		try (Stream<Path> files = Files.walk(DIR)) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	/** A pseudo-terminal DIR/name bridged by socat to the address given (stopped after the class). */
	static void socat(String name, String to) throws Exception {
		procs.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + DIR + "/" + name, to).redirectErrorStream(true)
				.redirectOutput(new File("target/socat-" + name + ".log")).start());
		Sim.waitFor(() -> Files.exists(DIR.resolve(name)), 5000);
	}

	/** Chooses the entry in the Setting tab's connection list and waits until the supply is identified. */
	static void select(String name, String model) throws Exception {
		Sim.edt(() -> frm.cmbConnectName.setSelectedItem(name));
		Sim.waitFor(() -> frm.app.ConnectOK && model.equals(frm.conn.ps.getModel()), 20000);
	}

	@Test
	void usbRs485AndEthernetEachIdentifyTheSupplyAndShowItsReadout() throws Exception {
		for (String[] link : new String[][] { { "USB", "HCS-3400" }, { "RS485", "HCS-3400" }, { "Ethernet", "SDP-3618" } }) {
			select(link[0], link[1]);
			Sim.edt(frm.cpts.butSetVCO::doClick); // output on at the supply's 5 V 1 A, into its 10 ohm load
			Sim.waitFor(() -> frm.lcd.getData() != null && Math.abs(frm.lcd.getData().getVolt() - 5) < 1e-3
					&& Math.abs(frm.lcd.getData().getCurr() - 0.5) < 1e-3, 10000);
		}
	}

	@Test
	void firmwareUpdateHcs3OverSerialInFactoryModeAndSdp3ByTftp() throws Exception {
		PanUpdateFirmware up = frm.panUpdateFirmware;
		// .enc: hex segments, each 2 bytes of length N and N bytes; lines are joined, so one may span two
		Path enc = Files.writeString(DIR.resolve("fw.enc"), "0004DEADBEEF\r\n00081122334455\r\n66778800020A0B\r\n");
		select("USB", "HCS-3400");
		frm.app.rebootTimeMS = 2000; // the reboot wait of the command line, to keep the test short
		Sim.edt(() -> {
			up.butUpdateFirmware.doClick();
			up.chkIsFactoryMode.doClick();
			up.txtFilePath.setText(enc.toString()); // what the file chooser's Open does
		});
		Window dialog = SwingUtilities.getWindowAncestor(confirm(up));
		Sim.edt(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING))); // closed, not answered
		Sim.edt(() -> {}); // Start's press has returned
		assertEquals(0, up.process.getProcessIndex(), "closing the confirmation gives no consent");
		assertFalse(frm.conn.ps.isUpdateFirmwareMode());
		Sim.edt(confirm(up)::doClick);
		assertEquals(frm.lang.getString("Lang_Update_successed"), result(up));
		Sim.edt(() -> {
			up.butUpdateFirmware.doClick();
			up.txtFilePath.setText(DIR + "/missing.enc");
		});
		Sim.edt(confirm(up)::doClick);
		assertEquals(frm.lang.getString("Lang_Update_fail"), result(up), "a file that cannot be read sends nothing");

		byte[] upt = new byte[3000];
		new Random(7).nextBytes(upt);
		Path file = Files.write(DIR.resolve("fw.upt"), upt), served = Files.createDirectories(DIR.resolve("tftp"));
		Process tftpd = tftpd(served, "--create");
		select("Ethernet", "SDP-3618");
		new ProcessBuilder("kill", "-STOP", "" + tftpd.pid()).start().waitFor(); // the transfer outlasts the 3 s bar
		Sim.edt(() -> {
			up.butUpdateFirmware.doClick();
			up.txtFilePath.setText(file.toString());
			up.butStart.doClick();
		});
		Thread.sleep(8000);
		new ProcessBuilder("kill", "-CONT", "" + tftpd.pid()).start().waitFor();
		assertEquals(frm.lang.getString("Lang_Update_successed"), result(up));
		assertEquals(new Color(0, 140, 0), up.labReturn.getForeground(), "the result is read once the transfer has ended");
		assertArrayEquals(upt, Files.readAllBytes(served.resolve("fw.upt")));
		tftpd.destroy();
		tftpd.waitFor();
		tftpd(Files.createDirectories(DIR.resolve("tftp-ro"))); // without --create: refuses a new file
		Sim.edt(() -> {
			up.butUpdateFirmware.doClick();
			up.butStart.doClick();
		});
		assertEquals(frm.lang.getString("Lang_Update_fail"), result(up), "a refused transfer is a failed update");
	}

	/** tftpd-hpa on 127.0.0.1:69 serving the folder (stopped after the class). */
	static Process tftpd(Path dir, String... create) throws Exception {
		List<String> cmd = new ArrayList<>(List.of("/usr/sbin/in.tftpd", "--foreground", "--listen", "--address", "127.0.0.1:69",
				"--secure", "--user", "root", dir.toString()));
		cmd.addAll(5, List.of(create));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
				.redirectOutput(new File("target/tftpd-" + dir.getFileName() + ".log")).start();
		procs.add(p);
		Thread.sleep(500);
		assertTrue(p.isAlive(), "tftpd-hpa must run on 127.0.0.1:69 (root, port free)");
		return p;
	}

	/** Presses Start and returns the Yes button of the confirmation it opens. */
	static AbstractButton confirm(PanUpdateFirmware up) throws Exception {
		SwingUtilities.invokeLater(up.butStart::doClick);
		AbstractButton[] yes = { null };
		String yesText = UIManager.getString("OptionPane.yesButtonText");
		Sim.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w != frm)
					yes[0] = find(w, yesText);
			return yes[0] != null;
		}, 5000);
		return yes[0];
	}

	static AbstractButton find(Container c, String text) {
		for (Component k : c.getComponents()) {
			AbstractButton b = k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()) ? (AbstractButton) k
					: k instanceof Container ? find((Container) k, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	/** Waits for the result page's countdown, its end and the new link, presses Finish, returns the result shown. */
	static String result(PanUpdateFirmware up) throws Exception {
		String reboot = frm.lang.getString("Lang_The_machine_is_rebooting");
		Sim.waitFor(() -> up.labReturn.getText().contains(reboot), 20000);
		Sim.waitFor(() -> up.butFinish.isEnabled() && !frm.app.isRunNewPort(), 30000);
		String text = up.labReturn.getText();
		Sim.edt(up.butFinish::doClick);
		return text;
	}

	@Test
	void client327ListsTheSerialPortsAndFindsThePortWhoseSupplyAnswersGetd() throws Exception {
		Path info = Path.of(FrmPSCS.class.getResource("/info.properties").toURI());
		String text = Files.readString(info);
		try (Sim sim = new Sim("HCS-3400")) {
			socat("none", "pty,raw,echo=0"); // listed first, with no supply behind it
			socat("p327", "tcp:127.0.0.1:" + sim.port);
			Files.writeString(info, text.replaceAll("Client_Number=\\w*", "Client_Number=327"));
			ResourceBundle.clearCache(FrmPSCS.class.getClassLoader());
			frm.conn.ps.setSetting(new PairVC()); // the setting is static: a second frame starts from none
			try {
				sim.start(Sim.SHIPPED); // the shipped entry, saved as chosen
			} finally {
				Files.writeString(info, text);
			}
			FrmPSCS f = sim.frm;
			assertEquals(DIR + "/none", f.cmbCommPort.getItemAt(0));
			assertEquals(DIR + "/p327", f.cmbCommPort.getSelectedItem());
			assertEquals("HCS-3400", f.conn.ps.getModel());
			assertNull(f.cmbConnectName.getParent(), "the COM-port list stands in place of the connection list");
			Sim.waitFor(() -> f.lcd.getData() != null, 10000);
		}
	}

	/** The HCS-3 segment loop: a segment counts only when answered 0x11; a refused one is sent 4 times and ends it. */
	@Test
	void hcsSegmentLoopNeedsEverySegmentAccepted() throws Exception {
		List<String> got = Collections.synchronizedList(new ArrayList<>());
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ss.setSoTimeout(5000);
			socat("dev", "tcp:127.0.0.1:" + ss.getLocalPort());
			Socket dev = ss.accept();
			new Thread(() -> { // the device: refuses (0x13) a segment starting with 0xBA
				try (dev) {
					DataInputStream in = new DataInputStream(dev.getInputStream());
					while (true) {
						byte[] seg = new byte[in.readUnsignedShort()];
						in.readFully(seg);
						got.add(HexFormat.of().formatHex(seg));
						dev.getOutputStream().write(seg[0] == (byte) 0xBA ? 0x13 : 0x11);
					}
				} catch (IOException e) {
				}
			}).start();
			select("USB", "HCS-3400");
			frm.conn.ps.setFactoryMode(true); // as upLoadHCS does: the Runner rests
			Thread.sleep(1000);
			frm.conn.setCommPort(DIR + "/dev");
			frm.conn.ps.setUpdateFirmwareMode(true);
			Method loop = PanUpdateFirmware.class.getDeclaredMethod("updateHcsMcuStr", String.class);
			loop.setAccessible(true);
			assertEquals(true, loop.invoke(frm.panUpdateFirmware, "0002CAFE0003010203"));
			assertEquals(List.of("cafe", "010203"), got);
			got.clear();
			assertEquals(false, loop.invoke(frm.panUpdateFirmware, "0002BAD000020102"));
			assertEquals(List.of("bad0", "bad0", "bad0", "bad0"), got);
		} finally {
			frm.conn.ps.setUpdateFirmwareMode(false);
			frm.conn.setCommPort(DIR + "/usb");
			frm.conn.ps.setFactoryMode(false);
		}
	}
}
