/*
 * Applies per-user data permissions for a directory. It builds a row filter from role-based row
 * settings and rewrites result rows field by field: fields without permission are blanked or
 * dropped, then values are decrypted, dictionary-translated, masked and turned into strings. It
 * also moves encrypted values into and out of the SYS_ENCRYPT JSON column. Role codes are loaded
 * onto the UserInfo by setCurrRoleCodes before the range-permission API is queried. Every
 * encryption path derives its key from the directory id through processPassword, so data encrypted
 * under one id only decrypts with that same id.
 */
package com.ixvera.component.jservice.impl;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.component.jservice.DataAuthHolder;
import com.ixvera.component.query.holder.AassembleFilterQuery;
import com.ixvera.component.utils.DirDataUtils;
import com.ixvera.dirAuth.entity.DataAuthCondition;
import com.ixvera.dirAuth.entity.DataAuthInfo;
import com.ixvera.dirAuth.entity.DataAuthItem;
import com.ixvera.dirAuth.holder.DirAuthHolder;
import com.ixvera.dirAuth.queryApi.DirInfoRangeAuthApi;
import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.entity.DirInfo;
import com.ixvera.dirInfo.entity.DirItem;
import com.ixvera.dirInfo.holder.DictTranslate;
import com.ixvera.dirInfo.holder.DirItemHolder;
import com.ixvera.dirInfo.holder.ParseDirItemFieldType;
import com.ixvera.dirInfo.holder.rules.ReservedFields;
import com.ixvera.encrypt.DESEncrypt;
import com.ixvera.encrypt.holder.EncryptException;
import com.ixvera.framework.json.JSON;
import com.ixvera.framework.utils.Assert;
import com.ixvera.framework.utils.StringUtils;
import com.ixvera.platform.org.domain.Org;
import com.ixvera.platform.org.service.OrgService;
import com.ixvera.platform.role.domain.Role;
import com.ixvera.platform.role.service.RoleService;
import com.ixvera.query.query.ui.DataCriteria;
import com.ixvera.query.query.ui.DataCriterion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service("dataAuthHolder")
public class DataAuthHolderImpl implements DataAuthHolder {
	@Resource(name = "dictTranslate")
	private DictTranslate dictTranslate;
	@Resource(name = "dirInfoRangeAuthApi")
	private DirInfoRangeAuthApi dirInfoRangeAuthApi;
	@Resource
	private RoleService roleService;
	@Resource
	private OrgService orgService;

	@Override
	public DataCriterion getDataCriterionOnAuth(String dirId, UserInfo userInfo) {
		// Role codes must be present first because the row-permission lookup below is keyed by
		// them.
		setCurrRoleCodes(userInfo);
		// 根据 角色code 和目录Id查询 对应的行权限配置
		List<DataAuthInfo> dataAuthInfos = dirInfoRangeAuthApi.getRowDataAuthInfos(userInfo.getRoleCodeSet(), dirId);
		DataCriterion dataCriterion = null;
		if (dataAuthInfos != null && dataAuthInfos.size() > 0) {
			
			List<DataCriterion> dataCriterionList = new ArrayList<DataCriterion>();
			DataCriterion criterion = null;
			for (DataAuthInfo dataAuthInfo : dataAuthInfos) {

				for (DataAuthCondition condition : dataAuthInfo.getDataAuthConditionSet()) {
					// Only conditions with isSession "1" carry placeholder codes. These are
					// replaced in place on the condition objects with the current user's values,
					// and a blank replacement leaves the code unchanged.
					if (StringUtils.isNotBlank(condition.getIsSession())
							&& "1".equals(condition.getIsSession())) {
						if (StringUtils.isNotBlank(condition.getBeforeValue())) {
							String beforeValue = formatSessionValue(condition.getBeforeValue(), userInfo);
							if (StringUtils.isNotBlank(beforeValue)) {
								condition.setBeforeValue(beforeValue);
							}
						}

						if (StringUtils.isNotBlank(condition.getBackOperate())
								&& StringUtils.isNotBlank(condition.getBackValue())) {
							String backValue = formatSessionValue(condition.getBackValue(), userInfo);
							if (StringUtils.isNotBlank(backValue)) {
								condition.setBackValue(backValue);
							}
						}
					}
					
				}
				
				// 转换成查询控件的“与”条件
				criterion = AassembleFilterQuery.assembleCondition(dataAuthInfo.getDataAuthConditionSet());
				// A configuration whose conditions assemble to null is skipped. The rest are
				// joined with OR below, so a row passes if it satisfies any one configuration.
				if (criterion != null) {
					dataCriterionList.add(criterion);
				}
				
			}
			
			// 不同的量行数据权限配置之间，是“或”关系
			dataCriterion = DataCriteria.or(dataCriterionList);

		} 
		return dataCriterion;
	}
	
