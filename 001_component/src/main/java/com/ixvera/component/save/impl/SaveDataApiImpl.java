/*
 * Writes rows of a dictionary-described table through generated SQL: singly, as one batch, or as
 * an upsert keyed on an MD5 of each row. The public add and update methods all pass to two private
 * putDirInfoData forms, one for a single row and one for a list. The saveOrUpdate forms split the
 * list into chunks, look up existing rows by PK_MD5 and route each row to an insert batch or an
 * update batch. For non-temporary data, each write is wrapped by a before-plugin run and an
 * after-plugin run that share one DirInfoPlugInContext, and per-item plugins are applied to each
 * row first; temporary data goes to the table name with _TEMP added. Parameter maps are built by
 * changing the caller's maps in place, so callers see the ID and PK_MD5 values written into their
 * own maps.
 */
package com.ixvera.component.save.impl;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.component.jservice.DataAuthHolder;
import com.ixvera.component.save.SaveDataApi;
import com.ixvera.component.save.holder.BatchSubmit;
import com.ixvera.component.save.holder.InputRules;
import com.ixvera.component.save.holder.OnSaveAfter;
import com.ixvera.component.save.holder.SaveDataApiHolder;
import com.ixvera.component.save.holder.SaveDataHolder;
import com.ixvera.component.save.holder.SaveResult;
import com.ixvera.component.utils.DirDataUtils;
import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirPlugIn.api.context.DirInfoPlugInContext;
import com.ixvera.dirPlugIn.api.context.DirItemPlugInContext;
import com.ixvera.dirPlugIn.api.context.PlugInEnums;
import com.ixvera.dirPlugIn.jService.DirItemHandlePluginExecuter;
import com.ixvera.dirPlugIn.jService.PluginExecuter;
import com.ixvera.dirPlugIn.queryApi.DirItemPlugInQueryApi;
import com.ixvera.dirPlugIn.queryApi.DirPlugInQueryApi;
import com.ixvera.encrypt.holder.EncryptException;
import com.ixvera.framework.codec.UUID;
import com.ixvera.framework.commons.Input;
import com.ixvera.framework.utils.StringUtils;
import com.ixvera.query.query.DataQuery;
import com.ixvera.query.query.ui.DataCriteria;
import com.ixvera.query.source.jdbc.JdbcQuerier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Service;

@Service("saveDataApiImpl")
public class SaveDataApiImpl implements SaveDataApi {

	/**
	 * Builds the insert and update SQL text, and formats each editable item's value and the system
	 * fields into the parameter map.
	 */
	@Resource(name = "saveDataHolder")
	private SaveDataHolder saveDataHolder;

	private SaveDataApiHolder saveDataApiHolder;

	/**
	 * Used only by the upsert path to find existing rows by PK_MD5; it is also filled only through
	 * its setter.
	 */
	private JdbcQuerier jdbcQuerier;

	/**
	 * Supplies the table-level plugins for the before and after runs.
	 */
	@Resource(name = "dirPlugInQueryApi")
	private DirPlugInQueryApi dirPlugInQueryApi;

	/**
	 * Encrypts values in the parameter map for non-temporary writes, just before the map is
	 * wrapped for SQL.
	 */
	@Resource(name = "dataAuthHolder")
	private DataAuthHolder dataAuthHolder;

	/**
	 * Supplies the per-item plugins that handlePluginItem applies to each row.
	 */
	@Resource(name = "dirItemPlugInQueryApi")
	private DirItemPlugInQueryApi dirItemPlugInQueryApi;

	/**
	 * 每批查询、提交的数据条数
	 */
	private final int BATCH_NUM = 1000;

