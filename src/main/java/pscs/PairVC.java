/*
 * Mutable holder of one voltage and one current as floats; the no-argument constructor leaves both
 * at 0.
 */
package pscs;

/**
 * A voltage and current pair.
 */
public class PairVC {
	private float volt;
	private float curr;

	public PairVC() {
	}

	public PairVC(float volt, float curr) {
		this.volt = volt;
		this.curr = curr;
	}

	public float getVolt() {
		return volt;
	}

	public void setVolt(float volt) {
		this.volt = volt;
	}

	public float getCurr() {
		return curr;
	}

	public void setCurr(float curr) {
		this.curr = curr;
	}
}
