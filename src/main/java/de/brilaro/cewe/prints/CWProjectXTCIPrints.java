package de.brilaro.cewe.prints;

import java.util.List;

import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.DTPhotoPaperType;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;

/**
 * A prints project ordered online (through XTCI); it keeps the photo paper type of its prints.
 */
public class CWProjectXTCIPrints extends CWProjectAbstractPrints {

	public static final String ID = "PHOTO_DESK_XTCI";

	@Override
	public String getProjectModelKind() {
		return ID;
	}

	@Override
	public XTCIProducer createXTCIProducer() {
		return new PrintsProducer();
	}

	/**
	 * Also stores the config's paper type, when it has one.
	 */
	@Override
	public void initEmpty(String formatName, List<Id> resourceIds, PrintConfig config) throws Exception {
		super.initEmpty(formatName, resourceIds, config);
		if (config.getPaperType() != null) {
			Result<None, DSErr> res = save(SafeKind.Auto, tx -> CWProjectIndex.writeProjectPhotoPaperType(tx, config.getPaperType()));
			if (res.hasErr()) {
				throw new Exception(res.getErr().asException());
			}
		}
	}

	/**
	 * The stored paper type, or null when none was stored.
	 */
	public DTPhotoPaperType.PhotoPaperType getPhotoPaperType() {
		Result<DTPhotoPaperType.PhotoPaperType, DSErr> res = getData().execute(DataSource.IsolationLevel.Best, CWProjectIndex::readPhotoPaperType);
		return res.isOk() ? res.get() : null;
	}
}