	/**
	 * 保存单条数据
	 *
	 * @param dirInfo
	 *            字典实体
	 * @param dataMap
	 *            数据
	 * @param isTempData
	 *            是否为临时表
	 * @param userInfo
	 *            用户信息
	 * @return 返回该数据的id
	 */
	@Override
	public String addDirInfoData(AbstractDirInfo dirInfo, Map<String, Object> dataMap, boolean isTempData, UserInfo userInfo, Input input) {

		// Inserts one row; pkField is null because an insert does not choose a key column, and a
		// blank ID gets a new UUID.
		return putDirInfoData(dirInfo, dataMap, isTempData, input, false, null, userInfo);
	}

	/**
	 * 批量保存数据
	 *
	 * @param dirInfo
	 *            字典实体
	 * @param dataList
	 *            数据
	 * @param isTempData
	 *            是否为临时表
	 * @param userInfo
	 *            用户信息
	 * @return 返回这些数据的id
	 */
	@Override
	public List<String> addDirInfoData(AbstractDirInfo dirInfo, List<Map<String, Object>> dataList, boolean isTempData, UserInfo userInfo, Input input) {
		// Inserts the whole list with one SQL text and one batch call; the returned IDs follow the
		// list order.
		return putDirInfoData(dirInfo, dataList, isTempData, input, false, null, userInfo);
	}

	/**
	 * 更新单条数据, 修改用ID
	 *
	 * @param dirInfo
	 *            字典实体
	 * @param dataMap
	 *            数据
	 * @param isTempData
	 *            是否为临时表
	 * @param userInfo
	 *            用户信息
	 * @return 返回该数据的id
	 */
	@Override
	public String updateDirInfoDataById(AbstractDirInfo dirInfo, Map<String, Object> dataMap, boolean isTempData, UserInfo userInfo, Input input) {
		// Matches the row by its ID column, so dataMap should carry an ID; the returned value is
		// that ID, or null if the map has none.
		return putDirInfoData(dirInfo, dataMap, isTempData, input, true, "ID", userInfo);
	}

	/**
	 * 更新单条数据, 根据md5码修改
	 *
	 * @param dirInfo
	 *            字典实体
	 * @param dataMap
	 *            数据
	 * @param isTempData
	 *            是否为临时表
	 * @param userInfo
	 *            用户信息
	 * @return 返回该数据的id
	 */
	@Override
	public String updateDirInfoData(AbstractDirInfo dirInfo, Map<String, Object> dataMap, boolean isTempData, UserInfo userInfo, Input input) {
		// Matches by PK_MD5, which putDirInfoData recomputes from the incoming data before the
		// statement runs.
		return putDirInfoData(dirInfo, dataMap, isTempData, input, true, "PK_MD5", userInfo);
	}

	/**
	 * 批量更新数据，修改用id
	 *
	 * @param dirInfo
	 *            字典实体
	 * @param dataList
	 *            数据
	 * @param isTempData
	 *            是否为临时表
	 * @param userInfo
	 *            用户信息
	 * @return 返回这些数据的id
	 */
	@Override
	public List<String> updateDirInfoDataById(AbstractDirInfo dirInfo, List<Map<String, Object>> dataList, boolean isTempData, UserInfo userInfo, Input input) {
		// Same as the single ID update, but all rows go in one batch call.
		return putDirInfoData(dirInfo, dataList, isTempData, input, true, "ID", userInfo);
	}

	/**
	 * 批量更新数据，修改用md5码, 根据md5码修改
	 *
	 * @param dirInfo
	 *            字典实体
	 * @param dataList
	 *            数据
	 * @param isTempData
	 *            是否为临时表
	 * @param userInfo
	 *            用户信息
	 * @return 返回这些数据的id
	 */
	@Override
	public List<String> updateDirInfoData(AbstractDirInfo dirInfo, List<Map<String, Object>> dataList, boolean isTempData, UserInfo userInfo, Input input) {
		// Same as the single MD5 update, but all rows go in one batch call.
		return putDirInfoData(dirInfo, dataList, isTempData, input, true, "PK_MD5", userInfo);
	}

