/*
 * Defines a query value that a store evaluates through withEntries, and that can be turned into
 * JSON and parsed back so it can be exchanged between nodes. A Query bundles a projection, a
 * filter, a sorting, a grouping, and an optional limit and page size. The fluent builders produce
 * those parts; the filter builder chains where, comparison and connector steps into one shared
 * directive list. Field types travel as field names looked up through the DTOFactory serializers,
 * so both sides need matching serializers for a query to parse. Query.toJson turns exceptions into
 * DSErr results, while the parse methods answer none when they fail.
 */
package std.datasource.abstractions.ds;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import std.Function;
import std.HashCalculator;
import std.Hashable;
import std.Optional;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOFactory;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.Field;
import std.datasource.cts.Capabilities;

/**
 * Queries may be created and used with the Store abstraction. However, they can also be exchanged between
 * nodes to allow a more efficient and selective synchronization or remote database access.
 */
public interface DSQuery {
	Result<Capabilities, DSErr> getCapabilities();

	<T> Result<T, DSErr> withEntries(Query filter,
			Function<Result<T, DSErr>, Iterator<DTO>> f);

	/**
	 * Immutable bundle of the query parts; setPageSize returns a new Query rather than changing
	 * this one, and hash and toString derive from the same SQL-like text.
	 */
	class Query implements Hashable {
		/**
		 * VERSION 1 is indicating, that the whole query is used to parametrized the data retrieval.
		 */
		public static int API_VERSION_1 = 1;
		// version V1 - no versions are exchanged explicitly, so that nodes can't break or fall back to compatible depending on the version

		private final Projection mProjection;
		private final Filter mFilter;
		private final Sorting mSorting;
		private final Grouping mGrouping;
		/**
		 * None means no limit was given; parse produces its value from the "limit" key.
		 */
		private final Optional<Long> mLimit;
		private final Optional<Long> mPageSize;

		/**
		 * Package-private, so callers outside go through create, which fills in no grouping, no
		 * limit and no page size in the three-argument form.
		 */
		Query(Projection projection, Filter filter, Sorting sorting, Grouping grouping, Optional<Long> limit, Optional<Long> pageSize) {
			mProjection = projection;
			mFilter = filter;
			mSorting = sorting;
			mGrouping = grouping;
			mLimit = limit;
			mPageSize = pageSize;
		}

		public static Query create(Projection projection, Filter filter, Sorting sorting) {
			return create(projection, filter, sorting, GroupingBuilder.none(), Optional.none(), Optional.none());
		}

		public static Query create(Projection projection, Filter filter, Sorting sorting, Grouping grouping, Optional<Long> limit, Optional<Long> pageSize) {
			return new Query(projection, filter, sorting, grouping, limit, pageSize);
		}

		public Projection getProjection() {
			return mProjection;
		}

		public Filter getFilter() {
			return mFilter;
		}

		public Sorting getSorting() {
			return mSorting;
		}

		public Grouping getGrouping() {
			return mGrouping;
		}

		/**
		 * Size of the result set
		 */
		public Optional<Long> getLimit() {
			return mLimit;
		}

		public Optional<Long> getPageSize() {
			return mPageSize;
		}

		public int getVersion() {
			return API_VERSION_1;
		}

		/**
		 * Builds a copy that shares every other part with this query, so only the page size
		 * differs, for example to page through the same filter and sorting.
		 */
		public Query setPageSize(Optional<Long> pageSize) {
			return Query.create(mProjection, mFilter, mSorting, mGrouping, mLimit, pageSize);
		}

		@Override
		public String toString() {
			// Every part contributes through its own toString, so two queries with equal parts
			// produce the same text and therefore the same hash.
			return "SELECT ("+getProjection()+
					") WHERE ("+getFilter()+
					") ORDER BY ("+getSorting()+
					") GROUP BY ("+getGrouping()+
					") LIMIT ("+getLimit()+
					") PAGESIZE (" + getPageSize() +
					") VERSION (" + getVersion()+
					")";
		}

		@Override
		public void hash(HashCalculator hashCalculator) {
			// The hash is computed over the toString text, so any change to a part's toString
			// format also changes query hashes.
			hashCalculator.update(toString());
		}

