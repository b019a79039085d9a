package pscs.publics;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComboBox;

import pscs.bean.BeanConnectInfo;

/**
 * Combo box of the connection names; each name stands for its BeanConnectInfo.
 */
public class CmbConnect extends JComboBox<String> {
	private static final long serialVersionUID = 1L;

	/**
	 * True while the list is being filled: FrmPSCS then ignores the selection events. It stays
	 * true until FrmPSCS has loaded the list and selects the saved name.
	 */
	public boolean autoLoad = true;

	private HashMap<String, BeanConnectInfo> mapConnectInfo = new HashMap<String, BeanConnectInfo>();

	public CmbConnect() {
	}

	/**
	 * Replaces the list and keeps the selected name when it is still there. Entries without a
	 * name are not listed, and of two entries with the same name the first one counts.
	 */
	public void setConnectInfos(ArrayList<BeanConnectInfo> list) {
		Object selected = getSelectedItem();
		autoLoad = true;
		removeAllItems();
		mapConnectInfo.clear();
		for (BeanConnectInfo info : list) {
			if (!info.getName().isEmpty() && !mapConnectInfo.containsKey(info.getName())) {
				mapConnectInfo.put(info.getName(), info);
				addItem(info.getName());
			}
		}
		if (selected != null)
			setSelectedItem(selected);
		autoLoad = false;
	}

	public BeanConnectInfo getCurrBeanConnectInfo() {
		return mapConnectInfo.get(getSelectedItem());
	}
}