	/**
	 * 录入\更新单条数据
	 *
	 * @param dirInfo
	 *            字典对象
	 * @param dataMap
	 *            数据Map
	 * @param isTempData
	 *            是否为临时表
	 * @return 数据id
	 *
	 */
	private String putDirInfoData(AbstractDirInfo dirInfo, Map<String, Object> dataMap, boolean isTempData, Input input, boolean isUpdate, String pkField, UserInfo userInfo) {
		// Upper-cased, so for example person becomes PERSON, and PERSON_TEMP in temp mode.
		String tableName = dirInfo.getTableName().toUpperCase();

		PluginExecuter currBeforePlugIn;
		PluginExecuter currBackPlugIn;

		// Stays null in temp mode, where no plugins run.
		DirInfoPlugInContext pluginContext = null;
		if (isTempData) {
			// 临模式转化为临时表
			tableName = tableName + "_TEMP";
		} else {
			pluginContext = new DirInfoPlugInContext();
			pluginContext.setDirInfo(dirInfo);
			pluginContext.setPlugInEnum(isUpdate ? PlugInEnums.update : PlugInEnums.save);
			pluginContext.setInput(input);
			pluginContext.setUserInfo(userInfo);
			pluginContext.addDataMap(dataMap);
			// The table-level plugins created with this code run before any SQL is built, so they
			// can still change dataMap.
			currBeforePlugIn = PluginExecuter.create("013108000000", dirPlugInQueryApi, dirInfo.getId());
			currBeforePlugIn.excute(pluginContext);

			DirItemHandlePluginExecuter dirItemPlugIn = DirItemHandlePluginExecuter.create(dirItemPlugInQueryApi, dirInfo.getId());
			// Item plugins run before the MD5 is taken, so any value they rewrite is part of the
			// hash.
			handlePluginItem(dataMap, dirInfo, dirItemPlugIn);
		}
		Set<AbstractDirItem> dirItems = dirInfo.getAbstractDirItems();
		// Computed for updates as well as inserts, from the map as it stands after the plugins
		// have run.
		String md5Code = DirDataUtils.getMd5Code(dirInfo, dataMap);
		dataMap.put("PK_MD5", md5Code);
		// For updates, the ID the caller supplied is returned unchanged, and it may be null.
		String id = (String) dataMap.get("ID");

		SqlParameterSource namedParameters = null;
		String sql = null;
		if (isUpdate) {
			namedParameters = createUpdateSqlParameterSource(dirInfo, dirItems, dataMap, isTempData, userInfo);
			// Any pkField other than PK_MD5 selects the ID-keyed statement.
			if ("PK_MD5".equals(pkField)) {
				sql = saveDataHolder.createUpdateSqlMd5(tableName, dirItems, isTempData);
			} else {
				sql = saveDataHolder.createUpdateSqlID(tableName, dirItems, isTempData);
			}
		} else {

			// A blank or missing ID gets a fresh UUID, written back into dataMap so both the
			// caller and the parameter source see it.
			if (StringUtils.isBlank(id)) {
				id = UUID.randomUUID();
				dataMap.put("ID", id);
			}
			// Parameters are built only after ID and PK_MD5 are in the map, so both get bound.
			namedParameters = createAddSqlParameterSource(dirInfo, dirItems, dataMap, isTempData, userInfo);
			sql = saveDataHolder.createInsertSql(tableName, dirItems, isTempData);
		}

		saveDataApiHolder.update(sql, namedParameters);
		if (!isTempData) {
			// The after plugins run only once the statement has returned; if update throws, they
			// are skipped.
			currBackPlugIn = PluginExecuter.create("013108000001", dirPlugInQueryApi, dirInfo.getId());
			currBackPlugIn.excute(pluginContext);
		}
		return id;
	}

