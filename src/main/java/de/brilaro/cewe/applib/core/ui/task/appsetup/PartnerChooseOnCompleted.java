/*
 * Bridges a generic Function to the owner's handler: apply casts its argument to Keyaccount,
 * forwards it to the owner, and always returns null.
 */
package de.brilaro.cewe.applib.core.ui.task.appsetup;

import de.brilaro.cewe.xtci.model.Keyaccount;
import de.brilaro.core.lang.Function;

public final class PartnerChooseOnCompleted implements Function {
	public final UIS_PartnerChoose$1 owner;

	public PartnerChooseOnCompleted(UIS_PartnerChoose$1 owner) {
		this.owner = owner;
	}

	@Override
	public final Object apply(Object account) {
		this.owner._lambda$onCompleted$4$UIS_PartnerChoose$1((Keyaccount) account);
		return null;
	}
}
