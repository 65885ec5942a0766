/*
 * Base project type whose model is a PrintCollection, loaded and saved through PrintsEditor; on
 * every save, the article ids found by grouping its prints are written to the project index.
 * PrintConfig carries an article id, an optional default aspect ratio and an optional paper type,
 * and converts them to a pipe-delimited string and back. Export and data-source gathering both
 * walk each print's resource id: the first rewrites the ids into the target project, and the
 * second only collects data-source ids.
 */
package de.brilaro.cewe.prints;

import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.prints.migration.MigrateV1ToV2;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.cewe.prints.model.ProjectResourceAccessAdapter;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.cewe.project.DTPhotoPaperType;
import de.brilaro.cewe.wdyppm.v1.ProjectResourceAccess;
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Project;
import de.brilaro.projectmanager.Scrapers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Function;
import std.None;
import std.Optional;
import std.Panic;
import std.Result;
import std.concurrent.Progress;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Id;

public abstract class CWProjectAbstractPrints extends CWProject<PrintCollection> {

  /**
   * Created per instance from getClass(), so subclasses log under their own class name.
   */
  protected Logger mLogger = LoggerFactory.getLogger(getClass());

  /**
   * The type of print
   */
  public static class PrintConfig {

    /**
     * Every constructor sets articleId; the two shorter constructors leave paperType, or both
     * optional fields, null.
     */
    String articleId;
    DTPhotoPaperType.PhotoPaperType paperType;
    PrintAspectRatio defaultAspectRatio;

    public PrintConfig(String articleId, PrintAspectRatio defaultAspectRatio, DTPhotoPaperType.PhotoPaperType paperType) {
      this.articleId = articleId;
      this.paperType = paperType;
      this.defaultAspectRatio = defaultAspectRatio;
    }

    public PrintConfig(String articleId, PrintAspectRatio defaultAspectRatio) {
      this(articleId, defaultAspectRatio, null);
    }

    public PrintConfig(String articleId) {
      this(articleId, null);
    }

    public void setArticleId(String articleId) {
      this.articleId = articleId;
    }

    public void setPaperType(DTPhotoPaperType.PhotoPaperType paperType) {
      this.paperType = paperType;
    }

    public void setDefaultAspectRatio(PrintAspectRatio defaultAspectRatio) {
      this.defaultAspectRatio = defaultAspectRatio;
    }

    public String getArticleId() {
      return articleId;
    }

    public DTPhotoPaperType.PhotoPaperType getPaperType() {
      return paperType;
    }

    public PrintAspectRatio getDefaultAspectRatio() {
      return defaultAspectRatio;
    }

    /**
     * Creates a pipe delimited string
     *
     * @return pipe delimited string containing all fields
     */
    public String asString() {
      // Null optional fields leave empty segments, so both separators are always written: an id
      // "123" with no ratio and no paper type gives "123||".
      StringBuilder builder = new StringBuilder();
      builder.append(articleId);
      builder.append("|");
      if (defaultAspectRatio != null)
        builder.append(defaultAspectRatio.name());
      builder.append("|");
      if (paperType != null)
        builder.append(paperType.getId());
      return builder.toString();
    }