	/**
	 * 字典条目插件
	 *
	 * @param dataMap
	 *            数据Map对象
	 * @param dirInfo
	 *            字典对象
	 * @param dirItemPlugIn
	 *            字典条目插件
	 */
	private void handlePluginItem(Map<String, Object> dataMap, AbstractDirInfo dirInfo, DirItemHandlePluginExecuter dirItemPlugIn) {
		// Runs once per dictionary item, each time with a fresh context over the same dataMap, so
		// a change made for one item is visible to the plugins of items handled after it.
		Set<AbstractDirItem> dirItems = dirInfo.getAbstractDirItems();
		for (AbstractDirItem dirItem : dirItems) {
			DirItemPlugInContext pluginContext = new DirItemPlugInContext();
			pluginContext.setDirItem(dirItem);
			pluginContext.setData(dataMap);
			pluginContext.setDirInfo(dirInfo);
			dirItemPlugIn.excute(pluginContext, dirItem);
		}
	}

	/**
	 * 批量保存数据
	 *
	 * @param dirInfo
	 *            字典对象
	 * @param dataList
	 *            保存数据，不能为null
	 * @param isTempData
	 *            是否为临时表
	 * @param isUpdate
	 *            是否为更新表
	 * @param pkField
	 *            主键字段名称，如果是更新的时候才会用到
	 * @return List<String> 返回给定list的id
	 */
	private List<String> putDirInfoData(AbstractDirInfo dirInfo, List<Map<String, Object>> dataList, boolean isTempData, Input input, boolean isUpdate,
			String pkField, UserInfo userInfo) {
		String tableName = dirInfo.getTableName().toUpperCase();

		PluginExecuter currBeforePlugIn;
		PluginExecuter currBackPlugIn;

		DirInfoPlugInContext pluginContext = null;
		// Stays null in temp mode, which is how the loop below skips item plugins for temporary
		// data.
		DirItemHandlePluginExecuter dirItemPlugIn = null;
		// 批处理SQL的start
		if (isTempData) {
			// 临模式转化为临时表
			tableName = tableName + "_TEMP";
		} else {
			// 当为业务数据时，执行业务数据前插件
			pluginContext = new DirInfoPlugInContext();
			pluginContext.setDirInfo(dirInfo);
			// The before plugins see the whole list at once, before any row is hashed or given an
			// ID.
			pluginContext.setDatas(dataList);
			pluginContext.setPlugInEnum(isUpdate ? PlugInEnums.update : PlugInEnums.save);
			pluginContext.setInput(input);
			pluginContext.setUserInfo(userInfo);
			currBeforePlugIn = PluginExecuter.create("013108000000", dirPlugInQueryApi, dirInfo.getId());
			currBeforePlugIn.excute(pluginContext);
			dirItemPlugIn = DirItemHandlePluginExecuter.create(dirItemPlugInQueryApi, dirInfo.getId());
		}
		// 根据不同的情况生成Insert语句或Update语句

		Set<AbstractDirItem> dirItems = dirInfo.getAbstractDirItems();
		List<SqlParameterSource> sqlParameterSources = new ArrayList<SqlParameterSource>();
		SqlParameterSource namedParameters = null;
		List<String> ids = new ArrayList<String>();
		Iterator<Map<String, Object>> it = dataList.iterator();
		Map<String, Object> dataMap = null;
		// Each map is changed in place: item plugins, PK_MD5, a generated ID for inserts, and the
		// formatted and encrypted parameter values.
		while (it.hasNext()) {
			dataMap = it.next();
			if (dirItemPlugIn != null) {
				handlePluginItem(dataMap, dirInfo, dirItemPlugIn);
			}
			String md5Code = DirDataUtils.getMd5Code(dirInfo, dataMap);
			dataMap.put("PK_MD5", md5Code);
			String id = (String) dataMap.get("ID");

			if (isUpdate) {
				namedParameters = createUpdateSqlParameterSource(dirInfo, dirItems, dataMap, isTempData, userInfo);
			} else {
				if (StringUtils.isBlank(id)) {
					id = UUID.randomUUID();
					dataMap.put("ID", id);
				}
				namedParameters = createAddSqlParameterSource(dirInfo, dirItems, dataMap, isTempData, userInfo);
			}
			// ids keeps the list order; for updates it may hold null entries for rows that had no
			// ID.
			ids.add(id);
			sqlParameterSources.add(namedParameters);
		}

		// One SQL text serves every row because all rows share the same dictionary items.
		String sql = null;
		if (isUpdate) {
			if ("PK_MD5".equals(pkField)) {
				sql = saveDataHolder.createUpdateSqlMd5(tableName, dirItems, isTempData);
			} else {
				sql = saveDataHolder.createUpdateSqlID(tableName, dirItems, isTempData);
			}
		} else {
			sql = saveDataHolder.createInsertSql(tableName, dirItems, isTempData);
		}
		// All rows go in a single batch call; no chunking by BATCH_NUM happens in this method.
		saveDataApiHolder.batchUpdate(sql, sqlParameterSources.toArray(new SqlParameterSource[] {}));

		if (!isTempData) {
			// 当为业务数据时，执行业务数据后插件
			currBackPlugIn = PluginExecuter.create("013108000001", dirPlugInQueryApi, dirInfo.getId());
			// Runs only after the whole batch; if batchUpdate throws, the after plugins are
			// skipped.
			currBackPlugIn.excute(pluginContext);
		}
		return ids;
	}