		/**
		 * Optional limit and page size are written only when present; a reader then falls back to
		 * its default for the missing keys.
		 */
		public Result<JSONObject, DSErr> toJson(){
			try {

				JSONObject res = new JSONObject();
				res.put("projection",mProjection.toJson());
				// Filter and grouping return Results that are unwrapped here; any exception raised
				// while building the object is caught below and turned into a DSErr.
				res.put("filter",mFilter.toJson().get());
				res.put("sorting",mSorting.toJson());
				res.put("grouping",mGrouping.toJson().get());
				if(mLimit.isPresent()) {
					res.put("limit", mLimit.get());
				}
				if(mPageSize.isPresent()) {
					res.put("pagesize", mPageSize.get());
				}

				return Result.ok(res);
			}catch (Exception e){
				return Result.err(DSErr.auto(e));
			}
		}

		public static Optional<Query> parse(JSONObject src){
			try {
				// A missing key yields the -1 default, and any negative number, for example -5,
				// takes the same branch, so both become null before wrapping.
				final long rawLimit = src.optLong("limit",-1);
				Long limit;
				if(rawLimit < 0){
					limit = null;
				}else{
					limit = rawLimit;
				}

				final long rawPageSize = src.optLong("pagesize",-1);
				Long pageSize;
				if(rawPageSize < 0){
					pageSize = null;
				}else{
					pageSize = rawPageSize;
				}

				// Absent values are wrapped as none.
				Query q = new Query(Projection.parse(src.getJSONObject("projection")).get(),
						Filter.parse(src.getJSONObject("filter")).get(),
						Sorting.parse(src.getJSONObject("sorting")).get(),
						Grouping.parse(src.getJSONObject("grouping")).get(),
						Optional.some(limit),
						Optional.some(pageSize));

				return Optional.some(q);
			}catch (Exception e){
				// Any exception from a missing key or a part that fails to parse is printed and
				// collapses the whole query to none.
				e.printStackTrace();
				return Optional.none();
			}
		}
	}

	/**
	 * Static factories for projections; all() hands out one shared instance with an empty field
	 * list.
	 */
	class ProjectionBuilder {
		private final static Projection ALL = new Projection(Collections.emptyList());

		@SafeVarargs
		public static Projection select(Class<? extends Field>... types) {
			List<Class<? extends Field>> tmp = new ArrayList<>(types.length);
			for (Class<? extends Field> type : types) {
				tmp.add(type);
			}
			// The varargs are copied into a new list first, so later changes to the caller's array
			// do not affect the projection.
			return new Projection(std.Collections.unmodifiableList(tmp));
		}

		public static Projection all() {
			return ALL;
		}
	}

	/**
	 * Lists the field types to return; the list is empty for the shared all() projection.
	 */
	class Projection {
		private List<Class<? extends Field>> mProjections;

		private Projection(List<Class<? extends Field>> projections) {
			mProjections = projections;
		}

		public List<Class<? extends Field>> getProjections() {
			return mProjections;
		}

		@Override
		public String toString() {
			return "Projection{" +
					"mProjections=" + mProjections +
					'}';
		}

		/**
		 * Maps each field type to the field name of its registered serializer; if any type has no
		 * serializer, the method returns null instead of an object.
		 */
		JSONObject toJson() {
			DTOFactory factory = DTOFactory.getFactory();
			JSONObject res = new JSONObject();
			JSONArray arr = new JSONArray();
			
			for(Class<? extends Field> clazz : mProjections) {
				// The raw Class cast is needed because getSerializer is typed differently from the
				// wildcard field class.
				Optional<DTOFactory.DTOJSONSerializer> opSerializer = factory.getSerializer((Class) clazz);
				if (!opSerializer.isPresent()) {
					return null;
				}else{
					arr.put(opSerializer.get().getFieldName());
				}
			}


			res.put("projections",arr);

			return res;
		}

