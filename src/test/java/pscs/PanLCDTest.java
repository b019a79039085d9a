/*
 * Checks the LCD panel over a PowerSupply: the texts it shows for a reading and for no reading,
 * and that a click near the panel's corner leaves the supply's set-output flag unset while a click
 * at the centre of the output box sets it.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import pscs.powerSupply.PowerSupply;

class PanLCDTest {

	@Test
	void showsTheReadingAndNoneAfterNull() {
		PowerSupply ps = new PowerSupply();
		ps.setVoltFormatDisplay(100);
		ps.setCurrFormatDisplay(1000);
		PanLCD lcd = new PanLCD(ps);
		PairVCS vcs = new PairVCS();
		vcs.setVolt(12.5f);
		vcs.setCurr(1.2f);
		lcd.setData(vcs);
		// Display formats 100 and 1000 give 12.50 and 1.200, and the power is 12.5 × 1.2 = 15.00.
		assertEquals(Arrays.asList("12.50", "1.200", "15.00", "CC", "ON", ""), Arrays.asList(lcd.texts()));
		lcd.setData(null);
		assertFalse(String.join("", lcd.texts()).matches(".*[0-9].*"));
	}

	@Test
	void clickOnOutputBoxRaisesSetOutput() {
		PowerSupply ps = new PowerSupply();
		PanLCD lcd = new PanLCD(ps);
		lcd.setSize(240, 150);
		lcd.setData(new PairVCS());
		click(lcd, 10, 10);
		assertFalse(ps.isSetOutput());
		Rectangle box = lcd.outputBox();
		click(lcd, (int) box.getCenterX(), (int) box.getCenterY());
		assertTrue(ps.isSetOutput());
	}

	private static void click(PanLCD lcd, int x, int y) {
		lcd.dispatchEvent(new MouseEvent(lcd, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}
}