	/**
	 * 批量存储数据
	 *
	 * @param dirInfo
	 *            字典对象
	 * @param dataList
	 *            数据
	 * @param isTempData
	 *            是否临时表
	 * @param userInfo
	 *            用户对象
	 * @param input 请求对象
	 * @return SaveResult 返回保存信息，
	 */
	@Override
	public SaveResult saveOrUpdateDirInfoData(AbstractDirInfo dirInfo, List<Map<String, Object>> dataList, boolean isTempData, UserInfo userInfo, Input input) {
		return saveOrUpdateDirInfoData(dirInfo, dataList, isTempData, null, userInfo, input);
	}

	/**
	 * 批量保存数据
	 *
	 * @param dirInfo
	 *            字典对象
	 * @param dataList
	 *            保存数据，不能为null
	 * @param isTempData
	 *            是否为临时表
	 * @param onSaveAfter
	 *            每批保存后执行的回调
	 * @param input 请求对象
	 * @return SaveResult 返回保存信息，
	 */
	@Override
	public SaveResult saveOrUpdateDirInfoData(AbstractDirInfo dirInfo, List<Map<String, Object>> dataList, boolean isTempData, OnSaveAfter onSaveAfter, UserInfo userInfo, Input input) {
		// The total recorded here is the list size, duplicates included.
		SaveResult saveResult = new SaveResult(dataList.size());
		String tableName = dirInfo.getTableName().toUpperCase();

		PluginExecuter currBeforePlugIn;
		PluginExecuter currBackPlugIn;

		DirInfoPlugInContext pluginContext = null;
		// 批处理SQL的start
		if (isTempData) {
			// 临模式转化为临时表
			tableName = tableName + "_TEMP";
		} else {
			// 当为业务数据时，执行业务数据前插件
			pluginContext = new DirInfoPlugInContext();
			pluginContext.setDirInfo(dirInfo);
			pluginContext.setDatas(dataList);
			pluginContext.setPlugInEnum(PlugInEnums.saveOrUpdate);
			pluginContext.setInput(input);
			pluginContext.setUserInfo(userInfo);
			currBeforePlugIn = PluginExecuter.create("013108000000", dirPlugInQueryApi, dirInfo.getId());
			currBeforePlugIn.excute(pluginContext);
		}
		// 根据不同的情况生成Insert语句或Update语句

		Set<AbstractDirItem> dirItems = dirInfo.getAbstractDirItems();
		// Both statements are built once and reused for every chunk.
		String insertSql = saveDataHolder.createInsertSql(tableName, dirItems, isTempData);
		String updateSql = saveDataHolder.createUpdateSqlMd5(tableName, dirItems, isTempData);

		boolean isSave = true;
		boolean isUpdate = true;
		// With no input, both flags stay on. The isNotSave and isNotUpdate parameters turn off
		// running inserts or updates, but the parameters for the skipped kind are still built.
		if (input != null) {
			isSave = !input.getBooleanParameter(InputRules.isNotSave);
			isUpdate = !input.getBooleanParameter(InputRules.isNotUpdate);
		}

		// Keyed by PK_MD5, so within one chunk a later row with the same hash replaces an earlier
		// one, and only the last of them is written.
		Map<String, Map<String, Object>> pkDataMap = new HashMap<String, Map<String, Object>>();
		SqlParameterSource insertParam = null;
		SqlParameterSource updateParam = null;

		List<SqlParameterSource> insertParams = new ArrayList<SqlParameterSource>();
		List<SqlParameterSource> updateParams = new ArrayList<SqlParameterSource>();

		Map<String, Object> dataMap = null;
		// Unlike the putDirInfoData forms, item plugins run here for temporary data too.
		DirItemHandlePluginExecuter dirItemPlugIn = DirItemHandlePluginExecuter.create(dirItemPlugInQueryApi, dirInfo.getId());
		int num = 0;
		Iterator<Map<String, Object>> it = dataList.iterator();
		while (it.hasNext()) {
			// num counts every row, duplicates included, and becomes successCount at the end.
			num++;
			dataMap = it.next();
			handlePluginItem(dataMap, dirInfo, dirItemPlugIn);
			String md5Code = DirDataUtils.getMd5Code(dirInfo, dataMap);
			// 以md5码为键，过滤掉重复的数据
			dataMap.put("PK_MD5", md5Code);
			pkDataMap.put(md5Code, dataMap);

			// Flushes every BATCH_NUM rows and after the last row. For example, 2500 rows flush at
			// 1000, 2000 and 2500, so each IN query carries at most 1000 hashes.
			if (num % BATCH_NUM == 0 || it.hasNext() == false) {
				DataQuery dataQuery = DataQuery.create(tableName);
				dataQuery.addSelectField("ID");
				dataQuery.addSelectField("PK_MD5");
				// Looks up existing rows by hash in the same table the writes go to, temp or not.
				dataQuery.add(DataCriteria.in("PK_MD5", pkDataMap.keySet()));
				List<Map<String, Object>> list = jdbcQuerier.queryForList(dataQuery);
				if (list != null && list.size() > 0) {
					for (Map<String, Object> store : list) {
						String pkVal = (String) store.get("PK_MD5");
						Map<String, Object> updateDataMap = pkDataMap.get(pkVal);
						// This is null when an earlier stored row with the same PK_MD5 already
						// matched and removed the hash, so only the first such stored row is
						// updated.
						if (updateDataMap != null) {
							// The stored ID replaces the incoming one so the update targets the
							// existing row. populate then overlays the incoming values onto store,
							// and store, not the incoming map, becomes the update parameters.
							updateDataMap.put("ID", store.get("ID"));
							populate(updateDataMap, store);// 把原来的数据填充一部分到目标链表中。
							updateParam = createUpdateSqlParameterSource(dirInfo, dirItems, store, isTempData, userInfo);
							updateParams.add(updateParam);
							// Removing each matched hash leaves pkDataMap holding only the rows to
							// insert.
							pkDataMap.remove(pkVal);
						}
					}
				}

				// Every hash with no stored row becomes an insert; unlike putDirInfoData, no UUID
				// is assigned here.
				for (Map.Entry<String, Map<String, Object>> entity : pkDataMap.entrySet()) {
					Map<String, Object> addDataMap = entity.getValue();
					insertParam = createAddSqlParameterSource(dirInfo, dirItems, addDataMap, isTempData, userInfo);
					insertParams.add(insertParam);
				}

				if (updateParams.size() > 0 && isUpdate) {
					SqlParameterSource[] updates = updateParams.toArray(new SqlParameterSource[updateParams.size()]);
					saveDataApiHolder.batchUpdate(updateSql, updates);
					// Counts are added only when the batch actually ran.
					saveResult.addUpdateCount(updateParams.size());
				}

				if (insertParams.size() > 0 && isSave) {
					SqlParameterSource[] inserts = insertParams.toArray(new SqlParameterSource[insertParams.size()]);
					saveDataApiHolder.batchUpdate(insertSql, inserts);
					saveResult.addSaveCount(insertParams.size());
				}

				if (onSaveAfter != null) {
					// Gets the number of rows left for insert in this chunk, reported even when
					// isSave has turned inserts off.
					onSaveAfter.execute(input, pkDataMap.size());
				}

				// Cleared after the callback so the callback still sees this chunk's count, and
				// the next chunk starts empty.
				pkDataMap.clear();
				insertParams.clear();
				updateParams.clear();
			}
		}
		// The after plugins run once, after all chunks. With an empty list no query is made, but
		// both plugin runs still happen for non-temporary data.
		if (!isTempData) {
			// 当为业务数据时，执行业务数据后插件
			currBackPlugIn = PluginExecuter.create("013108000001", dirPlugInQueryApi, dirInfo.getId());
			currBackPlugIn.excute(pluginContext);
		}
		saveResult.setSuccessCount(num);
		return saveResult;
	}

