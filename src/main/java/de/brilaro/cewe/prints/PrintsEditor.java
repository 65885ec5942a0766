package de.brilaro.cewe.prints;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.brilaro.cewe.prints.model.LastUsedSettings;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.property.Properties;
import de.brilaro.property.serializer.json.Json;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * Edits the model of a prints project (its prints and last used settings) and stores it as JSON
 * in the project ("prints.json").
 */
public class PrintsEditor {

	static final Path MODEL_PATH = Path.create("prints.json");

	private final CWResources    mResources;
	private final PrintCollection mModel;

	private PrintsEditor(CWResources resources, PrintCollection model) {
		mResources = resources;
		mModel = model;
	}

	public static PrintsEditor wrap(CWResources resources, PrintCollection model) {
		return new PrintsEditor(resources, model);
	}

	/**
	 * A new model with one print of each resource, in the given order.
	 */
	public static PrintsEditor createNew(CWResources resources, List<Id> resourceIds, String articleId, PrintAspectRatio aspectRatio) {
		PrintsEditor editor = new PrintsEditor(resources, Properties.create(PrintCollection.class));
		LastUsedSettings settings = editor.lastUsedSettings();
		for (Id id : resourceIds) {
			editor.addPrint(id, articleId, settings.defaultQuantity().get(), aspectRatio);
		}
		return editor;
	}

	public static Result<PrintsEditor, DSErr> load(CWResources resources, DataSourceTransaction tx) {
		return Json.getInstance().read(PrintCollection.class, tx, MODEL_PATH).map(model -> new PrintsEditor(resources, model));
	}

	public static Result<None, DSErr> save(PrintCollection model, DataSourceTransaction tx) {
		return Json.getInstance().write(tx, MODEL_PATH, model);
	}

	public PrintCollection getModel() {
		return mModel;
	}

	public CWResources getCWResources() {
		return mResources;
	}

	/**
	 * The prints by article id, in the order in which each article first occurs.
	 */
	public Map<String, List<Print>> groupByArticleId() {
		Map<String, List<Print>> groups = new LinkedHashMap<>();
		for (Print print : mModel.prints()) {
			groups.computeIfAbsent(print.articleId().get(), k -> new ArrayList<>()).add(print);
		}
		return groups;
	}

	/**
	 * The prints by resource id, in the order in which each resource first occurs.
	 */
	public Map<Id, List<Print>> groupById() {
		Map<Id, List<Print>> groups = new LinkedHashMap<>();
		for (Print print : mModel.prints()) {
			groups.computeIfAbsent(print.resource().get(), k -> new ArrayList<>()).add(print);
		}
		return groups;
	}

	/**
	 * Appends a print of the resource; the article and aspect ratio become the last used settings.
	 */
	public Print addPrint(Id resource, String articleId, int quantity, PrintAspectRatio aspectRatio) {
		Print print = Properties.create(Print.class);
		print.resource().set(resource);
		print.articleId().set(articleId);
		print.quantity().set(quantity);
		mModel.prints().add(print);
		LastUsedSettings settings = lastUsedSettings();
		settings.defaultArticleId().set(articleId);
		// Without an aspect ratio the print and the settings keep their default (CLASSIC).
		if (aspectRatio != null) {
			print.aspectRatio().set(aspectRatio);
			settings.defaultAspectRatio().set(aspectRatio);
		}
		return print;
	}

	/**
	 * Removes every print of the resource.
	 */
	public void removePrints(Id resource) {
		List<Print> kept = new ArrayList<>();
		for (Print print : mModel.prints()) {
			if (!resource.equals(print.resource().get())) {
				kept.add(print);
			}
		}
		mModel.prints().set(kept);
	}

	/**
	 * Inserts a copy of the print (same resource, article, quantity, aspect ratio and crop) at the
	 * position and returns it.
	 */
	public Print duplicateToPosition(Print print, int position) {
		Print copy = Properties.createCopy(print);
		List<Print> prints = new ArrayList<>(mModel.prints().get());
		prints.add(position, copy);
		mModel.prints().set(prints);
		return copy;
	}

	private LastUsedSettings lastUsedSettings() {
		if (!mModel.lastUsedSettings().isPresent()) {
			mModel.lastUsedSettings().set(Properties.create(LastUsedSettings.class));
		}
		return mModel.lastUsedSettings().get();
	}
}
