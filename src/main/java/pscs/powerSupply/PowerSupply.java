/*
 * Holds a power supply's limits and display state and reports factory-mode changes to registered
 * listeners. min, max and uwl keep voltage and current pairs. setModel sets the minimum voltage
 * from the model prefix, and setSetting clamps a new setting to uwl. The format fields hold 10,
 * 100 or other values, which getDecimalFormat turns into one, two or three decimal places.
 */
package pscs.powerSupply;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;

import pscs.ModeEvent;
import pscs.ModeEventListener;
import pscs.PairVC;
import pscs.enums.EnmSerial;

public class PowerSupply {
	private EnmSerial serial;
	private String Model;
	private PairVC min = new PairVC(); // Minimum voltage (V)
	private PairVC max = new PairVC(); // Max voltage (V)
	private PairVC uwl = new PairVC(); // Upper limit of voltage and current
	private float maxPower = 10000f;
	/**
	 * Static, so every PowerSupply instance shares one setting and setSetting on any instance
	 * changes what all of them return.
	 */
	private static PairVC setting = new PairVC();
	private int VoltFormatDisplay = 10;
	private int CurrFormatDisplay = 100;
	private int VoltFormatSetting = 10;
	private int CurrFormatSetting = 10;
	private int ABCSelected = 0;
	private int Channel = 0;
	private boolean output = true;
	private boolean isSetOutput = false;
	public Color gridLineColor = new Color(216, 221, 231);
	private int machines = 1;
	private boolean isCalibration = false;
	private boolean factoryMode = false;
	private boolean isUpdateFirmwareMode = false;

	/**
	 * Listeners are called in registration order. A listener added twice is called twice, and
	 * remove drops only its first occurrence.
	 */
	private Vector<ModeEventListener> list = new Vector<ModeEventListener>();

	public void addMyEventListener(ModeEventListener me) {
		list.add(me);
	}

	public void deleteMyEventListener(ModeEventListener me) {
		list.remove(me);
	}

	public boolean isFactoryMode() {
		return factoryMode;
	}

	public void setFactoryMode(boolean bl) {
		// XOR example: false then true gives true and notifies, while true then true gives false
		// and stays silent.
		boolean change = bl ^ factoryMode; // true only when the mode actually changes
		factoryMode = bl;
		if (change) {
			notifyMyEvent(new ModeEvent(this, factoryMode));
		}
	}

	public void notifyMyEvent(ModeEvent me) {
		Iterator<ModeEventListener> it = list.iterator();
		// The Vector iterator is fail-fast, so a listener that adds or removes listeners during
		// this loop triggers ConcurrentModificationException.
		while (it.hasNext()) {
			it.next().handleEvent(me);
		}
	}

	public boolean isUpdateFirmwareMode() {
		return isUpdateFirmwareMode;
	}

	public void setUpdateFirmwareMode(boolean isUpdateFirmwareMode) {
		this.isUpdateFirmwareMode = isUpdateFirmwareMode;
	}

	public int getABCSelected() {
		return ABCSelected;
	}

	public void setABCSelected(int abcSelected) {
		ABCSelected = abcSelected;
	}

	public DecimalFormat getDecimalFormat(int digitFormat) {
		// 10 gives one decimal place and 100 gives two. Any other value, 1000 or 0 alike, gives
		// three.
		if (digitFormat == 10)
			return new DecimalFormat("0.0");
		else if (digitFormat == 100)
			return new DecimalFormat("0.00");
		else
			return new DecimalFormat("0.000");
		
	}
	
	public EnmSerial getSerial() {
		return serial;
	}

	public void setSerial(EnmSerial serial) {
		this.serial = serial;
	}

	public String getModel() {
		return Model;
	}

	public void setModel(String model) {
		// Model is stored before the prefix checks, so a null model is kept and then throws at
		// startsWith. Models with no matching prefix get a minimum of 0, and the minimum current
		// is left unchanged.
		Model = model;
		float minVolt = 0f;
		if (model.startsWith("HCS-3")) {
			minVolt = 1;
		} else if (model.startsWith("SDP-3")) {
			minVolt = 0.8f;
		} else if (model.startsWith("KPS-6")) {
			minVolt = 0.8f;
		}
		min.setVolt(minVolt);
	}

	public PairVC getMax() {
		return max;
	}

	public void setMax(PairVC max) {
		getDecimalFormat(getVoltFormatSetting());
		this.max = max;
	}
	
	public PairVC getSetting() {
		return setting;
	}

	public void setSetting(PairVC set) {
		// The field is replaced before the null check, so passing null clears the shared setting.
		setting = set;
		if(set==null)return;
		// Only the upper bound is enforced, and the passed object itself is changed. With uwl
		// voltage 30, a setting of 32.5 becomes 30.
		if (setting.getVolt() > uwl.getVolt()) {
			setting.setVolt(uwl.getVolt());
		}
		if (setting.getCurr() > uwl.getCurr()) {
			setting.setCurr(uwl.getCurr());
		}

	}

	public PairVC getUwl() {
		return uwl;
	}

	public void setUwl(PairVC uwl) {
		this.uwl = uwl;
	}

	public float getMaxPower() {
		return maxPower;
	}

	public void setMaxPower(float maxPower) {
		this.maxPower = maxPower;
	}

	public boolean getOutput() {
		return output;
	}

	public void setOutput(boolean output) {
		this.output = output;
	}

	public int getCurrFormatDisplay() {
		return CurrFormatDisplay;
	}

	public void setCurrFormatDisplay(int currFormatDisplay) {
		CurrFormatDisplay = currFormatDisplay;
	}

	public int getVoltFormatDisplay() {
		return VoltFormatDisplay;
	}

	public void setVoltFormatDisplay(int voltFormatDisplay) {
		VoltFormatDisplay = voltFormatDisplay;
	}

	public int getVoltFormatSetting() {
		return VoltFormatSetting;
	}

	public void setVoltFormatSetting(int voltFormatSetting) {
		VoltFormatSetting = voltFormatSetting;
	}

	public int getCurrFormatSetting() {
		return CurrFormatSetting;
	}

	public void setCurrFormatSetting(int currFormatSetting) {
		CurrFormatSetting = currFormatSetting;
	}

	public int getChannel() {
		return Channel;
	}

	public void setChannel(int channel) {
		Channel = channel;
	}

	public PairVC getMin() {
		return min;
	}

	public void setMin(PairVC min) {
		this.min = min;
	}

	public String getStrFormat(float f) {
		// Always uses the voltage setting format, even for current values. With VoltFormatSetting
		// 10, the value 12.345 prints as 12.3.
		DecimalFormat df = getDecimalFormat(getVoltFormatSetting());
		return df.format(f);
	}

	public int getMachines() {
		return machines;
	}

	public void setMachines(int machines) {
		this.machines = machines;
	}

	public boolean isCalibration() {
		return isCalibration;
	}

	public void setCalibration(boolean isCalibration) {
		this.isCalibration = isCalibration;
	}

	public boolean isSetOutput() {
		return isSetOutput;
	}

	public void setSetOutput(boolean isSetOutput) {
		this.isSetOutput = isSetOutput;
	}
}