	/**
	 * 批量保存数据
	 *
	 * @param dirInfo
	 *            字典对象
	 * @param isTempData
	 *            是否为临时表
	 * @param batchSubmit
	 *            分批提供数据的对象
	 * @param input 请求对象
	 * @return SaveResult 返回保存信息
	 */
	@Override
	public SaveResult saveOrUpdateDirInfoData(AbstractDirInfo dirInfo, boolean isTempData, BatchSubmit batchSubmit, UserInfo userInfo, Input input) {
		// The overall total comes from batchSubmit.getTotal, not from the chunks actually
		// delivered.
		SaveResult saveResult = new SaveResult(batchSubmit.getTotal());
		// Closes the source in finally, so it is closed even when a chunk throws.
		try {
			SaveResult result = null;
			List<Map<String, Object>> dataList = null;
			// Each chunk goes through the full list upsert, so the before and after plugins run
			// once per chunk, and duplicate hashes are merged only within each 1000 rows of a
			// chunk.
			while (batchSubmit.hasNext()) {
				dataList = batchSubmit.next();
				result = saveOrUpdateDirInfoData(dirInfo, dataList, isTempData, userInfo, input);
				saveResult.addSaveCount(result.getSaveCount());
				saveResult.addUpdateCount(result.getUpdateCount());
				saveResult.addSuccessCount(result.getSuccessCount());
			}
		} finally {
			// 关闭批量提交对象
			batchSubmit.close();
		}
		return saveResult;
	}

