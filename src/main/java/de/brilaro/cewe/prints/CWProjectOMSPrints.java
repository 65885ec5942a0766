package de.brilaro.cewe.prints;

import de.brilaro.cewe.OMSPrintData;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.text.UtilText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import std.None;
import std.Procedure;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;

/**
 * A prints project ordered at a store's photo station (DFM): its images go to the store by cable
 * or internet transfer, and the order is paid there.
 */
public class CWProjectOMSPrints extends CWProjectAbstractPrints {

	public static final String ID = "PHOTO_DESK_OMS";

	@Override
	public String getProjectModelKind() {
		return ID;
	}

	@Override
	public XTCIProducer createXTCIProducer() {
		return new PrintsProducer();
	}

	/**
	 * Exports the prints as a local order for the store's photo station: each print's photo as
	 * "1.jpg", "2.jpg" … and "order.txt" with the access code, key account, client and version, and
	 * one IMAGE line a print (file;article id;quantity). progress gets the percentage done.
	 */
	public void exportAsDfmLocalOrder(File dir, OMSPrintData data, Procedure<Integer> progress) throws IOException, InterruptedException {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		StringBuilder order = new StringBuilder()
				.append("ACCESSCODE=").append(data.getAccessCode()).append('\n')
				.append("KEYACCOUNT=").append(data.getKeyAccount()).append('\n')
				.append("CLIENTID=").append(data.getClientId()).append('\n')
				.append("CLIENTVERSION=").append(data.getClientVersion()).append('\n');
		List<Print> prints = getPrints();
		for (int i = 0; i < prints.size(); i++) {
			Interrupt.check();
			Print print = prints.get(i);
			String name = (i + 1) + ".jpg";
			File target = new File(dir, name);
			Result<None, DSErr> copied = DS.read(getDSPool(), print.resource().get(), in -> {
				try (OutputStream out = new FileOutputStream(target)) {
					byte[] buffer = new byte[64 * 1024];
					for (int n; (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
					}
				}
				return Result.none();
			});
			if (copied.hasErr()) {
				throw new IOException(copied.getErr().toString());
			}
			order.append("IMAGE=").append(name).append(';').append(print.articleId().get()).append(';')
					.append(print.quantity().get()).append('\n');
			progress.apply((i + 1) * 100 / prints.size());
		}
		UtilText.writeUTF(new File(dir, "order.txt"), order.toString());
	}
}