    /**
     * Factory method to create a PrintConfig object from a pipe delimited string.
     *
     * @param string the string representation
     * @return PrintConfig object
     */
    public static PrintConfig fromString(String string) {
      // Parsing "123||" yields the single part "123", so both optional fields come back null and
      // the round trip with asString holds.
      String[] split = string.split("\\|");

      String articleId = split[0];
      PrintAspectRatio aspectRatio = null;
      // trailing empty fields are dropped by split
      if (split.length >= 2 && !split[1].isEmpty()) {
        aspectRatio = PrintAspectRatio.valueOf(split[1]);
      }
      DTPhotoPaperType.PhotoPaperType paperType = null;
      if (split.length >= 3 && !split[2].isEmpty()) {
        paperType = DTPhotoPaperType.PhotoPaperType.fromId(split[2]);
      }

      return new PrintConfig(articleId, aspectRatio, paperType);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Deprecated
  final public List<Integer> getArticleIds() {
    // Non-numeric ids are logged and skipped instead of failing; for example, ids "123" and "A5"
    // give the list [123].
    List<Integer> res = new ArrayList<>();
    for (String articleId : groupArticleIds()) {
      try {
        int s = Integer.parseInt(articleId);
        res.add(s);
      } catch (NumberFormatException e) {
        LoggerFactory.getLogger(this.getClass())
                .warn("OMS/DFM does not support integer article ids like '{}'", articleId);
      }
    }
    return res;

  }

  public List<String> groupArticleIds() {
    if (getModel().isPresent()) {
      // Copies the key set into a new list, so callers may change the result. With no model an
      // empty list is returned, which makes save write an empty article set.
      return new ArrayList<>(PrintsEditor.wrap(getCWResources(), getModel().get()).groupByArticleId().keySet());
    }
    return new ArrayList<>();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  final public Class<PrintCollection> getProjectModelType() {
    return PrintCollection.class;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected List<Migration> getProjectMigrations() {
    List<Migration> migrations = new ArrayList<>();
    migrations.add(Migration.create(new MigrateV1ToV2(getCWResources()), 2017, 2, 22, 15, 35, "v1 (xml) -> v2 (json)"));
    return migrations;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Optional<PrintCollection> parseModel(DataSourceTransaction tx) {
    // Loading errors are logged by logErr and turned into an empty Optional, so callers cannot
    // tell a missing model from an unreadable one.
    Result<PrintCollection, DSErr> res = PrintsEditor.load(getCWResources(), tx).ifOk((PrintsEditor pe) -> Result.ok(pe.getModel()));
    if (res.logErr().isOk()) {
      return Optional.some(res.get());
    }
    return Optional.none();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Result<None, DSErr> saveModel(Optional<PrintCollection> maybeModel, DataSourceTransaction tx) {
    if (maybeModel.isPresent()) {
      // An absent model saves nothing and reports success.
      return PrintsEditor.save(maybeModel.get(), tx).logErr();
    } else {
      return Result.none();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Result<None, DSErr> save(SafeKind kind, AdditionalSafeAction<None> action) {
    // The article list is written inside the transaction callback that super.save provides, before
    // the extra action. ifOk runs the action only when that write succeeded, and a null action is
    // allowed.
    Result<None, DSErr> res = super.save(kind, (DataSourceTransaction tx) -> {
      //write article(s)
      return CWProjectIndex.writeProjectArticles(tx, getDTArticles())
              .ifOk(none -> {
                //run additional action
                if (action != null) {
                  return action.apply(tx);
                } else {
                  return Result.none();
                }
              });
    });
    return res;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XTCIConverter createXTCIConverter() {
    return new PrintsConverter();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XTCIPostprocessor createXTCIPostprocessor() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <E> Optional<E> getAbstraction(Class<E> abstraction) {
    // Each call builds a new wrapper around the current model; any other requested type gives
    // none.
    if (abstraction == PrintsEditor.class) {
      return Optional.some((E) getEditor());
    } else if (abstraction.equals(ProjectResourceAccess.class)) {
      return Optional.some((E) new ProjectResourceAccessAdapter(getModel().get()));
    }
    return Optional.none();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Result<None, DSErr> exportProjectDocument(Project targetProject, Progress<Float> progress, Collection<String> targetDataSources) {
    Project srcProject = getProject();
    Optional<PrintCollection> maybeModel = getModel();
    // With no model there is nothing to export, and the call succeeds.
    if (!maybeModel.isPresent()) {
      return Result.none();
    }
    PrintCollection model = maybeModel.get();

    // The code pool combines this project's data with the source project's, the resource pool
    // combines it with the target project's, and the target pool comes from getCWResources.
    DataSourcePool srcCodeVFS = DataSourcePool.create(getData(), srcProject.getData());
    DataSourcePool srcResVFS = DataSourcePool.create(getData(), targetProject.getData());
    DataSourcePool tarVFS = getCWResources().getVFSPool();

    Function<String, Id> srcIdMapper = CWProject.createDefaultIdMapper();

    // Each present resource id is replaced in place by the id that transferVDO returns, so after a
    // successful run the model refers to the transferred resources. All transfers share one
    // transaction on the target's data.
    return targetProject.getData().execute(DataSource.IsolationLevel.Best, tx -> {
      for (Print print : model.prints()) {
        if (print.resource().isPresent()) {
          print.resource().set(transferVDO(print.resource().get(), srcCodeVFS, srcResVFS, tarVFS, tx, targetDataSources, srcIdMapper));
        }
      }
      return Result.none();
    });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean gatherDataSourceIds(Collection<String> resultSet, Function<Id, Id> srcIdMapper) {
    if (!getModel().isPresent()) {
      return false;
    }
    for (Print print : getModel().get().prints()) {
      if (print.resource().isPresent()) {
        Id id = print.resource().get();
        // Without a mapper the stored id is used as it is. A mapper may return null, and such
        // prints are skipped.
        if (srcIdMapper != null) {
          id = srcIdMapper.apply(id);
        }
        // The contains check keeps each data-source id once even when many prints share it. The
        // method returns true whenever a model exists, even if nothing was added.
        if (id != null && !resultSet.contains(id.getDataSourceId())) {
          resultSet.add(id.getDataSourceId());
        }
      }
    }
    return true;
  }


  public PrintsEditor getEditor() {
    if (getModel().isPresent()) {
      return PrintsEditor.wrap(getCWResources(), getModel().get());
    }
    // Panic is thrown instead of returning an empty value, so callers must have a model before
    // calling.
    throw new Panic("no model available");
  }

  private DTArticles getDTArticles() {
    List<String> artIds = groupArticleIds();
    DTArticles.CWArticles cwArticles = DTArticles.CWArticles.create(artIds.toArray(new String[artIds.size()]));
    DTArticles dtArticles = new DTArticles(cwArticles);
    return dtArticles;
  }

  public List<Print> getPrints() {
    // Calls get() on the model without a check, so this needs a loaded or initialised model.
    return getModel().get().prints().get();
  }


  public void initEmpty(String formatName, List<Id> resourceIds, PrintConfig config) throws Exception {
    try {
      // The model is set before saving so that getDTArticles, called during save, already sees the
      // new prints' article ids. The save callback also writes the project name before the article
      // list.
      setModel(PrintsEditor.createNew(getCWResources(), resourceIds, config.articleId, config.defaultAspectRatio).getModel());
      Result<None, DSErr> res = save(SafeKind.Auto, tx -> Scrapers.writeProjectName(tx, formatName).ifOk(none -> CWProjectIndex
              .writeProjectArticles(tx, getDTArticles())));
      // A failed save becomes an exception here, and the catch below wraps it again, like every
      // other failure in this method.
      if (res.hasErr()) {
        throw res.getErr().asException();
      }
    } catch (Throwable t) {
      throw new Exception(t);
    }

  }
}