		/**
		 * Reverses toJson: each name is resolved back to its serializer's type, and a missing
		 * array or any unknown name makes the whole projection none.
		 */
		static Optional<Projection> parse(JSONObject src){
			DTOFactory factory = DTOFactory.getFactory();
			JSONArray arr = src.optJSONArray("projections");
			if(arr == null){
				return Optional.none();
			}
			List<Class<? extends Field>> res = new ArrayList<>(arr.length());
			for(int i = 0; i < arr.length(); i++){
				String o = arr.optString(i);
				if(o == null){
					return Optional.none();
				}

				final Optional<DTOFactory.DTOJSONSerializer> opSer = (Optional) factory.getSerializer(o);
				if(!opSer.isPresent()){
					return Optional.none();
				}

				res.add(opSer.get().getType());
			}

			return Optional.some(new Projection(res));
		}
	}

	enum SortingDirection {
		Ascending, Descending
	}

	/**
	 * One sort key: a field type and a direction, written to JSON as the field's serializer name
	 * plus the enum constant name.
	 */
	class SortingDirective {
		private final SortingDirection mDirection;
		private final Class<? extends Field> mType;

		private SortingDirective(Class<? extends Field> type, SortingDirection direction) {
			mDirection = direction;
			mType = type;
		}

		public static SortingDirective create(Class<? extends Field> field, SortingDirection direction) {
			return new SortingDirective(field, direction);
		}

		public Class<? extends Field> getType() {
			return mType;
		}

		public SortingDirection getDirection() {
			return mDirection;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			// Uses exact class equality, so a subclass instance never equals a SortingDirective.
			if (o == null || SortingDirective.class != o.getClass()) return false;

			SortingDirective that = (SortingDirective) o;

			if (!mType.equals(that.mType)) return false;
			return mDirection == that.mDirection;
		}

		@Override
		public int hashCode() {
			int result = mType.hashCode();
			// Combines the type hash and direction hash in the usual 31-multiplier way, consistent
			// with equals, which compares the same two members.
			result = 31 * result + mDirection.hashCode();
			return result;
		}

		public JSONObject toJson(){
			JSONObject res = new JSONObject();
			res.put("direction",mDirection.name());
			// Assumes a serializer exists for the type; any failure here is not caught and
			// propagates to the caller.
			res.put("field",DTOFactory.getFactory().getSerializer(mType).get().getFieldName());
			return res;
		}
		public static Optional<SortingDirective> parse(JSONObject src){

			try {
				// The direction must match an enum constant name exactly, for example "Ascending";
				// any mismatch or unknown field name is caught and yields none.
				return Optional.some(new SortingDirective(
						DTOFactory.getFactory().getSerializer(src.getString("field")).get().getType(),
						SortingDirection.valueOf(src.getString("direction"))));
			}catch (Exception e){
				return Optional.none();
			}
		}
	}

	/**
	 * Collects sort directives in call order, so the first sortBy call becomes the primary sort
	 * key.
	 */
	class SortingBuilder {
		private static final Sorting NONE = new Sorting(Collections.<SortingDirective>emptyList());
		private List<SortingDirective> mDirectives = new ArrayList<>();

		public static SortingBuilder declare() {
			return new SortingBuilder();
		}

		public SortingBuilder sortBy(Class<? extends Field> type, SortingDirection direction) {
			mDirectives.add(new SortingDirective(type, direction));
			return this;
		}

		/**
		 * Because the list is shared, later sortBy calls on this builder also appear in every
		 * Sorting it already returned.
		 */
		public Sorting finish() {
			// the directives are wrapped, not copied
			return new Sorting(Collections.unmodifiableList(mDirectives));
		}

		public static Sorting none() {
			return NONE;
		}
	}

	class Sorting {
		private final List<SortingDirective> mSortingDirectives;

		public Sorting(List<SortingDirective> sortingDirectives) {
			mSortingDirectives = sortingDirectives;
		}

		public List<SortingDirective> getSortings() {
			return mSortingDirectives;
		}

		@Override
		public String toString() {
			return "Sorting{" +
					"mSortingDirectives=" + mSortingDirectives +
					'}';
		}

		JSONObject toJson(){
			JSONObject res = new JSONObject();
			JSONArray arr = new JSONArray();
			for(SortingDirective directive : mSortingDirectives) {
				arr.put(directive.toJson());
			}
			res.put("directives",arr);
			return res;
		}

