package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.debug;

import com.brilaro.wiz.connector.datasource.WIZDataSource;

import java.io.ByteArrayInputStream;
import java.util.Random;

import std.datasource.DS;
import std.datasource.abstractions.dao.Path;

/**
 * Developer tool: leaves garbage in the resources' wiz the way the design download does when it
 * stores files and deletes them again, so that the compacting of the resources has work.
 */
public class WizTrashSimulator {
	private static final int FILES     = 200;
	private static final int FILE_SIZE = 64 * 1024;

	private final WIZDataSource mDataSource;

	public WizTrashSimulator(WIZDataSource dataSource) {
		mDataSource = dataSource;
	}

	/** Writes {@value #FILES} files of random bytes and deletes each again. */
	public void simulateDLCManager() {
		Random random = new Random();
		byte[] data = new byte[FILE_SIZE];
		for (int i = 0; i < FILES; i++) {
			random.nextBytes(data);
			Path path = Path.create("trash", "file" + i);
			DS.write(mDataSource, path, new ByteArrayInputStream(data)).assertOk();
			DS.delete(mDataSource, path).assertOk();
		}
	}
}
