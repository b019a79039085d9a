/*
 * Carries the supply's new factory-mode flag, with the object that raised it as source, to
 * ModeEventListener handlers.
 */
package pscs;

import java.util.EventObject;

/**
 * Raised when the supply's factory mode changes.
 */
public class ModeEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private boolean factoryMode;

	public ModeEvent(Object source, boolean factoryMode) {
		super(source);
		this.factoryMode = factoryMode;
	}

	public boolean isFactoryMode() {
		return factoryMode;
	}
}