		/**
		 * Directives keep their JSON order; one unparseable directive makes the whole sorting none
		 * through the catch below.
		 */
		static Optional<Sorting> parse(JSONObject src){
			try {
				JSONArray arr = src.getJSONArray("directives");
				ArrayList<SortingDirective> res = new ArrayList<>(arr.length());
				for(int i = 0; i < arr.length(); i++){
					final SortingDirective sortingDirective = SortingDirective.parse(arr.optJSONObject(i)).get();
					res.add(sortingDirective);
				}

				return Optional.some(new Sorting(res));
			}catch (Exception e){
				e.printStackTrace();
				return Optional.none();
			}

		}
	}

	/**
	 * FilterComparator is comparing a field against a value in various ways
	 */
	enum FilterComparator {
		Is, IsNot, IsLargerThan, IsSmallerThan
	}

	/**
	 * FilterConnector is how the {@link FilterComparator} is related to the next {@link FilterComparator} if any.
	 */
	enum FilterConnector {
		And, Or, AndNot, Finish
	}

	/**
	 * One comparison of a field type against a value, plus the connector that links it to the next
	 * directive in the list.
	 */
	class FilterDirective<T> {
		private final FilterComparator mComparator;
		private final Class<? extends Field<?>> mType;
		private final T mValue;
		private final FilterConnector mConnector;

		private FilterDirective(FilterComparator comparator, Class<? extends Field<?>> type, T value, FilterConnector connector) {
			mComparator = comparator;
			mType = type;
			mValue = value;
			mConnector = connector;
		}

		public FilterConnector getConnector() {
			return mConnector;
		}

		public FilterComparator getComparator() {
			return mComparator;
		}

		public Class<? extends Field<?>> getType() {
			return mType;
		}

		public T getValue() {
			return mValue;
		}

		@Override
		public String toString() {
			return "FilterDirective{" +
					"mComparator=" + mComparator +
					", mType=" + mType +
					", mValue=" + mValue +
					", mConnector=" + mConnector +
					'}';
		}

		/**
		 * Returns a new directive with the same comparator, type and connector, leaving this one
		 * unchanged; replaceAll relies on this.
		 */
		private FilterDirective<T> setValue(T value) {
			return new FilterDirective<>(mComparator, mType, value, mConnector);
		}

		Result<JSONObject, DSErr> toJson(){
			try {

				JSONObject res = new JSONObject();
				JSONObject fieldObject = new JSONObject();
				// The value is wrapped into a Field by the serializer's factory, so the serializer
				// writes it in the same form it uses for DTO fields.
				DTOFactory.DTOJSONSerializer s = DTOFactory.getFactory().getSerializer(mType).get();
				Field field = (Field) s.getFactory().apply(mValue);
				s.write(field, fieldObject);
				res.put("field", fieldObject);
				res.put("comparator", mComparator.name());
				res.put("connector", mConnector.name());
				return Result.ok(res);
			}catch (Exception e) {
				return Result.err(DSErr.auto(e));
			}
		}

		/**
		 * The field type is not stored by name; it is recovered by trying serializers until one
		 * can read the field object, so the serializer order decides ambiguous objects.
		 */
		static Optional<FilterDirective> parse(JSONObject src){
			try {
				Field field = null;
				JSONObject fieldObject = src.getJSONObject("field");
				Class<? extends Field<?>> clazz = null;
				// the first serializer able to read the field object determines its type
				for(DTOFactory.DTOJSONSerializer s : DTOFactory.getFactory().getSerializers()) {
					Field f = s.read(fieldObject);
					if(f != null){
						field = f;
						clazz = s.getType();
						break;
					}
				}
				// No serializer recognised the field object, so the directive cannot be rebuilt.
				if(field == null){
					return Optional.none();
				}
				FilterDirective<Object> res = new FilterDirective<>(FilterComparator.valueOf(src.getString("comparator")),
						clazz,
						field.getValue(),
						FilterConnector.valueOf(src.getString("connector")));
				return Optional.some(res);
			}catch (Exception e){
				e.printStackTrace();
				return Optional.none();
			}
		}
	}

