package de.brilaro.cewe.resources;

import com.j256.ormlite.jdbc.JdbcConnectionSource;

import de.brilaro.core.collections.TypedMap;

import java.sql.SQLException;

/**
 * The type parameter is the source that databaseUpdate reads from.
 */
public interface Provider<UpdateDataSource>
{
	/**
	 * the tables are (re)created
	 *
	 * @throws java.sql.SQLException in case of SQL errors
	 */
	void databaseInit() throws SQLException;

	/**
	 * all tables are removed
	 *
	 * @throws java.sql.SQLException in case of SQL errors
	 */
	void databaseDrop() throws SQLException;


	/**
	 * Updates the database from the given source.
	 */
	void databaseUpdate(UpdateDataSource updateDataSource) throws Exception;

	/**
	 * Injects the system context.
	 *
	 * @param context
	 * @param connectionSource
	 */
	void onCreate(TypedMap context, JdbcConnectionSource connectionSource) throws SQLException;

	/**
	 * cleanup required stuff
	 */
	void onDestroy() throws SQLException;

}
