package com.lm.catalogue.globalupdate.comparator;

import com.lm.catalogue.globalupdate.model.GCommand;

import java.util.Comparator;

/**
 * Orders global-update commands for execution by GCommand.getCommandOrder(): the commands of
 * order 0 come first and keep the order the user gave them (they rank equal); the commands of
 * order 1 follow, the FIXED ones before the VARIABLE ones.
 */
public class GcommandComparator implements Comparator<Object> {

	public int compare(Object o1, Object o2) {
		GCommand c1 = (GCommand) o1;
		GCommand c2 = (GCommand) o2;
		if (c1.getCommandOrder() != c2.getCommandOrder()) {
			return c1.getCommandOrder() - c2.getCommandOrder();
		}
		if (c1.getCommandOrder() == 1) {
			return c1.getAction() - c2.getAction();
		}
		return 0;
	}
}
