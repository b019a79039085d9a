/*
 * Starts FrmPSCS on the files in Sim.FILES, index 0 the connection list and index 1 the settings
 * properties. It checks that a list saved from the editor loads back with models and families
 * resolved, and that the chosen name is reused at the next start. Each test copies both files,
 * writes the shipped list with Simulator chosen, and puts the copies back afterwards.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pscs.bean.BeanConnectInfo;
import pscs.enums.EnmSerial;

/** Builds FrmPSCS: needs a DISPLAY (Xvfb). */
class ConnectListTest {

	static final Path LIST = Sim.FILES[0];
	byte[][] saved = new byte[Sim.FILES.length][];

	@BeforeEach
	void keep() throws Exception {
		// Kept byte for byte so restore can put the files back exactly, even after a failing test.
		for (int i = 0; i < saved.length; i++)
			saved[i] = Files.readAllBytes(Sim.FILES[i]);
		// the shipped entry, and it chosen, whatever a test class before this one left
		Files.writeString(LIST, Sim.SHIPPED);
		Files.writeString(Sim.FILES[1], "CONNECTNAME=Simulator\n");
	}

	@AfterEach
	void restore() throws Exception {
		for (int i = 0; i < saved.length; i++)
			Files.write(Sim.FILES[i], saved[i]);
	}

	/** Starts the program without its Runner and waits until the saved connection is chosen. */
	static FrmPSCS start() throws Exception {
		FrmPSCS frm = new FrmPSCS(false);
		// Polls up to 50 times at 100 ms, about 5 s, for a chosen connection, then allows one more
		// second.
		for (int i = 0; i < 50 && frm.app.currConnectInfo == null; i++)
			Thread.sleep(100);
		Thread.sleep(1000);
		return frm;
	}

	static void click(Container c, String text) {
		// Searches nested containers and clicks every button with exactly this text, so two
		// buttons sharing a label are both clicked.
		for (Component x : c.getComponents())
			if (x instanceof JButton && text.equals(((JButton) x).getText()))
				((JButton) x).doClick();
			else if (x instanceof Container)
				click((Container) x, text);
	}

	@Test
	void aListSavedFromTheTableLoadsBackTheSameEntries() throws Exception {
		FrmPSCS frm = start();
		// A client's model names: "36V 5A" is its HCS-3102.
		frm.app.clientModelMap.setClientNumber("001");
		DefaultTableModel dtm = (DefaultTableModel) frm.panConnectTableEdit.table.getModel();
		dtm.addRow(new Object[] { "Bench", "36V 5A", "desk", "RS485", "", "", "/dev/ttyUSB0", "3" });
		dtm.addRow(new Object[] { "Lab", "SSP-8160", null, "Ethernet", "127.0.0.1", "5025", null, "0" });
		click(frm.panConnectTableEdit, frm.lang.getString("Lang_Save"));

		dtm.setRowCount(0);
		frm.panConnectTableEdit.refreshCmbConnectNameAndTable();
		// Three rows: the shipped entry plus the two saved.
		assertEquals(3, dtm.getRowCount());
		// The reload keeps the name that was chosen before it.
		assertEquals("Simulator", frm.cmbConnectName.getSelectedItem());
		frm.cmbConnectName.autoLoad = true; // look at the entries without connecting
		frm.cmbConnectName.setSelectedItem("Bench");
		BeanConnectInfo b = frm.cmbConnectName.getCurrBeanConnectInfo();
		// Bench's empty port reads back as 0, and its client name reads back as the model
		// HCS-3102.
		assertEquals("Name:Bench\tModel:HCS-3102\tConnectType:RS485\tIP:\tPort:0\tCOMM:/dev/ttyUSB0\tRS485:3\tSerial:HCS3", b.toString());
		assertEquals(EnmSerial.HCS3, b.getSerial());
		frm.cmbConnectName.setSelectedItem("Lab");
		b = frm.cmbConnectName.getCurrBeanConnectInfo();
		assertEquals("Name:Lab\tModel:SSP-8160\tConnectType:Ethernet\tIP:127.0.0.1\tPort:5025\tCOMM:\tRS485:0\tSerial:SSP8XXX", b.toString());
		assertEquals(EnmSerial.SSP8XXX, b.getSerial());
	}

	@Test
	void theChosenNameSurvivesARestart() throws Exception {
		Files.writeString(LIST, Sim.SHIPPED
				+ "Other\tSDP-3618\t\tEthernet\t127.0.0.1\t5556\t\t0\n");
		FrmPSCS frm = start();
		assertEquals("Simulator", frm.app.currConnectInfo.getName());
		frm.cmbConnectName.setSelectedItem("Other");
		frm.dispose();
		rw.pscs0.clear(); // the new start knows only what the file holds

		FrmPSCS again = start();
		assertEquals("Other", again.cmbConnectName.getSelectedItem());
		// The port shows the entry came from the rewritten list.
		assertEquals(5556, again.app.currConnectInfo.getRemotePort());
		again.dispose();
	}
}
