/* Stand-in for the platform's DirInfoRangeAuthApi (bean "dirInfoRangeAuthApi"): row, cell and item authorities held in memory. */
package com.ixvera.dirAuth.queryApi;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.BeanUtils;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.dirAuth.entity.DataAuthCondition;
import com.ixvera.dirAuth.entity.DataAuthInfo;
import com.ixvera.dirAuth.entity.DataAuthItem;
import com.ixvera.dirInfo.entity.DirInfo;
import com.ixvera.dirInfo.entity.DirItem;

public class DirInfoRangeAuthApi {

	/** 对所有用户公开 */
	private static final String PUBLIC_SCOPE = "013001000";

	private final List<DataAuthInfo> dataAuthInfos = new ArrayList<DataAuthInfo>();
	private final List<DataAuthItem> dataAuthItems = new ArrayList<DataAuthItem>();
	/** 目录项授权：{roleCode, dirId, itemId, isEncrypt, isDesensitize} */
	private final List<String[]> itemGrants = new ArrayList<String[]>();

	/**
	 * 行权限配置。返回副本：调用方会把条件中的会话值替换成当前用户的值。
	 */
	public List<DataAuthInfo> getRowDataAuthInfos(Set<String> roleCodes, String dirId) {
		List<DataAuthInfo> result = new ArrayList<DataAuthInfo>();
		for (DataAuthInfo info : dataAuthInfos) {
			if (dirId != null && dirId.equals(info.getDirId()) && roleCodes != null && roleCodes.contains(info.getRoleCode())) {
				DataAuthInfo copy = new DataAuthInfo();
				copy.setDirId(info.getDirId());
				copy.setRoleCode(info.getRoleCode());
				Set<DataAuthCondition> conditions = new LinkedHashSet<DataAuthCondition>();
				if (info.getDataAuthConditionSet() != null) {
					for (DataAuthCondition condition : info.getDataAuthConditionSet()) {
						DataAuthCondition conditionCopy = new DataAuthCondition();
						BeanUtils.copyProperties(condition, conditionCopy);
						conditions.add(conditionCopy);
					}
				}
				copy.setDataAuthConditionSet(conditions);
				result.add(copy);
			}
		}
		return result;
	}

	/** 单元格权限项 */
	public List<DataAuthItem> getCellDataAuthItems(Set<String> roleCodes, String dirId) {
		List<DataAuthItem> result = new ArrayList<DataAuthItem>();
		for (DataAuthItem item : dataAuthItems) {
			if (dirId != null && dirId.equals(item.getDirId()) && roleCodes != null && roleCodes.contains(item.getRoleCode())) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * 用户可查询的目录项（副本）：授予其某个角色的项带该角色的 isEncrypt/isDesensitize（多个角色时取先授予的），
	 * 其余公开的项原样复制。
	 */
	public Set<DirItem> getPublicItems(DirInfo dirInfo, UserInfo userInfo) {
		Set<String> roleCodes = userInfo.getRoleCodeSet();
		Set<DirItem> result = new LinkedHashSet<DirItem>();
		for (DirItem dirItem : dirInfo.getDirItems()) {
			String[] grant = findGrant(roleCodes, dirInfo.getId(), dirItem.getId());
			if (grant == null && !PUBLIC_SCOPE.equals(dirItem.getPublicScope())) {
				continue;
			}
			DirItem copy = new DirItem();
			BeanUtils.copyProperties(dirItem, copy);
			if (grant != null) {
				copy.setIsEncrypt(grant[3]);
				copy.setIsDesensitize(grant[4]);
			}
			result.add(copy);
		}
		return result;
	}

	private String[] findGrant(Set<String> roleCodes, String dirId, String itemId) {
		if (roleCodes == null) {
			return null;
		}
		for (String[] grant : itemGrants) {
			if (roleCodes.contains(grant[0]) && grant[1].equals(dirId) && grant[2].equals(itemId)) {
				return grant;
			}
		}
		return null;
	}

	public void addDataAuthInfo(DataAuthInfo dataAuthInfo) {
		dataAuthInfos.add(dataAuthInfo);
	}

	public void addDataAuthItem(DataAuthItem dataAuthItem) {
		dataAuthItems.add(dataAuthItem);
	}

	/**
	 * 把目录项授予角色。
	 * @param isEncrypt "0" 明文，"1" 加密不可解密，"2" 加密可解密
	 * @param isDesensitize "1" 脱敏显示
	 */
	public void grantItem(String roleCode, String dirId, String itemId, String isEncrypt, String isDesensitize) {
		itemGrants.add(new String[] { roleCode, dirId, itemId, isEncrypt, isDesensitize });
	}
}
