/*
 * Declares what each supply family's command set must offer. Readings and settings come back as
 * PairVC, PairVCS or plain numbers. Commands that change the supply return the supply's reply
 * string. CmdSetEmpty answers all of them without sending anything.
 */
package pscs.connect;

import pscs.PairVC;
import pscs.PairVCS;

/**
 * The commands of one supply family. Each String method returns the supply's reply.
 */
public interface CmdIntf {
    public String getAll();

    public PairVC getMax();

    public String getModel();

    public boolean getOutputIsOn();

    public float[][] getPresetMemory();

    public PairVC getSetting();

    public PairVC getSetting(int abcSelectIndex);

    public PairVCS getVoltageAndCurrentAndStatus();

    public float getCurrentUpperLimit();

    public float getVoltageUpperLimit();

    public String setCurrent(float curr);

    public String setCurrentUpperLimit(float curr);

    public String setMemoryIndex(int idx);

    public String setKeyBoard(boolean lock);

    public String setOutput(boolean outputOn);

    public String setPresetMemory(float[][] mem);

    public String setVoltage(float v);

    /**
     * Sets voltage and current in one call, and the output as well when doOutput asks for it.
     */
    public String setVoltageCurrentOutput(float voltage, float curr, boolean doOutput);

    public String setVoltageUpperLimit(float voltage);

    public int getABCSelected();

    public String setProgram();

    public String getProgram();
}
