/* Stand-in for the platform's DictService: the dictionary entries, kept in memory in the order added. */
package com.ixvera.platform.dict.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

import com.ixvera.framework.commons.QueryResult;
import com.ixvera.framework.commons.query.Criteria;
import com.ixvera.framework.commons.query.Query;
import com.ixvera.platform.dict.domain.Dict;

public class DictService {

	private final List<Dict> dicts = new ArrayList<Dict>();

	public void addDict(Dict dict) {
		dicts.add(dict);
	}

	/** 某字典的子项 */
	public List<Dict> getDictsByParentCode(String parentCode) {
		List<Dict> children = new ArrayList<Dict>();
		for (Dict dict : dicts) {
			if (parentCode != null && parentCode.equals(dict.getParentCode())) {
				children.add(dict);
			}
		}
		return children;
	}

	public String getDictNameByCode(String code) {
		for (Dict dict : dicts) {
			if (code != null && code.equals(dict.getCode())) {
				return dict.getName();
			}
		}
		return null;
	}

	/** 满足查询中全部 eq 条件（Dict 属性）的字典项；结果行就是 Dict 对象 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public QueryResult getDict(Query query) {
		List<Dict> found = new ArrayList<Dict>();
		for (Dict dict : dicts) {
			BeanWrapper wrapper = new BeanWrapperImpl(dict);
			boolean match = true;
			for (Criteria criteria : query.getCriterias()) {
				if (!Objects.equals(wrapper.getPropertyValue(criteria.getProperty()), criteria.getValue())) {
					match = false;
					break;
				}
			}
			if (match) {
				found.add(dict);
			}
		}
		QueryResult result = new QueryResult();
		result.setResult((List) found);
		return result;
	}
}