	/**
	 * Fluent filter builder: declare gives a WhereClause, where picks the field, is, isLargerThan
	 * or isSmallerThan sets the comparison, and and or finish appends the directive to this
	 * builder's list.
	 */
	class FilterBuilder {
		private static final Filter NONE = new Filter(Collections.<FilterDirective<?>>emptyList());
		private List<FilterDirective<?>> mDirectives = new ArrayList<>();

		private FilterBuilder() {
		}

		/**
		 * Each call starts a fresh builder, so separate filters never share directives.
		 */
		public static WhereClause declare() {
			FilterBuilder b = new FilterBuilder();
			return new WhereClause(b);
		}

		public static class WhereClause {
			private Class<? extends Field<?>> mField;
			private final FilterBuilder mParent;

			private WhereClause(FilterBuilder builder) {
				mParent = builder;
			}

			// fluent-interface to help the compiler selecting matching is/isLargerThan etc
			public <T> IsClause<T> where(Class<? extends Field<T>> type) {
				mField = type;
				return new IsClause<T>(this);
			}
		}

		/**
		 * Holds the comparator and value until a connector call on the BoolConnector turns them
		 * into a directive.
		 */
		public static class IsClause<T> {
			private final WhereClause mParent;
			private FilterComparator mComparator;
			private T mValue;


			private IsClause(WhereClause clause) {
				mParent = clause;
			}

			public BoolConnector is(T value) {
				mValue = value;
				mComparator = FilterComparator.Is;
				return new BoolConnector(this);
			}

			public BoolConnector isLargerThan(T value) {
				mValue = value;
				mComparator = FilterComparator.IsLargerThan;
				return new BoolConnector(this);
			}

			public BoolConnector isSmallerThan(T value) {
				mValue = value;
				mComparator = FilterComparator.IsSmallerThan;
				return new BoolConnector(this);
			}
		}

		/**
		 * For example, declare().where(typeA).is(1).and().where(typeB).isLargerThan(5).finish()
		 * yields two directives: Is typeA 1 with And, then IsLargerThan typeB 5 with Finish.
		 */
		public static class BoolConnector {
			private FilterConnector mConnector;
			private final IsClause<?> mParent;

			private BoolConnector(IsClause<?> clause) {
				mParent = clause;
			}

			public WhereClause and() {
				mConnector = FilterConnector.And;
				// mParent.mParent.mParent walks from IsClause to WhereClause to the owning
				// FilterBuilder, whose list receives the directive.
				mParent.mParent.mParent.mDirectives.add(new FilterDirective(mParent.mComparator, mParent.mParent.mField, mParent.mValue, mConnector));
				// The new WhereClause shares the same FilterBuilder, so the next condition is
				// appended to the same list.
				return new WhereClause(mParent.mParent.mParent);
			}

			public Filter finish() {
				mConnector = FilterConnector.Finish;
				// The last directive always carries Finish, which marks the end of the chain.
				mParent.mParent.mParent.mDirectives.add(new FilterDirective(mParent.mComparator, mParent.mParent.mField, mParent.mValue, mConnector));
				return new Filter(Collections.unmodifiableList(new ArrayList<>(mParent.mParent.mParent.mDirectives))); // create a snapshot and prevent the builder from manipulation after finish
			}
		}

		public static Filter none() {
			return NONE;
		}
	}

	/**
	 * Ordered directives that are combined through each directive's connector; the builders and
	 * parse are the only producers.
	 */
	class Filter {
		private final List<FilterDirective<?>> mDirectives;

		private Filter(List<FilterDirective<?>> directives) {
			mDirectives = directives;
		}

		public List<FilterDirective<?>> getDirectives() {
			return mDirectives;
		}

		@Override
		public String toString() {
			return "Filter{" +
					"mDirectives=" + mDirectives +
					'}';
		}

		/**
		 * Replaces any type of the given src field with the returned value of map. This is useful to attach group ids to users in
		 * filter clauses. No check if the param comparator is applicable to the replacement. E.g. converting a "isLargerThen 0"
		 * to a "isLargerThen MISSING_ENTITY" might just work or not, but this map is unable to detect it.
		 */
		public <T, F extends Field<T>> Filter replaceAll(Class<F> type, Function<T, T> map) {
			// Directives that do not match the type are shared as-is between the old and new
			// filter; matching ones are replaced by new instances.
			List<FilterDirective<?>> directives = new ArrayList<>(mDirectives.size()); // returned filter must be a new one
			for (FilterDirective<?> directive : mDirectives) {
				// Compares classes by identity, so only directives declared with exactly this
				// field class are mapped, not subclasses.
				if (directive.getType() == type) {
					FilterDirective<T> replacement = (FilterDirective<T>) directive;
					directives.add(replacement.setValue(map.apply(replacement.getValue())));
				} else {
					directives.add(directive);
				}
			}

			return new Filter(directives);
		}

