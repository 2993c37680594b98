/* Stand-in for the platform's DictTranslate: turns items' dictionary codes into names through DictService. */
package com.ixvera.dirInfo.holder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.framework.utils.StringUtils;
import com.ixvera.platform.dict.domain.Dict;
import com.ixvera.platform.dict.service.DictService;

public class DictTranslate {

	private DictService dictService;

	/** 信息项字典（codeSet）的子项 */
	public List<Dict> getDictByCodeSet(AbstractDirItem dirItem) {
		return dictService.getDictsByParentCode(dirItem.getCodeSet());
	}

	/** 第一个子项，没有时为 null */
	public Dict getDictByParentCode(String parentCode) {
		List<Dict> dicts = dictService.getDictsByParentCode(parentCode);
		return dicts.isEmpty() ? null : dicts.get(0);
	}

	/** codeSet -> (customCode -> name)，只含有 codeSet 的信息项 */
	public Map<String, Map<String, String>> warpCodeSetMap(Set<? extends AbstractDirItem> dirItems) {
		Map<String, Map<String, String>> codeSetMap = new HashMap<String, Map<String, String>>();
		for (AbstractDirItem dirItem : dirItems) {
			String codeSet = dirItem.getCodeSet();
			if (StringUtils.isBlank(codeSet) || codeSetMap.containsKey(codeSet)) {
				continue;
			}
			Map<String, String> names = new HashMap<String, String>();
			for (Dict dict : dictService.getDictsByParentCode(codeSet)) {
				names.put(dict.getCustomCode(), dict.getName());
			}
			codeSetMap.put(codeSet, names);
		}
		return codeSetMap;
	}

	/** 把逗号分隔的各个代码换成名称，找不到的原样保留 */
	public String swarpItemValue(Map<String, Map<String, String>> codeSetMap, AbstractDirItem dirItem, String value) {
		Map<String, String> names = codeSetMap.get(dirItem.getCodeSet());
		if (value == null || names == null) {
			return value;
		}
		String[] codes = value.split(",", -1);
		for (int i = 0; i < codes.length; i++) {
			String name = names.get(codes[i]);
			if (name != null) {
				codes[i] = name;
			}
		}
		return String.join(",", codes);
	}

	public void setDictService(DictService dictService) {
		this.dictService = dictService;
	}
}
