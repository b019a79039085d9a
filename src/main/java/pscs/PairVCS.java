package pscs;

/**
 * One reading: voltage, current and the CV/CC state (null when the supply did not say CV).
 */
public class PairVCS extends PairVC {
	private CCCV cccv;

	public CCCV getCccv() {
		return cccv;
	}

	public void setCccv(CCCV cccv) {
		this.cccv = cccv;
	}
}