	@Override
	public List<Map<String, Object>> formatDataList(DirInfo dirInfo, Set<String> authFieldNames, UserInfo userInfo
			, List<Map<String, Object>> dataList, Map<String, Map<String, String>> codeSetMap) {
		return formatDataList(dirInfo, authFieldNames, userInfo, dataList, codeSetMap, false);
	}
	
	@Override
	public List<Map<String, Object>> formatDataList(DirInfo dirInfo, Set<String> authFieldNames, UserInfo userInfo
			, List<Map<String, Object>> dataList, Map<String, Map<String, String>> codeSetMap, boolean isToString) {

		// Role codes and the permitted item map are resolved once per call and shared by every
		// row. Rows are changed in place, and the same list is returned.
		setCurrRoleCodes(userInfo);
		Set<DirItem> authDirItems = dirInfoRangeAuthApi.getPublicItems(dirInfo, userInfo);
		Map<String, DirItem> authDirItemMap = DirItemHolder.getDirItemMapByFieldName(authDirItems);

		// 对密码的处理只做一次
		String password = processPassword(dirInfo.getId());
		
		for (Map<String, Object> dataMap : dataList) {
			formatDataMap(password, authDirItemMap, authFieldNames, dataMap, codeSetMap, isToString);
		}
		return dataList;
		
	}
	
	@Override
	public Map<String, Object> formatDataMap(DirInfo dirInfo, Map<String, DirItem> authDirItemMap, Set<String> authFieldNames, Map<String, Object> dataMap, Map<String, Map<String, String>> codeSetMap, boolean isToString) {
		// 对密码的处理只做一次
		String password = processPassword(dirInfo.getId());
		// Unlike formatDataList, this entry does not load role codes; the caller supplies an
		// already computed authDirItemMap.
		return formatDataMap(password, authDirItemMap, authFieldNames, dataMap, codeSetMap, isToString);
	}