	/**
	 * 生成保存参数对象
	 *
	 * @param dirInfo
	 *            字典对象
	 * @param dirItems
	 *            字典条目列表
	 * @param dataMap
	 *            数据
	 * @param isTempData
	 *            是否为临时表
	 * @return SqlParameterSource 返回参数对象
	 */
	private SqlParameterSource createAddSqlParameterSource(AbstractDirInfo dirInfo, Set<? extends AbstractDirItem> dirItems, Map<String, Object> dataMap, boolean isTempData, UserInfo userInfo) {
		// Editable items are formatted by the holder; other items are set to null before the
		// system fields are added.
		for (AbstractDirItem dirItem : dirItems) {
			if (dirItem != null) {
				if ("1".equals(dirItem.getIsEdit())) {
					saveDataHolder.formatParamMap(dataMap, dirItem, isTempData, userInfo);
				} else {
					// 只有当为可编辑的数据才能进行保存
					dataMap.put(dirItem.getFieldName(), null);
				}
			}
		}
		// System fields are added after item formatting, so they are set for every insert whatever
		// the items did.
		saveDataHolder.setAddSysFieldInfo(dataMap, dirInfo, userInfo);// 对于系统字段，只要字典对象体都需要添加到Map中
		if (!isTempData) {
			try {
				// Encryption comes last, after formatting and system fields; an EncryptException
				// surfaces as an unchecked IllegalStateException.
				dataAuthHolder.encrypt(dataMap, dirInfo, dirInfo.getAbstractDirItems());
			} catch (EncryptException e) {
				throw new IllegalStateException(e);
			}
		}
		return new MapSqlParameterSource(dataMap);
	}

