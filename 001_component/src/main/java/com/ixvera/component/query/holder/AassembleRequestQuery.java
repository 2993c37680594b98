/*
 * Builds a DataQuery for one table from search parameters and a set of directory item definitions.
 * Each public builder first calls assembleCondition, which adds a criterion for each queryable
 * item, appends server-supplied custom SQL, runs any plugin beans named in the parameters, and
 * then sets ordering and paging. The builders differ only in which select fields they add
 * afterwards. The request variant parses the HTTP request into a map and removes the custom SQL
 * key before delegating. isTempData switches between temp-table and form-table columns and changes
 * how date criteria are written.
 */
package com.ixvera.component.query.holder;

import com.ixvera.commons.utils.AssistUtils;
import com.ixvera.commons.utils.UserInfo;
import com.ixvera.component.ZygxDictionary;
import com.ixvera.component.query.plugIn.QueryPlugIn;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.holder.ParseDirItemElement;
import com.ixvera.dirInfo.holder.ParseDirItemFieldType;
import com.ixvera.dirInfo.holder.rules.ReservedFields;
import com.ixvera.framework.spring.BeanRepository;
import com.ixvera.framework.utils.StringUtils;
import com.ixvera.query.query.DataQuery;
import com.ixvera.query.query.ui.DataCriteria;
import com.ixvera.query.query.ui.DataCriterion;
import com.ixvera.query.query.ui.Function;
import com.ixvera.query.query.ui.Limit;
import com.ixvera.query.query.ui.Order;
import com.ixvera.query.utils.TypeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class AassembleRequestQuery {

	/**
	 * 组装请求到datasource查询
	 * 
	 * @return DataQuery
	 */
	public static DataQuery assemble(String tableName, Set<? extends AbstractDirItem> dirItems,
			HttpServletRequest request, boolean isTempData) {
		// The key must be removed before delegating, because assembleCondition appends whatever
		// text is stored under QueryRules.customSQL as raw SQL.
		Map<String, Object> searchMap = AssistUtils.parseRequest(request);
		// 自定义SQL只能由服务端代码传入，不接受请求参数
		searchMap.remove(QueryRules.customSQL);
		// The user info is passed on unchanged and is used only by query plugins.
		UserInfo userInfo = AssistUtils.getCurrUserInfo();

		return assemble(tableName, dirItems, searchMap, isTempData, userInfo);
	}

	public static DataQuery assemble(String tableName, Set<? extends AbstractDirItem> dirItems,
			Map<String, Object> searchMap, boolean isTempData, UserInfo userInfo) {
		DataQuery dataQuery = assembleCondition(tableName, dirItems, searchMap, isTempData, userInfo);

		// These columns are selected whatever the items' isList flags are. The set also lets the
		// loop below skip list fields that are already selected.
		Set<String> defaultFields = new HashSet<String>();
		defaultFields.add("ID");
		defaultFields.add("UPDATETIME");
		defaultFields.add("EDITDEPT_ID");
		defaultFields.add("EDITDEPT");
		if (isTempData) {
			defaultFields.add("IS_VALID");
			defaultFields.add("ERROR_MESSAGE");
		} else {
			defaultFields.add("SYS_ENCRYPT");
		}

		for (String field : defaultFields) {
			dataQuery.addSelectField(field);
		}

		// Only items with isList "1" add a column, and each column is added once. For example, an
		// item named UPDATETIME with isList "1" is skipped because UPDATETIME is already a default
		// field.
		for (AbstractDirItem dirItem : dirItems) {
			// 返回列表勾选的字段
			if ("1".equals(dirItem.getIsList()) && !defaultFields.contains(dirItem.getFieldName())) {
				dataQuery.addSelectField(dirItem.getFieldName());
			}
		}
		return dataQuery;
	}

	public static DataQuery exportAssemble(String tableName, Set<? extends AbstractDirItem> dirItems,
			Map<String, Object> searchMap, boolean isTempData, UserInfo userInfo) {
		DataQuery dataQuery = assembleCondition(tableName, dirItems, searchMap, isTempData, userInfo);

		// Export selects items flagged isExport "1" except those whose field name is a key of the
		// used reserved words, then appends the status columns and UPDATETIME.
		Map<String, String> userdWords = ReservedFields.getUsedReservedWords();
		for (AbstractDirItem dirItem : dirItems) {
			// 是否导出内容
			if ("1".equals(dirItem.getIsExport()) && !userdWords.containsKey(dirItem.getFieldName())) {
				dataQuery.addSelectField(dirItem.getFieldName());
			}
		}

		if (isTempData) {
			dataQuery.addSelectField("IS_VALID");
			dataQuery.addSelectField("ERROR_MESSAGE");
		} else {
			dataQuery.addSelectField("SYS_ENCRYPT");
		}
		dataQuery.addSelectField("UPDATETIME");

		return dataQuery;
	}

	public static DataQuery allAssemble(String tableName, Set<? extends AbstractDirItem> dirItems,
			Map<String, Object> searchMap, boolean isTempData, UserInfo userInfo) {
		DataQuery dataQuery = assembleCondition(tableName, dirItems, searchMap, isTempData, userInfo);

		// Unlike the other builders, this one ignores the item flags: it selects every reserved
		// column of the chosen table kind plus every item's field.
		Map<String, String> tableWords = null;
		if (isTempData) {
			tableWords = ReservedFields.getTempTableReservedWords();
		} else {
			tableWords = ReservedFields.getFormTableReservedWords();
		}

		for (String field : tableWords.keySet()) {
			dataQuery.addSelectField(field);
		}

		for (AbstractDirItem dirItem : dirItems) {
			dataQuery.addSelectField(dirItem.getFieldName());
		}
		return dataQuery;
	}

	/**
	 * 组装查询条件、插件、排序和分页
	 * 
	 * @return DataQuery
	 */
	public static DataQuery assembleCondition(String tableName, Set<? extends AbstractDirItem> dirItems,
			Map<String, Object> searchMap, boolean isTempData, UserInfo userInfo) {
		DataQuery dataQuery = DataQuery.create(tableName);

		// CLOB field names are stored uppercased, and orderBy uppercases the sort name before
		// comparing, so matching is case-insensitive. Sorting on these columns falls back to the
		// default order.
		Set<String> clobFieldNames = new HashSet<String>();

		for (AbstractDirItem dirItem : dirItems) {
			// createCriterion returns null when the item's start and end parameters are both blank
			// or no search type matches.
			if ("1".equals(dirItem.getIsQuery())) {
				// 组装查询条件
				dataQuery.add(createCriterion(dirItem, searchMap, isTempData));
			}

			if (ParseDirItemFieldType.isBigVarchar(dirItem)) {
				clobFieldNames.add(dirItem.getFieldName().toUpperCase());
			}
		}

		// 自定义SQL
		if (StringUtils.isNotBlank(searchMap.get(QueryRules.customSQL))) {
			dataQuery.add(DataCriteria.customSQL((String) searchMap.get(QueryRules.customSQL)));
		}

		// 执行插件
		String pluginBeanId = (String) searchMap.get(QueryRules.queryPlugin);
		// Plugin bean ids are comma separated and run in the listed order, each able to change
		// dataQuery. An id whose lookup returns null is skipped. Plugins run before ordering and
		// paging are applied.
		if (StringUtils.isNotBlank(pluginBeanId)) {
			QueryPlugIn queryPlugIn = null;
			for (String beanId : pluginBeanId.split(",")) {
				queryPlugIn = (QueryPlugIn) BeanRepository.getBean(beanId);
				if (queryPlugIn != null) {
					queryPlugIn.execute(dataQuery, dirItems, searchMap, isTempData, userInfo);
				}
			}
		}

		// 排序
		String orderBys = (String) searchMap.get("orderBy");
		// An orderBy value such as "NAME|asc,ID" adds NAME ascending, then ID descending, because
		// a missing direction means descending. An entry that splits into more than two parts,
		// such as "A|B|C", is ignored. When orderBy is blank, the single sort and order pair is
		// used instead.
		if (StringUtils.isBlank(orderBys)) {
			String sort = (String) searchMap.get("sort");
			String order = (String) searchMap.get("order");
			orderBy(dataQuery, sort, order, clobFieldNames);
		} else {
			String orderArr[] = null;
			for (String orderBy : orderBys.split(",")) {
				orderArr = orderBy.split("\\|");
				if (orderArr.length == 1) {
					orderBy(dataQuery, orderArr[0], null, clobFieldNames);
				} else if (orderArr.length == 2) {
					orderBy(dataQuery, orderArr[0], orderArr[1], clobFieldNames);
				}
			}
		}

		// 分页，参数缺失或非法时使用默认分页
		Limit limit = Limit.create();
		// Both values are parsed before either setter runs. If page or rows is missing or not an
		// integer, neither is set and the Limit keeps its defaults, even when the other value was
		// valid.
		try {
			int page = Integer.valueOf((String) searchMap.get("page"));
			int rows = Integer.valueOf((String) searchMap.get("rows"));
			limit.setCurPage(page);
			limit.setPageSize(rows);
		} catch (Exception e) {
		}
		dataQuery.setLimit(limit);

		return dataQuery;
	}

	/**
	 * Falls back to UPDATETIME descending, then ID ascending, when sort is blank, contains
	 * anything but word characters (for example "NAME desc"), or names a CLOB field. In the
	 * orderBy list form, each rejected entry adds this fallback again.
	 */
	private static void orderBy(DataQuery dataQuery, String sort, String order, Set<String> clobFieldNames) {
		// 排序字段只取字段名，其他文本不进入SQL
		if (StringUtils.isBlank(sort) || !sort.matches("\\w+") || clobFieldNames.contains(sort.toUpperCase())) {
			dataQuery.addOrder(Order.desc("UPDATETIME"), Order.asc("ID"));
		} else {
			// A blank order or "DESC" in any case sorts descending. Any other text, not only
			// "asc", sorts ascending.
			if (StringUtils.isBlank(order) || order.equalsIgnoreCase("DESC")) {
				dataQuery.addOrder(Order.desc(sort));
			} else {
				dataQuery.addOrder(Order.asc(sort));
			}
		}
	}

	/**
	 * The range start is read from the parameter named after the field, and the end from the same
	 * name plus "_END". For example, AGE and AGE_END bound the AGE field.
	 */
	private static DataCriterion createCriterion(AbstractDirItem dirItem, Map<String, Object> searchMap,
			boolean isTempData) {
		DataCriterion dataCriterion = null;
		String fieldName = dirItem.getFieldName();
		String fieldNameEnd = fieldName + "_END";

		String paramValue = (String) searchMap.get(fieldName);
		String paramEndValue = (String) searchMap.get(fieldNameEnd);

		// Date and numeric items are handled here only when at least one bound is present. When
		// both are blank, the text branch below is skipped as well, so null is returned.
		if (StringUtils.isNotBlank(paramValue) || StringUtils.isNotBlank(paramEndValue)) {
			if (ParseDirItemFieldType.isDate(dirItem)) {
				Date startDate = TypeHelper.toDate(paramValue);
				Date endDate = TypeHelper.toDate(paramEndValue);

				Calendar date = Calendar.getInstance();
				List<DataCriterion> dataCriterions = new ArrayList<DataCriterion>();
				// For temp data, every date field except ADDTIME and UPDATETIME is compared
				// through Function.to_date rather than as the bare column.
				if (isTempData && !"ADDTIME".equals(fieldName)
						&& !"UPDATETIME".equals(fieldName)) {
					if (startDate != null) {
						dataCriterions.add(DataCriteria.gte(Function.to_date(fieldName), startDate));
					}
					if (endDate != null) {
						// With the time-precision search type, the end bound is inclusive.
						// Otherwise the end date is moved forward one day and compared with "<",
						// so an end of day D takes in all of day D.
						if (ZygxDictionary.搜索方式_时分秒.equals(dirItem.getSearchType())) {
							dataCriterions.add(DataCriteria.lte(Function.to_date(fieldName), endDate));
						} else {
							date.setTime(endDate);
							date.add(java.util.Calendar.DATE, 1);
							dataCriterions.add(DataCriteria.lt(Function.to_date(fieldName), date.getTime()));
						}
					}
					// If neither bound parses as a date, the list is empty and and() is called
					// with no criteria.
					dataCriterion = DataCriteria.and(dataCriterions);
				} else {
					if (startDate != null) {
						dataCriterions.add(DataCriteria.gte(fieldName, startDate));
					}
					if (endDate != null) {
						if (ZygxDictionary.搜索方式_时分秒.equals(dirItem.getSearchType())) {
							dataCriterions.add(DataCriteria.lte(fieldName, endDate));
						} else {
							date.setTime(endDate);
							date.add(java.util.Calendar.DATE, 1);
							dataCriterions.add(DataCriteria.lt(fieldName, date.getTime()));
						}
					}
					dataCriterion = DataCriteria.and(dataCriterions);
				}
				return dataCriterion;
			} else if (ParseDirItemFieldType.isInteger(dirItem) || ParseDirItemFieldType.isNumber(dirItem)) {
				List<DataCriterion> dataCriterions = new ArrayList<DataCriterion>();
				// Dictionary-backed numeric fields match the start value exactly and ignore the
				// end value. Other numeric fields use the start and end values as an inclusive
				// range. A value that is not numeric adds no criterion.
				if (StringUtils.isNotBlank(paramValue) && TypeHelper.isNumeric(paramValue)) {
					if (ParseDirItemElement.isDict(dirItem)) {
						dataCriterions.add(DataCriteria.eq(fieldName, TypeHelper.toNumeric(paramValue)));
					} else {
						dataCriterions.add(DataCriteria.gte(fieldName, TypeHelper.toNumeric(paramValue)));
					}
				}
				if (StringUtils.isNotBlank(paramEndValue) && TypeHelper.isNumeric(paramEndValue)
						&& !ParseDirItemElement.isDict(dirItem)) {
					dataCriterions.add(DataCriteria.lte(fieldName, TypeHelper.toNumeric(paramEndValue)));
				}
				dataCriterion = DataCriteria.and(dataCriterions);
				return dataCriterion;
			}
		}

		// 文本之类搜索，字典，下拉，文本类
		if (StringUtils.isNotBlank(paramValue)) {
			// After trimming, one leading and one trailing comma are removed. For example, ",A,B,"
			// becomes "A,B", which is then split into values.
			paramValue = paramValue.trim();
			// 去掉首尾的逗号
			if (paramValue.startsWith(",")) {
				paramValue = paramValue.substring(1);
			}
			if (paramValue.endsWith(",")) {
				paramValue = paramValue.substring(0, paramValue.length() - 1);
			}

			// When the item has no search type and has a source type plus a code set or custom
			// dictionary bean, each comma-separated value is ORed. Items without that dictionary
			// data get a plain contains match.
			if (StringUtils.isBlank(dirItem.getSearchType())) {
				String sourceType = dirItem.getSourceType();
				String codeSet = dirItem.getCodeSet();
				// 自定义字典
				String customDict = dirItem.getCustomDictBeanId();
				if (StringUtils.isNotBlank(sourceType)
						&& (StringUtils.isNotBlank(codeSet) || StringUtils.isNotBlank(customDict))) {

					// Multi-select columns hold comma-joined values, so each value is matched as
					// an element of that list. For example, "B" matches ",B," anywhere, a "B,"
					// prefix, a ",B" suffix, or exactly "B", so "A,B,C", "B,C", "A,B" and "B" all
					// match.
					if (multipleTypes.contains(sourceType)) {
						List<DataCriterion> dataCriterions = new ArrayList<DataCriterion>();
						for (String value : paramValue.split(",")) {
							dataCriterions.add(DataCriteria.like(fieldName, "," + value + ",", "ANYWHERE"));
							dataCriterions.add(DataCriteria.like(fieldName, value + ",", "START"));
							dataCriterions.add(DataCriteria.like(fieldName, "," + value, "END"));
							dataCriterions.add(DataCriteria.eq(fieldName, value));
						}
						dataCriterion = DataCriteria.or(dataCriterions);
					} else {
						List<DataCriterion> dataCriterions = new ArrayList<DataCriterion>();
						for (String value : paramValue.split(",")) {
							dataCriterions.add(DataCriteria.eq(fieldName, value));
						}
						dataCriterion = DataCriteria.or(dataCriterions);
					}
				} else {
					dataCriterion = DataCriteria.like(fieldName, paramValue, "ANYWHERE");
				}
			} else if (ZygxDictionary.搜索方式_等于.equals(dirItem.getSearchType())) {
				dataCriterion = DataCriteria.eq(fieldName, paramValue);
			} else if (ZygxDictionary.搜索方式_包含于.equals(dirItem.getSearchType())) {
				dataCriterion = DataCriteria.in(fieldName, paramValue.split(","));
			} else if (ZygxDictionary.搜索方式_通配符.equals(dirItem.getSearchType())) {
				dataCriterion = DataCriteria.like(fieldName, paramValue, "NONE");
			} else if (ZygxDictionary.搜索方式_多项匹配.equals(dirItem.getSearchType())) {
				dataCriterion = getMatchingLike(fieldName, paramValue, "ANYWHERE");
			} else if (ZygxDictionary.搜索方式_多项匹配_开头.equals(dirItem.getSearchType())) {
				dataCriterion = getMatchingLike(fieldName, paramValue, "START");
			} else if (ZygxDictionary.搜索方式_多项匹配_结尾.equals(dirItem.getSearchType())) {
				dataCriterion = getMatchingLike(fieldName, paramValue, "END");
			}
		}
		return dataCriterion;
	}

	/**
	 * Splits on single spaces. With two or more pieces, it ORs one like criterion per non-blank
	 * piece, so "a  b" yields likes for "a" and "b" only. A value without spaces gets one like
	 * call with the extra false argument.
	 */
	private static DataCriterion getMatchingLike(String fieldName, String paramValue, String matchMode) {
		String[] arr = paramValue.split(" ");
		DataCriterion dataCriterion = null;
		if (arr.length > 1) {
			List<DataCriterion> dataCriterions = new ArrayList<DataCriterion>();
			for (String value : arr) {
				if (StringUtils.isNotBlank(value)) {
					dataCriterions.add(DataCriteria.like(fieldName, value, matchMode));
				}
			}

			dataCriterion = DataCriteria.or(dataCriterions);
		} else {
			dataCriterion = DataCriteria.like(fieldName, paramValue, matchMode, false);
		}

		return dataCriterion;
	}

	/**
	 * The source type codes listed here are treated as multi-select in createCriterion, whose
	 * values are matched as elements of a comma-joined column value.
	 */
	private static Set<String> multipleTypes = new HashSet<String>();
	static {
		multipleTypes.add("013026002");
		multipleTypes.add("013026007");
		multipleTypes.add(ZygxDictionary.数据来源_多选下拉搜索);
		multipleTypes.add(ZygxDictionary.数据来源_多选列表搜索);
	}
}
