package pscs;

/**
 * Constant voltage or constant current.
 */
public enum CCCV {
	CV, CC
}