	/**
	 * 生成更新参数对象
	 *
	 * @param dirInfo
	 *            字典对象
	 * @param dirItems
	 *            字典条目
	 * @param dataMap
	 *            参数Map对象
	 * @param isTempData
	 *            是否为临时表
	 * @return SqlParameterSource 返回参数对象
	 */
	private SqlParameterSource createUpdateSqlParameterSource(AbstractDirInfo dirInfo, Set<? extends AbstractDirItem> dirItems, Map<String, Object> dataMap, boolean isTempData, UserInfo userInfo) {

		// Unlike the insert form, items that are not editable keep whatever value the map already
		// holds instead of being nulled.
		for (AbstractDirItem dirItem : dirItems) {
			if (dirItem != null) {
				if ("1".equals(dirItem.getIsEdit())) {
					saveDataHolder.formatParamMap(dataMap, dirItem, isTempData, userInfo);
				}
			}
		}
		// Update system fields are set after item formatting and before encryption, the same order
		// the insert form uses.
		saveDataHolder.setUpdateSysFieldInfo(dataMap, dirInfo, userInfo);// 对于系统字段，只要字典对象体都需要添加到Map中
		if (!isTempData) {
			try {
				// Encryption covers the dictionary's items for non-temporary data only; failures
				// become IllegalStateException as in the insert form.
				dataAuthHolder.encrypt(dataMap, dirInfo, dirInfo.getAbstractDirItems());
			} catch (EncryptException e) {
				throw new IllegalStateException(e);
			}
		}
		return new MapSqlParameterSource(dataMap);
	}

	/**
	 * 去掉查询出的数据中的编辑者及有效标识字段，再用dataMap中的数据覆盖store。
	 * @param dataMap
	 * @param store
	 */
	private void populate(Map<String, Object> dataMap, Map<String, Object> store) {
		// Drops the stored editor and validity fields, so they reach the update only if the
		// incoming map supplies them.
		store.remove("EDITUSER");
		store.remove("EDITUSER_ID");
		store.remove("EDITDEPT");
		store.remove("EDITDEPT_ID");
		store.remove("IS_VALID");

		// Incoming values win over stored ones for every key the two maps share.
		for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
			store.put(entry.getKey(), entry.getValue());
		}

	}

	public JdbcQuerier getJdbcQuerier() {
		return jdbcQuerier;
	}

	/**
	 * Must be called before the list form of saveOrUpdateDirInfoData runs, since its existing-row
	 * lookup uses this querier.
	 */
	public void setJdbcQuerier(JdbcQuerier jdbcQuerier) {
		this.jdbcQuerier = jdbcQuerier;
	}

	public SaveDataApiHolder getSaveDataApiHolder() {
		return saveDataApiHolder;
	}

	/**
	 * Every write path sends its SQL through this holder, so it must be set before any add, update
	 * or save call.
	 */
	public void setSaveDataApiHolder(SaveDataApiHolder saveDataApiHolder) {
		this.saveDataApiHolder = saveDataApiHolder;
	}

}
