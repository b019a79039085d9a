/*
 * Implements every CmdIntf method with a fixed neutral answer: empty strings for commands and text
 * queries, zero for numbers and indexes, and false for the output state. Readings come back as
 * fresh zero-valued PairVC or PairVCS objects. No method touches a link or keeps state, so calls
 * can come in any order and be repeated.
 */
package pscs.connect;

import pscs.PairVC;
import pscs.PairVCS;

/**
 * The command set in force while no supply is connected: it sends nothing and answers with
 * empty or neutral values, so that callers never meet a null string.
 */
public class CmdSetEmpty implements CmdIntf {

    @Override
    public String getAll() {
        return "";
    }

    @Override
    public PairVC getMax() {
        // A new object on each call, so a caller that changes it still gets 0 V and 0 A next time.
        return new PairVC();
    }

    @Override
    public String getModel() {
        return "";
    }

    @Override
    public boolean getOutputIsOn() {
        return false;
    }

    @Override
    public float[][] getPresetMemory() {
        // The preset memory is the one answer given as null rather than as an empty value.
        return null;
    }

    @Override
    public PairVC getSetting() {
        return new PairVC();
    }

    @Override
    public PairVC getSetting(int abcSelectIndex) {
        return new PairVC();
    }

    @Override
    public PairVCS getVoltageAndCurrentAndStatus() {
        // Voltage and current are 0 and the CV/CC state is null, which PanLCD draws as CC.
        return new PairVCS();
    }

    @Override
    public float getCurrentUpperLimit() {
        return 0;
    }

    @Override
    public float getVoltageUpperLimit() {
        return 0;
    }

    @Override
    public String setCurrent(float curr) {
        return "";
    }

    @Override
    public String setCurrentUpperLimit(float curr) {
        return "";
    }

    @Override
    public String setMemoryIndex(int idx) {
        return "";
    }

    @Override
    public String setKeyBoard(boolean lock) {
        return "";
    }

    @Override
    public String setOutput(boolean outputOn) {
        return "";
    }

    @Override
    public String setPresetMemory(float[][] mem) {
        return "";
    }

    @Override
    public String setVoltage(float v) {
        return "";
    }

    @Override
    public String setVoltageCurrentOutput(float voltage, float curr, boolean doOutput) {
        return "";
    }

    @Override
    public String setVoltageUpperLimit(float voltage) {
        return "";
    }

    @Override
    public int getABCSelected() {
        return 0;
    }

    @Override
    public String setProgram() {
        return "";
    }

    @Override
    public String getProgram() {
        return "";
    }
}
