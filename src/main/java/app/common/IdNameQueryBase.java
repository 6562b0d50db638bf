package app.common;

import com.selsatec.epc.common.dto.IdName;

/**
 * Base of the id+name lookups (data dictionaries): a subclass queries id/name pairs from a table;
 * the single shared instance is kept here.
 */
public abstract class IdNameQueryBase {
	/**
	 * The shared instance is null until it is assigned; it is protected so that subclasses can set
	 * it.
	 */
	protected static IdNameQueryBase instance;

	/** The (id, name) rows of sourceTable's outputFields matching condition, then endClause (e.g. order by). */
	protected abstract IdName[] queryIdNames(String sourceTable, String outputFields, String condition, String endClause);
}
