package pscs;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import pscs.bean.BeanConnectInfo;
import pscs.enums.EnmSerial;
import pscs.powerSupply.PowerSupply;

class CoreRulesTest {

	@Test
	void modelPrefixGivesFamilyInOrder() {
		BeanConnectInfo b = new BeanConnectInfo();
		b.setModel("ssp-8080");
		assertEquals(EnmSerial.SSP8080, b.getSerial());
		b.setModel("SSP-9081");
		assertEquals(EnmSerial.SSP9XXX, b.getSerial());
		b.setModel("SSP-8160");
		assertEquals(EnmSerial.SSP8XXX, b.getSerial());
		b.setModel("XYZ-1");
		assertEquals(EnmSerial.SSP8XXX, b.getSerial(), "an unknown model keeps the family");
		assertEquals("XYZ-1", b.getModel());
	}

	@Test
	void numbersAreReadFromReplies() {
		assertEquals(12.5f, func.getFloat("12,50V"));
		assertEquals(500f, func.getFloat("500mA"));
		assertEquals(3, func.getInt("2.5"));
		assertEquals(0f, func.getFloat("ERR"));
	}

	@Test
	void settingIsClampedToUpperLimit() {
		PowerSupply ps = new PowerSupply();
		ps.setUwl(new PairVC(10f, 2f));
		PairVC set = new PairVC(12f, 1.5f);
		ps.setSetting(set);
		assertEquals(10f, set.getVolt());
		assertEquals(1.5f, ps.getSetting().getCurr());
	}

	@Test
	void factoryModeNotifiesOnlyOnChange() {
		PowerSupply ps = new PowerSupply();
		int[] calls = { 0 };
		ps.addMyEventListener(e -> {
			calls[0]++;
			assertTrue(e.isFactoryModel());
		});
		ps.setFactoryMode(true);
		ps.setFactoryMode(true);
		assertEquals(1, calls[0]);
	}
}
