/*
 * Fills a directory's formal and _TEMP tables with rows D1 to D4 and deletes from them. Deleting
 * by an id list touches only the table picked by the boolean flag. Deleting by query removes only
 * matching rows and returns their count.
 */
package com.ixvera.component.delete;

import static org.junit.Assert.assertEquals;

import com.ixvera.component.ComponentTestSupport;
import com.ixvera.query.query.DataQuery;
import com.ixvera.query.query.ui.DataCriteria;

import javax.annotation.Resource;

import org.junit.Test;

public class DeleteDataTest extends ComponentTestSupport {

	@Resource(name = "deleteDataApiImpl")
	private DeleteDataApi deleteDataApi;

	private String ids(String table) {
		// Joining the remaining IDs in order turns a table's state into one comparable string,
		// such as D2,D4.
		return String.join(",", jdbc().queryForList("select ID from " + table + " order by ID", String.class));
	}

	@Test
	public void deletesByIdsAndByQuery() {
		dirInfo("Q_DEL", "QDEL", "删除", "Q_DEL", item("QD1", "NAME", "名称", SHORT_TEXT, 1));
		for (String t : new String[] { "Q_DEL", "Q_DEL_TEMP" }) {
			for (String id : new String[] { "D1", "D2", "D3", "D4" }) {
				jdbc().update("insert into " + t + " (ID, NAME) values (?, ?)", id, "n" + id);
			}
		}
		// With the flag false only the formal table loses rows; the _TEMP table keeps all four.
		deleteDataApi.deleteDirInfoData("Q_DEL", "D1,D3", false);
		assertEquals("D2,D4", ids("Q_DEL"));
		assertEquals("D1,D2,D3,D4", ids("Q_DEL_TEMP"));
		deleteDataApi.deleteDirInfoData("Q_DEL", "D2", true);
		assertEquals("D1,D3,D4", ids("Q_DEL_TEMP"));

		DataQuery query = DataQuery.create("Q_DEL_TEMP").add(DataCriteria.in("NAME", new String[] { "nD1", "nD4", "nX" }));
		// Of the three names, only nD1 and nD4 exist in the _TEMP table, which holds D1, D3 and D4
		// at this point, so the count is 2 and D3 remains.
		assertEquals(2, deleteDataApi.deleteDataByDataQuery(query));
		assertEquals("D3", ids("Q_DEL_TEMP"));
		assertEquals("D2,D4", ids("Q_DEL"));
	}
}
