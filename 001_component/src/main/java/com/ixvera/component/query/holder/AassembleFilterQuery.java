/*
 * Turns a list of item filter conditions into a DataQuery criterion tree. assemble creates or
 * reuses a DataQuery and adds the criterion from assembleCondition. assembleCondition builds
 * criteria from each condition's before and back operator and value pairs through
 * assembleDataCriterion, joins the two sides of one condition with AND or OR, and ANDs all
 * conditions together. Operators and field types are string codes: the null and empty-string
 * checks apply to any field, text types get equality, IN or LIKE matching, and other types get
 * their value parsed into a date, Integer or BigDecimal for comparisons.
 */
package com.ixvera.component.query.holder;

import com.ixvera.dirInfo.entity.AbstractItemCondition;
import com.ixvera.framework.utils.DateTimeUtils;
import com.ixvera.framework.utils.StringUtils;
import com.ixvera.query.query.DataQuery;
import com.ixvera.query.query.ui.DataCriteria;
import com.ixvera.query.query.ui.DataCriterion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AassembleFilterQuery {

	/**
	 * 组装筛选查询dataQuery
	 * @param tableName 数据表名
	 * @param queryList 筛选查询条件集合
	 * @return dataQuery
	 */
	public static DataQuery assemble(String tableName, List<? extends AbstractItemCondition> queryList) {

		// Builds a fresh query on tableName; when queryList is null or empty, the criterion passed
		// to add is null.
		DataQuery dataQuery = DataQuery.create(tableName);

		DataCriterion dataCriterion = assembleCondition(queryList);

		dataQuery.add(dataCriterion);

		return dataQuery;
	}

	/**
	 * 组装筛选查询dataQuery
	 * @param dataQuery 组装前的dataQuery
	 * @param queryList 筛选查询条件集合
	 * @return dataQuery
	 */
	public static DataQuery assemble(DataQuery dataQuery, List<? extends AbstractItemCondition> queryList) {

		// The given dataQuery is changed in place and also returned, so callers can chain or
		// ignore the result.
		DataCriterion dataCriterion = assembleCondition(queryList);

		dataQuery.add(dataCriterion);

		return dataQuery;
	}

	/**
	 * 组装筛选查询dataCriterion
	 * @param queryList 筛选查询条件集合
	 * @return dataCriterion
	 */
	public static DataCriterion assembleCondition(Collection<? extends AbstractItemCondition> queryList) {

		// Null or empty input returns null rather than an empty criterion.
		if (null == queryList || queryList.size() == 0)
			return null;

		// 条件
		List<DataCriterion> dataCriterions = new ArrayList<DataCriterion>();
		DataCriterion dataCriterion = null;
		// 前条件
		DataCriterion beforeDataCriterion = null;
		// 后条件
		DataCriterion afterDataCriterion = null;

		for (AbstractItemCondition q : queryList) {

			beforeDataCriterion = getBeforeDataCriterion(q);

			afterDataCriterion = getBackDataCriterion(q);

			// A condition with neither operator set is skipped and adds nothing to the result.
			if (beforeDataCriterion == null && afterDataCriterion == null)
				continue;

			// 两个条件之间的关系
			if (beforeDataCriterion != null && afterDataCriterion == null) {
				dataCriterion = beforeDataCriterion;
			} else if (beforeDataCriterion == null && afterDataCriterion != null) {
				dataCriterion = afterDataCriterion;
			} else if ("1".equals(q.getRelation())) {
				dataCriterion = DataCriteria.and(beforeDataCriterion, afterDataCriterion);
			} else {
				dataCriterion = DataCriteria.or(beforeDataCriterion, afterDataCriterion);
			}

			dataCriterions.add(dataCriterion);
		}

		// All per-condition criteria are ANDed, so every condition that has an operator must hold.
		return DataCriteria.and(dataCriterions);
	}

	/**
	 * 根据前条件的操作符类型组装前dataCriterion
	 * @param q 筛选查询条件
	 * @return 前dataCriterion
	 */
	public static DataCriterion getBeforeDataCriterion(AbstractItemCondition q) {

		DataCriterion beforeDataCriterion = null;

		// A blank before operator means no before criterion, whatever the before value.
		if (StringUtils.isNotBlank(q.getBeforeOperate())) {
			beforeDataCriterion = assembleDataCriterion(q.getFieldName(), q.getBeforeOperate(), q.getBeforeValue(),
					q.getFieldType(), q.getSourceType());
		}
		return beforeDataCriterion;
	}

	/**
	 * 根据后条件的操作符类型组装后dataCriterion
	 * @param q 筛选查询条件
	 * @return 后dataCriterion
	 */
	public static DataCriterion getBackDataCriterion(AbstractItemCondition q) {

		DataCriterion afterDataCriterion = null;

		if (StringUtils.isNotBlank(q.getBackOperate())) {
			afterDataCriterion = assembleDataCriterion(q.getFieldName(), q.getBackOperate(), q.getBackValue(),
					q.getFieldType(), q.getSourceType());
		}
		return afterDataCriterion;
	}

	/**
	 * 组装dataCriterion(前/后)
	 * @param fieldName 字段名称
	 * @param operate 操作符
	 * @param value 查询值
	 * @param fieldType 字段类型
	 * @param sourceType 字段呈现方式
	 * @return dataCriterion
	 */
	private static DataCriterion assembleDataCriterion(String fieldName, String operate, String value, String fieldType,
			String sourceType) {

		// 条件
		DataCriterion dataCriterion = null;

		// 字段为空
		if ("013071013".equals(operate)) {

			dataCriterion = DataCriteria.isNull(fieldName);
			return dataCriterion;
		}
		// 字段不为空
		else if ("013071014".equals(operate)) {

			dataCriterion = DataCriteria.isNotNull(fieldName);
			return dataCriterion;
		}
		// 字段为空字符串
		else if ("013071015".equals(operate)) {

			dataCriterion = DataCriteria.isEmptyString(fieldName);
			return dataCriterion;
		}
		// 字段不为空字符串
		else if ("013071016".equals(operate)) {

			dataCriterion = DataCriteria.isNotEmptyString(fieldName);
			return dataCriterion;
		}

		// 字段类型为所有文本字段
		if (fieldType.equals("013007000") || fieldType.equals("013007001") || fieldType.equals("013007002")) {

			// The IN operator splits value on commas; a blank value gives an empty array rather
			// than one empty string.
			if ("013071012".equals(operate)) {
				String[] valueArr = null;
				if (StringUtils.isNotBlank(value))
					valueArr = value.split(",");
				else
					valueArr = new String[] {};
				dataCriterion = DataCriteria.in(fieldName, valueArr);
			}
			// 等于
			else if ("013071000".equals(operate)) {

				dataCriterion = DataCriteria.eq(fieldName, value);
			}
			// 不等于
			else if ("013071001".equals(operate)) {

				dataCriterion = DataCriteria.ne(fieldName, value);
			} else {

				// Every other operator becomes LIKE matching; a blank value returns null, so the
				// caller drops that side of the condition.
				String[] valueArr = null;
				if (StringUtils.isNotBlank(value))
					valueArr = value.split(",");
				else
					return dataCriterion;

				List<DataCriterion> dataCriterions = new ArrayList<DataCriterion>();
				DataCriterion textDataCriterion = null;

				// 获取like的匹配方式
				String matchMode = getMatchMode(operate);

				// 遍历封装or条件dataCriterion
				for (String val : valueArr) {
					// Each comma-separated piece is matched with the same mode and the pieces are
					// ORed; for operator 013071007 and value "a,b" this gives NOT(like a ANYWHERE
					// OR like b ANYWHERE), so neither piece may occur.
					textDataCriterion = DataCriteria.like(fieldName, val, matchMode);

					dataCriterions.add(textDataCriterion);
				}

				dataCriterion = DataCriteria.or(dataCriterions);

				// 是否组装非条件
				if (isNotCriterion(operate))
					dataCriterion = DataCriteria.not(dataCriterion);
			}
		}
		// 字段为其他类型
		else {

			// 根据字段类型转换查询值
			Object obj = null;
			// Value is converted by field type, and for a type not listed obj stays null; a value
			// that does not parse makes Integer.parseInt or the BigDecimal constructor throw
			// NumberFormatException.
			if (fieldType.equals("013007003")) {
				obj = DateTimeUtils.parse(value, null);
			} else if (fieldType.equals("013007004")) {
				obj = Integer.parseInt(value);
			} else if (fieldType.equals("013007005")) {
				obj = new BigDecimal(value);
			}

			// Only comparison and equality codes produce a criterion here; any other operator,
			// LIKE codes included, falls to default and returns null, which the caller treats as
			// no criterion for that side.
			switch (operate) {

			// 大于
			case "013071002":
				dataCriterion = DataCriteria.gt(fieldName, obj);
				break;

			// 大于等于
			case "013071003":
				dataCriterion = DataCriteria.gte(fieldName, obj);
				break;

			// 小于
			case "013071004":
				dataCriterion = DataCriteria.lt(fieldName, obj);
				break;

			// 小于等于
			case "013071005":
				dataCriterion = DataCriteria.lte(fieldName, obj);
				break;

			// 等于
			case "013071000":
				dataCriterion = DataCriteria.eq(fieldName, obj);
				break;

			// 不等于
			case "013071001":
				dataCriterion = DataCriteria.ne(fieldName, obj);
				break;

			default:
				break;
			}

		}

		return dataCriterion;
	}

	/**
	 * 是否组装非条件
	 * @param operate 操作符
	 * @return 是否为非条件
	 */
	private static boolean isNotCriterion(String operate) {
		// Marks the negated LIKE operators whose OR of matches gets wrapped in NOT; each shares
		// its match mode with its positive pair in getMatchMode.
		return ("013071007".equals(operate) || "013071009".equals(operate) || "013071011".equals(operate));
	}

	/**
	 * 获取like的匹配模式
	 * @param operate 操作符
	 * @return 匹配模式
	 */
	private static String getMatchMode(String operate) {
		String matchMode = null;

		// Paired operators fall through to one mode; any unlisted code defaults to ANYWHERE, so an
		// unknown operator on a text field still runs a LIKE that matches the value anywhere.
		switch (operate) {

		// 前端包括
		case "013071008":
			// 前端不包括
		case "013071009":
			matchMode = "START";
			break;

		// 末端包括
		case "013071010":
			// 末端不包括
		case "013071011":
			matchMode = "END";
			break;

		// 包括
		case "013071006":
			// 不包括
		case "013071007":
			matchMode = "ANYWHERE";
			break;

		default:
			matchMode = "ANYWHERE";
			break;
		}

		return matchMode;
	}

}