	/**
	 * Reserved table columns get at most a string conversion. Fields absent from authDirItemMap
	 * are blanked but kept. Fields whose item id is missing from a non-null authFieldNames are
	 * removed. The rest go through decryption, translation, masking and string conversion in that
	 * order.
	 */
	private Map<String, Object> formatDataMap(String password, Map<String, DirItem> authDirItemMap, Set<String> authFieldNames, Map<String, Object> dataMap, Map<String, Map<String, String>> codeSetMap, boolean isToString) {

		// The presence of the SYS_ENCRYPT key, not its value, turns on encryption handling. For
		// example, with SYS_ENCRYPT null and a decodable encrypted item, encryptMap is null, so
		// the item falls to the masked branch.
		boolean hasEncryptField = dataMap.containsKey("SYS_ENCRYPT");
		String encryptJson = (String) dataMap.get("SYS_ENCRYPT");
		Map<String, Object> encryptMap = null;
		if (StringUtils.isNotBlank(encryptJson)) {
			encryptMap = JSON.toMap(encryptJson);
		}
		
		Object value = null;
		AbstractDirItem dirItem = null;
		Iterator<String> it = dataMap.keySet().iterator();
		boolean isToStringed = false;
		boolean isDecode = true;
		
		Map<String, String> tableFields = ReservedFields.getTableReservedWords();
		String fieldName = null;
		while (it.hasNext()) {
			isToStringed = false;
			fieldName = it.next();
			value = dataMap.get(fieldName);

			
			// Reserved columns are converted only when they also appear in the permitted item map;
			// otherwise their values pass through untouched.
			if (tableFields.containsKey(fieldName)) {
				// 不是目录项，是表保留字段
				if (isToString) {
					dirItem = authDirItemMap.get(fieldName);
					if (dirItem != null) {
						value = DirDataUtils.dataToString(dirItem, value);
						dataMap.put(fieldName, value);
					}
				}
				continue;
			}
				
			dirItem = authDirItemMap.get(fieldName);
			if (dirItem == null) {
				// 此项无查询权限
				if (isToString) {
					dataMap.put(fieldName, "");
				} else {
					dataMap.put(fieldName, null);
				}
				continue;
			}
			
			// Removal goes through the iterator because removing from the map directly during
			// key-set iteration fails for the standard Map implementations. The puts elsewhere
			// only replace values of keys already present.
			if (authFieldNames != null 
					&& !authFieldNames.contains(dirItem.getId())) {
				// 结果数据中的此项 没有查询字段权限，则删除
				it.remove();
				continue;
			}

			isDecode = true;
			if (hasEncryptField && DirAuthHolder.isEncrypted(dirItem)) {
				
				if (DirAuthHolder.isDecode(dirItem) && encryptMap != null) {
					// 解密数据
					String decrypt = (String) encryptMap.get(fieldName);
					// On an EncryptException, value stays as read from the row, which encrypt
					// leaves null for encrypted columns.
					try {
						if (decrypt == null) {
							// 没有密文时按空串解密
							decrypt = "";
						}
						decrypt = DESEncrypt.decrypt(decrypt, password);
						
						if (isToString) {
							value = decrypt;
							isToStringed = true;
						} else {
							value = DirDataUtils.dataToObject(dirItem, decrypt);
						}
						
					} catch (EncryptException e) {
						// 解密失败时保留原值
						e.printStackTrace();
					}
				} else {
					// 此项数据已加密且不解密
					
					if (isToString) {
						value = "*该项数据已加密";
						isToStringed = true;
					} else {
						value = null;
					}
					isDecode = false;
				}
				
			} // else：没有加密，直接返回明文
			
			// Translation applies only to varchar items and casts the value to String. It counts
			// as string conversion even in typed mode, so dataToString is skipped afterwards.
			if (isDecode && codeSetMap != null 
					&& ParseDirItemFieldType.isVarchar(dirItem)) {
				value = dictTranslate.swarpItemValue(codeSetMap, dirItem, (String) value);
				isToStringed = true;
			}
			
			// Masking runs after translation, so the translated label rather than the stored code
			// gets starred.
			if (isDecode && DirAuthHolder.isDesensitize(dirItem) && value != null) {
				value = DirDataUtils.replaceStar(dirItem, value);
				isToStringed = true;
			}
			
			if (!isToStringed && isToString) {
				value = DirDataUtils.dataToString(dirItem, value);
			}
			
			// 更新数据
			dataMap.put(fieldName, value);
			
		}
		
		return dataMap;
	}
	
	@Override
	public Set<String> getAuthItemIds(DirInfo dirInfo, UserInfo userInfo) {
		Set<DirItem> authDirItems = getListAuthDiritems(dirInfo, userInfo);
		Set<String> authItemIds = null;
		// Returns null when the permitted items are at least as many as the directory's items,
		// which formatDataMap treats as no field filter; otherwise it returns the permitted ids.
		// Example: five items all permitted gives null, three gives three ids, none gives an empty
		// set.
		if (authDirItems.size() < dirInfo.getDirItems().size()) {
			authItemIds = new HashSet<String>();
			if (authDirItems.size() > 0) {
				for (AbstractDirItem dirItem : authDirItems) {
					authItemIds.add(dirItem.getId());
				}
			}
		}
		return authItemIds;
	}
	
