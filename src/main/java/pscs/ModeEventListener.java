/*
 * Receives each ModeEvent through handleEvent when factory mode changes.
 */
package pscs;

import java.util.EventListener;

public interface ModeEventListener extends EventListener {
	public void handleEvent(ModeEvent e);
}
