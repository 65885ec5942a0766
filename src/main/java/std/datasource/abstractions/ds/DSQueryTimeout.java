package std.datasource.abstractions.ds;

/**
 * Has no methods; this type only marks the timeout extension.
 */
public interface DSQueryTimeout {
	/**
	 * A Query timeout is an extension for the {@link DSQuery}. It allows specifiing a timeout for a transaction. This Feature is meant to be used in small, time critical operations, where a database needs to return results fast. If a query is marked with a timeout setting and a timeout occurs, the implementation must cleanly cancel the transactions. <br/>
	 * For Instance: if for the data, that is requested with the query does not exist, an implementation could decide, that the timeout settings predict the the required time to identify this. In this case the Implementation may cancel the query before the min. time has ellapsed.
	 */
}