	@Override
	public Set<DirItem> getListAuthDiritems(DirInfo dirInfo, UserInfo userInfo) {
		setCurrRoleCodes(userInfo);
		return dirInfoRangeAuthApi.getPublicItems(dirInfo, userInfo);
	}
	
	private void setCurrRoleCodes(UserInfo userInfo) {
		// Role codes are looked up by user id only when the set is empty. They are written back to
		// userInfo so later calls skip the lookup, and a null user id fails the assertion.
		Set<String> roleCodes = userInfo.getRoleCodeSet();
		if (roleCodes == null || roleCodes.size() == 0) {
			Assert.notNull(userInfo.getUserId());
			Set<Role> roles = roleService.getRoleByUserId(userInfo.getUserId());
			roleCodes = new HashSet<String>();
			for (Role role : roles) {
				roleCodes.add(role.getRoleCode());
			}
			userInfo.setRoleCodeSet(roleCodes);
		}
	}
	
	@Override
	public void encrypt(Map<String, Object> dataMap, AbstractDirInfo dirInfo
			, Set<AbstractDirItem> encryptItems) throws EncryptException {
		
		// Each encrypted item's value is turned into text, encrypted and stored in a JSON object
		// in SYS_ENCRYPT, keyed by field name; its plain column is then set to null.
		String password = processPassword(dirInfo.getId());
		
		Object value = null;
		String encrypt = null;
		try {
			Map<String, String> encryptMap = new HashMap<String, String>();

			for (AbstractDirItem dirItem : encryptItems) {
				if (DirAuthHolder.isEncrypted(dirItem)) {
					String fieldName = dirItem.getFieldName();
					value = dataMap.get(fieldName);
					encrypt = DirDataUtils.dataToString(dirItem, value);
					encrypt = DESEncrypt.encrypt(encrypt, password);
					encryptMap.put(fieldName, encrypt);
					dataMap.put(fieldName, null);
				}
			}
			// SYS_ENCRYPT is written on every path: null when no item needed encryption or when
			// encryption failed.
			if (encryptMap.isEmpty()) {
				// 无需加密的数据
				dataMap.put("SYS_ENCRYPT", null);
			} else {
				dataMap.put("SYS_ENCRYPT", JSON.toJSON(encryptMap));
			}

		} catch (EncryptException e) {
			// Columns cleared before the failure stay null while SYS_ENCRYPT is reset, and the
			// exception still reaches the caller.
			dataMap.put("SYS_ENCRYPT", null);
			throw e;
		}
	}

	@Override
	public void decrypt(Map<String, Object> dataMap, AbstractDirInfo dirInfo, Set<AbstractDirItem> decryptItems) throws EncryptException {

		String password = processPassword(dirInfo.getId());
		
		// 解密数据
		String encryptJson = (String) dataMap.get("SYS_ENCRYPT");
		
		// A blank SYS_ENCRYPT leaves the row untouched; otherwise only items flagged for decoding
		// are restored from the JSON map.
		if (StringUtils.isNotBlank(encryptJson)) {
			// 数据解密处理
			Map<String, Object> encryptMap = JSON.toMap(encryptJson);

			Object value = null;
			String decrypt = null;
			for (AbstractDirItem dirItem : decryptItems) {
				if (DirAuthHolder.isDecode(dirItem)) {
					String fieldName = dirItem.getFieldName();
					decrypt = (String) encryptMap.get(fieldName);
					decrypt = DESEncrypt.decrypt(decrypt, password);
					value = DirDataUtils.dataToObject(dirItem, decrypt);
					dataMap.put(fieldName, value);
				}
			}
		}
	}
	
