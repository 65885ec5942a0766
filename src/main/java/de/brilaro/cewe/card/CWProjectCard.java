/*
 * Card projects load their model from the project XML file, provide order-text conversion, and
 * create new card projects. parseModel reads and unmarshals the file inside a data-source
 * transaction. createEmpty and createWithDesign build a model through CardEditor, install it as
 * the current model, then save it with the project name and article index. getArticleIds and
 * getDTArticles read the installed model, so they depend on one being set.
 */
package de.brilaro.cewe.card;

import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.ordertxt.OrderTxTConverter;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.OrderTxTProducer;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

public class CWProjectCard extends CWProjectPPM<ProjectDocumentCard>
{
	public static final String				ID			= "cwcard";

	private static final String				PROJECT_FILE= "project.ppm";


	public CWProjectCard()
	{
	}

	@Override
	public Optional<ProjectDocumentCard> parseModel( DataSourceTransaction tx)
	{
		try
		{
			// The stream is parsed inside the read callback, and parse exceptions are wrapped as a
			// DSErr instead of escaping the lambda.
			Result<Document, DSErr> result = DS.read( tx, Path.create( PROJECT_FILE), in -> {
				try
				{
					return Result.ok( XMLHelper.load( in));
				}
				catch( Exception e)
				{
					return Result.err( DSErr.auto( e));
				}

			});
			// Anything thrown here or during unmarshalling is caught below and becomes none, so a
			// missing file and a malformed one look the same to callers.
			result.assertOk();

			XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
			ProjectDocumentCard doc = unmarshaller.unmarshal( result.get().getDocumentElement(), ProjectDocumentCard.class);
			return Optional.some( doc);
		}
		catch( Throwable e)
		{
			return Optional.none();
		}

	}

	@Override
	protected List<Migration> getProjectMigrations()
	{
		return new ArrayList<Migration>();
	}


	@Override
	public XTCIConverter createXTCIConverter()
	{
		return new OrderTxTConverter();
	}

	@Override
	public XTCIProducer createXTCIProducer()
	{
		return new OrderTxTProducer();
	}

	@Override
	public XTCIPostprocessor createXTCIPostprocessor() {
		return null;
	}

	@Override
	public <E> Optional<E> getAbstraction( Class<E> targetType)
	{
		// A request for either the generic generator type or the card class gets a new
		// CardOrderTxtGenerator on each call; every other type gets none.
		if( targetType.equals( OrderTxTModelGenerator.class) || targetType.equals( CardOrderTxtGenerator.class))
		{
			return Optional.some( (E) new CardOrderTxtGenerator( getCWResources(), this));
		}
		return Optional.none();
	}

	@Override
	public List<Integer> getArticleIds()
	{
		// A card has one article, so the list holds at most one id and is empty when no model is
		// loaded.
		ArrayList<Integer> ids = new ArrayList<>();
		if (getModel().isPresent()) {
			ids.add( getModel().get().getArticleIdAsInt());
		}
		return ids;
	}


	@Override
	public String getProjectModelKind()
	{
		return ID;
	}
	@Override
	public Class<ProjectDocumentCard> getProjectModelType()
	{
		return ProjectDocumentCard.class;
	}

	protected DTArticles getDTArticles()
	{
		// get(0) needs a loaded model; with none the list is empty and this throws. Article id 42
		// becomes the string "42".
		String articleIds = "" + getArticleIds().get( 0);
		return new DTArticles( DTArticles.CWArticles.create( articleIds));
	}
	
	//createEmpty + createWithDesign ===========================================

	public ProjectDocumentCard createEmpty( CWResourcesFactory factory, int articleId, String projectName)
		throws CardEditor.EditorException
	{
		ProjectDocumentCard projectDocCard = new ProjectDocumentCard();

		CardEditor cardEditor = new CardEditor( factory, projectDocCard);

		cardEditor.initEmpty( articleId);
		// The model must be set before saving because the save callback calls getDTArticles, which
		// reads the article id from the model.
		setModel( projectDocCard);

		// writes the project name and the article index along with the model
		Result<None, DSErr> saved = save( CWProject.SafeKind.User, tx -> {
			// The name is written first; if that fails, its error is returned and the article
			// index is not written.
			Result<None, DSErr> namePut = Scrapers.writeProjectName( tx, projectName);
			if (namePut.hasErr()) {
				return namePut;
			}
			return CWProjectIndex.writeProjectArticles( tx, getDTArticles());
		});

		if( saved.hasErr())
		{
			// On a failed save the model is cleared, so the project is not left holding a model
			// that was never stored.
			setModel( null);
			throw new CardEditor.EditorException( saved.getErr().asException());
		}

		return projectDocCard;
	}



	public ProjectDocumentCard createWithDesign( CWResourcesFactory factory, int article, String projectName, DesignDefinition designDefinition)
			throws CardEditor.EditorException
	{
		ProjectDocumentCard projectDocCard = new ProjectDocumentCard();
		// The design's element id is stored as the design at index 0 before the editor initialises
		// the card.
		projectDocCard.setDesign( 0, Integer.toString( designDefinition.getDesignElementId()));

		CardEditor cardEditor = new CardEditor( factory, projectDocCard);

		cardEditor.initWithDesign( article, designDefinition, getData());
		setModel( projectDocCard);

		// writes the project name and the article index along with the model
		Result<None, DSErr> saved = save( CWProject.SafeKind.User, tx -> {
			Result<None, DSErr> namePut = Scrapers.writeProjectName( tx, projectName);
			if (namePut.hasErr()) {
				return namePut;
			}
			return CWProjectIndex.writeProjectArticles( tx, getDTArticles());
		});

		if( saved.hasErr())
		{
			setModel( null);
			throw new CardEditor.EditorException( saved.getErr().asException());
		}

		return projectDocCard;
	}

}