		Result<JSONObject, DSErr> toJson(){
			JSONObject res = new JSONObject();
			JSONArray arr = new JSONArray();
			for(FilterDirective<?> directive : mDirectives){
				Result<JSONObject, DSErr> o = directive.toJson();
				// Stops at the first directive that cannot be serialized and passes its error on,
				// discarding the partial array.
				if(o.hasErr()){
					return Result.err(o.getErr());
				}
				arr.put(o.get());
			}
			res.put("directives", arr);
			return Result.ok(res);
		}

		/**
		 * Unlike the other parse methods there is no try here, so an exception from reading the
		 * directives array reaches the caller; a directive that fails to parse yields none.
		 */
		public static Optional<Filter> parse(JSONObject src){
			JSONArray jsonArray = src.getJSONArray("directives");
			List<FilterDirective<?>> res = new ArrayList<>(jsonArray.length());
			for (int i = 0;i < jsonArray.length();i++) {
				Optional<FilterDirective> f = FilterDirective.parse(jsonArray.getJSONObject(i));
				if(!f.isPresent()){
					return Optional.none();
				}
				res.add(f.get());
			}

			return Optional.some(new Filter(res));

		}
	}

	/**
	 * Static factories for groupings; none() hands out one shared instance with an empty list.
	 */
	class GroupingBuilder {
		private static final Grouping NONE = new Grouping(Collections.<Class<? extends Field>>emptyList());

		public static Grouping none() {
			return NONE;
		}

		@SafeVarargs
		public static Grouping groupBy(Class<? extends Field<?>>... types) {
			// The varargs are copied into a new list, so later changes to the caller's array do
			// not affect the grouping.
			List<Class<? extends Field>> cpy = new ArrayList<>(types.length);
			for (Class<? extends Field<?>> type : types) {
				cpy.add(type);
			}
			return new Grouping(Collections.<Class<? extends Field>>unmodifiableList(cpy));
		}


	}

	/**
	 * Field types to group by, serialized as serializer field names like projection and sorting.
	 */
	class Grouping {
		private final List<Class<? extends Field>> mGroupings;

		private Grouping(List<Class<? extends Field>> groupings) {
			mGroupings = groupings;
		}

		public List<Class<? extends Field>> getGroupingFields() {
			return mGroupings;
		}

		@Override
		public String toString() {
			return "Grouping{" +
					"mGroupings=" + mGroupings +
					'}';
		}

		Result<JSONObject, DSErr> toJson(){
			try {
				DTOFactory fac = DTOFactory.getFactory();
				JSONObject res = new JSONObject();
				JSONArray arr = new JSONArray();
				for (Class<? extends Field> clazz : mGroupings) {
					// A type without a serializer fails here, and the exception is returned as a
					// DSErr below.
					arr.put(fac.getSerializer(clazz).get().getFieldName());
				}
				res.put("groupings",arr);
				return Result.ok(res);
			}catch (Exception e){
				return Result.err(DSErr.auto(e));
			}
		}

		/**
		 * Any unknown name or missing "groupings" array is caught, printed, and yields none.
		 */
		public static Optional<Grouping> parse(JSONObject src) {
			try {
				DTOFactory fac = DTOFactory.getFactory();
				JSONArray arr = src.getJSONArray("groupings");
				List<Class<? extends Field>> res = new ArrayList<>(arr.length());
				for (int i = 0; i < arr.length(); i++) {
					DTOFactory.DTOJSONSerializer ser = fac.getSerializer(arr.getString(i)).get();
					res.add(ser.getType());
				}
				return Optional.some(new Grouping(res));
			} catch (Exception e) {
				e.printStackTrace();
				return Optional.none();
			}
		}
	}
}