	@Override
	public void decryptAllData(Map<String, Object> dataMap, AbstractDirInfo dirInfo) throws EncryptException {
		String password = processPassword(dirInfo.getId());
		
		// 解密数据
		String encryptJson = (String) dataMap.get("SYS_ENCRYPT");
		
		if (StringUtils.isNotBlank(encryptJson)) {
			// 数据解密处理
			Map<String, Object> encryptMap = JSON.toMap(encryptJson);
			
			//加密数据不为空
			if(encryptMap.size() > 0){
				Object value = null;
				String decrypt = null;
				
				Map<String, AbstractDirItem> dirItemMap = DirItemHolder.getDirItemMapByFieldName(dirInfo.getAbstractDirItems());
				
				AbstractDirItem dirItem = null;
				// Unlike decrypt, this walks the stored ciphertexts rather than item flags. It
				// restores every field that matches an item of the directory and skips unknown
				// names.
				for (Map.Entry<String, Object> entry : encryptMap.entrySet()) {
					
					String fieldName = entry.getKey();
					dirItem = dirItemMap.get(fieldName);
					if (dirItem != null) {
						decrypt = (String) entry.getValue();
						decrypt = DESEncrypt.decrypt(decrypt, password);
						value = DirDataUtils.dataToObject(dirItem, decrypt);
						dataMap.put(fieldName, value);
					}
				}
			}
		}		
	}
	
	@Override
	public Map<String, DirItem> createAllAuthDirItemMap(Set<DirItem> dirItems) {
		// Each item is copied into a new DirItem before its flags are overridden, so the caller's
		// items are not modified; items sharing a field name keep only the last copy.
		Map<String, DirItem> dirItemMap = new HashMap<String, DirItem>();
		DirItem authDirItem = null;
		for (DirItem dirItem : dirItems) {
			authDirItem = new DirItem();
			BeanUtils.copyProperties(dirItem, authDirItem);
			authDirItem.setIsDesensitize("0");
			authDirItem.setPublicScope("013001000");
			if (DirAuthHolder.isEncrypted(dirItem)) {
				authDirItem.setIsEncrypt("2");
			} else {
				authDirItem.setIsEncrypt("0");
			}
			dirItemMap.put(dirItem.getFieldName(), authDirItem);
		}
		return dirItemMap;
	}
		
	private String processPassword(String password) {
		// The key is the uppercase MD5 hex of the directory id joined with a fixed suffix, so it
		// is 32 characters and identical for every call with that id.
		password = DigestUtils.md5Hex(password + "&www.acme-soft.example&").toUpperCase();
		return password;
	}
	
	private String formatSessionValue(String value, UserInfo userInfo){
		
		if (StringUtils.isNotBlank(value)) {
			switch (value) {
			// 机构名称
			case "013116000000":
				value = userInfo.getOrgName();
				break;
			// 用户名称
			case "013116000001":
				value = userInfo.getUserName();
				break;
			// 机构所属行政区
			case "013116000002":
				value = getOrgArea(userInfo);
				
				break;
				
			default:
				break;
			}
		}
		return value;
	}
	
	private String getOrgArea(UserInfo userInfo){
		// The area stored on the user wins. The org service is asked only when that area is blank,
		// and null comes back if neither yields a name.
		String orgArea = userInfo.getOrgArea();
		if (StringUtils.isBlank(orgArea)) {
			Org org = orgService.getPreAdminArea(userInfo.getOrgId());
			if(org != null){
				orgArea =org.getName();
			}
		}
		return orgArea;
	}

	@Override
	public List<DataAuthItem> getCellDataAuthItems(String dirId, UserInfo userInfo) {
		setCurrRoleCodes(userInfo);
		return dirInfoRangeAuthApi.getCellDataAuthItems(userInfo.getRoleCodeSet(),
				dirId);
	}
}
