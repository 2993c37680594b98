/*
 * Builds HTML markup strings for directory-driven pages: a search form, a grid header row, edit
 * and view forms split into group tables, an export form and a numbered fill-in description. Items
 * arrive as sets of AbstractDirItem and are sorted with DirItemHolder.getSortDirItem. Flags are
 * kept only when they equal "1", and each cell comes from the injected DirItemPageHolder unless a
 * CustomLabel bean named by the item's custom label code supplies its own markup. Edit and view
 * share one flow: key the authorized items by field name, add five hidden public items, give each
 * DirGroup the items it lists as its own table, then render the rest in an ungrouped table. That
 * flow changes the items' sort numbers and can write item default values into the caller's
 * dataMap.
 */
package com.ixvera.component.page;

import com.ixvera.component.page.label.CustomLabel;
import com.ixvera.component.page.label.LabelBean;
import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.entity.DirGroup;
import com.ixvera.dirInfo.entity.DirGroupItem;
import com.ixvera.dirInfo.entity.DirInfo;
import com.ixvera.dirInfo.entity.DirItem;
import com.ixvera.dirInfo.holder.DirItemHolder;
import com.ixvera.dirInfo.holder.ParseDirItemElement;
import com.ixvera.dirInfo.holder.ParseDirItemFieldType;
import com.ixvera.dirInfo.holder.PublicDirItemHolder;
import com.ixvera.framework.spring.BeanRepository;
import com.ixvera.framework.utils.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * Registered under an explicit bean name, in the same way this class injects its cell renderer by
 * name.
 */
@Service("dirInfoPageHolder")
public class DirInfoPageHolder {

    /**
     * Renders the single cells for search, edit, view and export; this class only arranges those
     * cells into rows and tables.
     */
    @Resource(name = "dirItemPageHolder")
    private DirItemPageHolder dirItemPageHolder;

    /**
     * Lays out three label/input slots per row, matching the six-column colgroup. The counter i
     * counts slots, not items: a row opens when i is a multiple of 3 and closes when i reaches the
     * next multiple. If no item qualifies, the result is an empty table inside the form.
     */
    public String searchFillinForm(Set<? extends AbstractDirItem> authDirItems) {
        StringBuffer sb = new StringBuffer();
        sb.append("<form id=\"search_form\" method=\"post\" style=\"margin:0px; padding:0px;max-height:300px;\" >")
                .append("<table style=\"width:100%;\" class=\"u-table\">");
        sb.append("<colgroup><col width=\"12%\" /><col width=\"20%\" /><col width=\"12%\" /><col width=\"20%\" /><col width=\"12%\" /><col width=\"20%\" /></colgroup>");
        int i = 0;
        // The sorted order decides which slot, and so which row, each item lands in.
        TreeSet<? extends AbstractDirItem> dirItems = DirItemHolder.getSortDirItem(authDirItems);
        for (AbstractDirItem dirItem : dirItems) {
            // Only items whose query flag is "1" and that are not empty items become search
            // fields.
            if (!"1".equals(dirItem.getIsQuery())) {
                continue;
            }
            if (PageUtils.isEmptyItem(dirItem)) {
                continue;
            }
            if (i % 3 == 0) {
                sb.append("<tr>");
            }
            // A custom label may take one to three slots, and may pad and close the current row
            // itself. The return value includes that padding, so i stays aligned with the real row
            // position; zero means no custom label applies.
            int cellNum = this.getIndexTab(sb, i, dirItem);
            if (cellNum > 0) {
                i += cellNum;
            } else {
                // Default rendering counts as one slot, which the padding below treats as two td
                // cells.
                sb.append(dirItemPageHolder.resolveSearchItem(dirItem));
                i++;
            }

            if (i % 3 == 0) {
                sb.append("</tr>");
            }
        }

        // Pads the last row with empty slots. For example, five items end at i=5, and 5 % 3 = 2
        // leaves one slot free, so two empty cells are added; i % 3 = 1 leaves two slots, so four
        // cells are added.
        if (i % 3 == 1) {
            sb.append("<td></td><td></td><td></td><td></td></tr>");
        } else if (i % 3 == 2) {
            sb.append("<td></td><td></td></tr>");
        }
        sb.append("</table></form>");
        return sb.toString();
    }


    /**
     * Builds only the thead of a grid: a checkbox column, then one th for each item whose list
     * flag is "1". Each th carries field, formatter, width, sortable, itemRemark and align
     * attributes for the client-side grid. The formatter chain is first-match: lack of
     * authorization beats every type-based formatter.
     */
    public String gridFillin(Set<? extends AbstractDirItem> authDirItems, Set<String> authItemIds) {
        StringBuffer sb = new StringBuffer();
        TreeSet<? extends AbstractDirItem> dirItems = DirItemHolder
                .getSortDirItem(authDirItems);
        sb.append("<thead><tr>");
        //复选框列
        sb.append("<th field = \"ck\" checkbox = \"true\"></th>");
        for (AbstractDirItem dirItem : dirItems) {
            if (!"1".equals(dirItem.getIsList())) {
                continue;
            }
            if (PageUtils.isEmptyItem(dirItem)) {
                continue;
            }
            String itemName = dirItem.getItemName();
            // The unit is shown in brackets after the name, e.g. name "Area" and unit "m2" give
            // "Area(m2)".
            if (StringUtils.isNotBlank(dirItem.getUnit())) {
                itemName = itemName + "(" + dirItem.getUnit() + ")";
            }

            sb.append("<th field = \"").append(dirItem.getFieldName()).append("\" ");
            // A null authItemIds means no per-item restriction; a non-null set hides every item
            // whose id it lacks.
            if (authItemIds != null && !authItemIds.contains(dirItem.getId())) {
                sb.append(" formatter = \"format_no_auth\" ");
            } else if (ParseDirItemFieldType.isDate(dirItem)) {
                // Two specific date data format codes select the time and year-month formatters;
                // every other date item falls back to format_date.
                if ("013008004".equals(dirItem.getDataFormat())) {
                    sb.append(" formatter = \"format_time\" ");
                } else if ("013008009".equals(dirItem.getDataFormat())) {
                    sb.append(" formatter = \"format_ymdate\" ");
                } else {
                    sb.append(" formatter = \"format_date\" ");
                }
            } else if (ParseDirItemFieldType.isFile(dirItem)) {
                sb.append(" formatter = \"format_file\" ");
            } else if ("AUDIT_STATUS".equals(dirItem.getFieldName())) {
                sb.append(" formatter = \"format_check\" ");
            } else if ("1".equals(dirItem.getIsEncrypt()) && authItemIds != null) {
                sb.append(" formatter = \"format_encrypt\" ");
            } else if ("INSERTTYPE".equals(dirItem.getFieldName())) {
                sb.append(" formatter = \"format_insert_type\" ");
            }
            sb.append(" width=\"" + PageUtils.getWidthfieldType(dirItem) + "\"");
            sb.append(" sortable = true ");
            String itemRemark = dirItem.getItemRemark();
            // A blank remark is replaced by a fixed placeholder text, so the attribute is never
            // empty.
            if (StringUtils.isBlank(itemRemark)) {
                itemRemark = "无说明";
            }
            sb.append(" itemRemark = \"" + itemRemark + "\" ");
            sb.append(" align = \"center\" >").append(itemName).append("</th>");
        }
        sb.append("</tr></thead>");
        return sb.toString();
    }

    /**
     * 生成编辑表单页面
     */
    public String resolveEditForm(AbstractDirInfo dirInfo, Set<? extends AbstractDirItem> authDirItems, Map<String, Object> dataMap) {
        // Renders without groups, so every editable item goes into the single ungrouped table in
        // two-column layout.
        return resolveEditForm(dirInfo, authDirItems, null, dataMap, false);
    }

    public String resolveEditForm(AbstractDirInfo dirInfo, Set<? extends AbstractDirItem> authDirItems, List<DirGroup> dirGroups) {
        // Renders groups without a data map, so item default values are not copied into any map.
        return resolveEditForm(dirInfo, authDirItems, dirGroups, null, false);
    }

    public String resolveEditForm(AbstractDirInfo dirInfo, Set<? extends AbstractDirItem> authDirItems, List<DirGroup> dirGroups, Map<String, Object> dataMap) {
        return resolveEditForm(dirInfo, authDirItems, dirGroups, dataMap, false);
    }

    /**
     * Keeps only items whose edit flag is "1", keyed by field name; a later item with the same
     * field name replaces an earlier one. A null item set is treated as empty, which leads to the
     * no-authorization message.
     */
    public String resolveEditForm(AbstractDirInfo dirInfo, Set<? extends AbstractDirItem> authDirItems, List<DirGroup> dirGroups, Map<String, Object> dataMap, boolean isSingle) {
        if (authDirItems == null) {
            authDirItems = new HashSet<>(0);
        }
        StringBuffer form = new StringBuffer();
        // The form id is the directory code. Multipart encoding lets file fields be submitted with
        // the form.
        form.append("<form id=\"" + dirInfo.getDirCode() + "\" class=\"u-form\" method=\"post\" enctype=\"multipart/form-data\" style=\"width:100%;\" >");
        boolean hasItems = false;
        Map<String, AbstractDirItem> dirItemMap = new HashMap<>();
        for (AbstractDirItem authItem : authDirItems) {
            if (!"1".equals(authItem.getIsEdit())) {
                continue;
            }
            dirItemMap.put(authItem.getFieldName(), authItem);
            if (!"1".equals(authItem.getIsHidden())) {
                hasItems = true;
            }
        }
        // Hidden items alone do not count: at least one visible editable item is needed, otherwise
        // only the fixed message is returned.
        if (!hasItems) {
            form.append("该表单您没有授权的信息项");
            form.append("</form>");
            return form.toString();
        }
        // The public items are added after the check above, so they never make a form count as
        // having items. They replace any authorized item with the same field name.
        addPublicDIrItem(dirItemMap);

        Set<AbstractDirItem> gItems = null;
        // Each group claims its items from dirItemMap and removes them. An item therefore appears
        // in at most one group: the first group in list order wins, and later groups skip it.
        if (dirGroups != null && dirGroups.size() > 0) {
            for (DirGroup dirGroup : dirGroups) {
                Set<DirGroupItem> groupDirItems = dirGroup.getDirGroupItems();
                gItems = new HashSet<>();
                if (groupDirItems != null && groupDirItems.size() > 0) {
                    for (DirGroupItem dirGroupItem : groupDirItems) {
                        AbstractDirItem dirItem = dirGroupItem.getDirItem();
                        if (dirItem == null) {
                            continue;
                        }
                        AbstractDirItem store = dirItemMap.get(dirItem.getFieldName());
                        if (store == null) {
                            continue;
                        }
                        // Overwrites the item's own sort number with the group's, so ordering
                        // inside a group follows the group definition.
                        store.setSortNo(dirGroupItem.getSortNo());
                        gItems.add(store);
                        dirItemMap.remove(dirItem.getFieldName());
                    }
                }
                // A group that matched no authorized item is left out entirely, including its
                // title.
                if (gItems.size() > 0) {
                    form.append(warpEditDirItem(dirGroup, gItems, dataMap, isSingle));
                }
            }
        }
        // Whatever no group claimed, including the public hidden items, goes into one untitled
        // table.
        if (dirItemMap.size() > 0) {
            gItems = new HashSet<>(dirItemMap.values());
            form.append(warpEditDirItem(null, gItems, dataMap, isSingle));
        }

        form.append("</form>");
        return form.toString();
    }


    /**
     * Renders one group as a table with one label/value pair per row in single mode, or two pairs
     * per row otherwise. Hidden items are collected separately and appended after the table. An
     * item's non-blank default value overwrites the same key in dataMap before rendering.
     */
    private String warpEditDirItem(DirGroup dirGroup, Set<? extends AbstractDirItem> groupDirItems, Map<String, Object> dataMap, boolean isSingle) {
        int colNum = isSingle ? 1 : 2;
        StringBuffer form = new StringBuffer();
        StringBuffer hiddenForm = new StringBuffer();
        form.append("<div style=\"padding-top:2px;\">");
        if (dirGroup != null) {
            form.append("<div class=\"the_title\" style=\"width:99.8%;\">" + dirGroup.getGroupName() + "</div>");
        }
        form.append("<table class=\"form-table u-table\" border=\"1\" style=\"border-collapse:separate;padding:5px;\">");
        if (isSingle) {
            form.append("<colgroup><col width=\"30%\" /><col width=\"70%\" /></colgroup>");
        } else {
            form.append("<colgroup><col width=\"20%\" /><col width=\"30%\" /><col width=\"20%\" /><col width=\"30%\" /></colgroup>");
        }
        TreeSet<? extends AbstractDirItem> groupItems = DirItemHolder.getSortDirItem(groupDirItems);
        int i = 0;
        boolean hiddenFlag = false;
        for (AbstractDirItem dirItem : groupItems) {
            if (StringUtils.isNotBlank(dirItem.getValue()) && dataMap != null) {
                dataMap.put(dirItem.getFieldName(), dirItem.getValue());
            }
            if (PageUtils.isHidden(dirItem)) {
                hiddenForm.append(dirItemPageHolder.resolveEditItem(dirItem, dataMap));
                continue;
            }
            // An empty item is dropped only when it would start a row; in the middle of a row it
            // is rendered, so the row still gets its second pair.
            if (i % colNum == 0) {
                if (PageUtils.isEmptyItem(dirItem)) {
                    continue;
                }
                form.append("<tr>");
            }
            // A full-row item in two-column mode always gets a row to itself. At i=1 the open row
            // is padded and closed, a new row is opened, and the later i++ brings i to 2, which
            // closes it. At i=0 the extra i++ makes it use both slots, ending at i=2.
            if (PageUtils.isHoldAllRow(dirItem) && !isSingle) {
                if (i % colNum != 0) {
                    form.append("<td></td><td></td></tr><tr>");
                } else {
                    i++;
                }
            }
            // Custom edit markup replaces the default cell but still counts as one slot.
            String customTag = getEditIndexTab(i, colNum, dirItem, dataMap, true);
            if (customTag != null) {
                form.append(customTag);
            } else {
                form.append(dirItemPageHolder.resolveEditItem(dirItem, dataMap));
            }
            i++;
            if (i % colNum == 0) {
                form.append("</tr>");
            }
            // Despite its name, the flag records that at least one visible item was rendered into
            // the table.
            hiddenFlag = true;
        }
        // With no visible item, only the hidden inputs are returned, with no table or group title
        // around them.
        if (hiddenFlag) {
            // In single mode i % 1 is always zero, so this padding only ever fills the second pair
            // of a two-column row.
            if (i % colNum != 0) {
                form.append("<td></td><td></td></tr>");
            }

            form.append("</table></div>");
            form.append(hiddenForm);
        } else {
            return hiddenForm.toString();
        }
        return form.toString();
    }


    /**
     * 生成查看基础信息表单
     */
    public String resolveViewDirInfo(DirInfo dirInfo, Set<? extends AbstractDirItem> authDirItems, Map<String, Object> dataMap) {

        // Renders without groups or item authorization, in two-column layout.
        return resolveViewDirInfo(dirInfo, authDirItems, null, null, dataMap, false);
    }

    /**
     * 生成查看基础信息表单
     * 获取目录组后，将组内属性添加进组，最后剩余的属性既为无组属性
     */
    public String resolveViewDirInfo(DirInfo dirInfo, Set<? extends AbstractDirItem> authDirItems, List<DirGroup> dirGroups, Map<String, Object> dataMap) {
        return resolveViewDirInfo(dirInfo, authDirItems, dirGroups, null, dataMap, false);
    }

    /**
     * 生成查看基础信息表单
     */
    public String resolveViewDirInfo(DirInfo dirInfo, Set<? extends AbstractDirItem> authDirItems, List<DirGroup> dirGroups, Set<String> authItemIds, Map<String, Object> dataMap) {
        // Same as the full version with two-column layout; authItemIds controls which items are
        // shown as not public.
        return resolveViewDirInfo(dirInfo, authDirItems, dirGroups, authItemIds, dataMap, false);
    }

    /**
     * Mirrors resolveEditForm but keeps items whose view flag is "1" and posts without multipart
     * encoding. Groups look items up in an unmodified copy of the map, so one item may appear in
     * several groups. Each group is rendered right after its sort numbers are set, so a later
     * group's renumbering does not affect an earlier group's output.
     */
    public String resolveViewDirInfo(DirInfo dirInfo, Set<? extends AbstractDirItem> authDirItems, List<DirGroup> dirGroups, Set<String> authItemIds, Map<String, Object> dataMap, boolean isSingle) {
        if (authDirItems == null) {
            authDirItems = new HashSet<>(0);
        }
        StringBuffer form = new StringBuffer();
        form.append("<form id=\"" + dirInfo.getDirCode() + "\"  class=\"u-form\" style=\"width:100%;\" >");
        boolean hasItems = false;
        Map<String, AbstractDirItem> dirItemMap = new HashMap<>();
        for (AbstractDirItem authItem : authDirItems) {
            if (!"1".equals(authItem.getIsView())) {
                continue;
            }
            dirItemMap.put(authItem.getFieldName(), authItem);
            if (!"1".equals(authItem.getIsHidden())) {
                hasItems = true;
            }
        }
        if (!hasItems) {
            form.append("该表单您没有授权的信息项");
            form.append("</form>");
            return form.toString();
        }
        addPublicDIrItem(dirItemMap);
        Map<String, AbstractDirItem> dirItemMapBak = new HashMap<>();
        dirItemMapBak.putAll(dirItemMap);

        Set<AbstractDirItem> gItems = null;
        if (dirGroups != null && dirGroups.size() > 0) {
            for (DirGroup dirGroup : dirGroups) {
                Set<DirGroupItem> groupDirItems = dirGroup.getDirGroupItems();
                gItems = new HashSet<>();
                if (groupDirItems != null && groupDirItems.size() > 0) {
                    for (DirGroupItem dirGroupItem : groupDirItems) {
                        AbstractDirItem dirItem = dirGroupItem.getDirItem();
                        if (dirItem == null) {
                            continue;
                        }
                        AbstractDirItem store = dirItemMapBak.get(dirItem.getFieldName());
                        if (store == null) {
                            continue;
                        }
                        store.setSortNo(dirGroupItem.getSortNo());
                        gItems.add(store);
                        // Removal from the working map only keeps grouped items out of the
                        // ungrouped table; lookups above use the copy.
                        dirItemMap.remove(dirItem.getFieldName());
                    }
                }
                if (gItems.size() > 0) {
                    form.append(warpViewDirItem(dirGroup, gItems, dataMap, authItemIds, isSingle));
                }
            }
        }
        if (dirItemMap.size() > 0) {
            gItems = new HashSet<>(dirItemMap.values());
            form.append(warpViewDirItem(null, gItems, dataMap, authItemIds, isSingle));
        }

        form.append("</form>");
        return form.toString();
    }


    /**
     * Same row and slot logic as warpEditDirItem, but each visible cell is a read-only view.
     * Hidden items are still rendered through resolveEditItem so they stay in the form as hidden
     * values.
     */
    private String warpViewDirItem(DirGroup dirGroup, Set<? extends AbstractDirItem> groupDirItems, Map<String, Object> dataMap, Set<String> authItemIds, boolean isSingle) {
        int colNum = isSingle ? 1 : 2;
        StringBuffer form = new StringBuffer();
        StringBuffer hiddenForm = new StringBuffer();
        form.append("<div style=\"padding-top:2px;\">");
        if (dirGroup != null) {
            form.append("<div  class=\"the_title\" style=\"width:99.8%;\">" + dirGroup.getGroupName() + "</div>");
        }
        form.append("<table class=\"form-table u-table\" style=\"border-collapse:separate;padding:5px;\">");
        if (isSingle) {
            form.append("<colgroup><col width=\"30%\" /><col width=\"70%\" /></colgroup>");
        } else {
            form.append("<colgroup><col width=\"20%\" /><col width=\"30%\" /><col width=\"20%\" /><col width=\"30%\" /></colgroup>");
        }

        TreeSet<? extends AbstractDirItem> groupItems = DirItemHolder.getSortDirItem(groupDirItems);
        int i = 0;
        boolean hiddenFlag = false;
        for (AbstractDirItem dirItem : groupItems) {
            if (StringUtils.isNotBlank(dirItem.getValue()) && dataMap != null) {
                dataMap.put(dirItem.getFieldName(), dirItem.getValue());
            }
            if (PageUtils.isHidden(dirItem)) {
                hiddenForm.append(dirItemPageHolder.resolveEditItem(dirItem, dataMap));
                continue;
            }
            if (i % colNum == 0) {
                if (PageUtils.isEmptyItem(dirItem)) {
                    continue;
                }
                form.append("<tr>");
            }
            if (PageUtils.isHoldAllRow(dirItem) && !isSingle) {
                if (i % colNum != 0) {
                    form.append("<td></td><td></td></tr><tr>");
                } else {
                    i++;
                }
            }

            // An item the caller may not see shows its label and a red notice instead of its
            // value. A full-row item's value cell spans the remaining three columns.
            if (authItemIds != null && !authItemIds.contains(dirItem.getId())) {
                form.append("<td class=\"u-item\">" + dirItem.getItemName() + "：</td>");
                if (PageUtils.isHoldAllRow(dirItem) && !isSingle) {
                    form.append("<td colspan=\"3\">");
                } else {
                    form.append("<td >");
                }
                form.append("<span style=\"color:red;padding-left:20px;\" class=\"item-error\">该目录项不公开</span></td>");
            } else if ("*该项数据已加密".equals(dataMap.get(dirItem.getFieldName()))) {
                form.append("<td class=\"u-item\">" + dirItem.getItemName() + "：</td>");
                if (PageUtils.isHoldAllRow(dirItem) && !isSingle) {
                    form.append("<td colspan=\"3\">");
                } else {
                    form.append("<td >");
                }
                form.append("<span style=\"color:red;padding-left:20px;\" class=\"item-error\">该项数据已加密</span></td>");
            } else {
                // Custom view markup, when a label bean provides it, replaces the default view
                // cell.
                String customTag = getEditIndexTab(i, colNum, dirItem, dataMap, false);
                if (customTag != null) {
                    form.append(customTag);
                } else {
                    form.append(dirItemPageHolder.resolveViewItem(dirItem, dataMap));
                }
            }
            i++;
            if (i % colNum == 0) {
                form.append("</tr>");
            }
            hiddenFlag = true;
        }
        if (hiddenFlag) {
            if (i % colNum != 0) {
                form.append("<td></td><td></td></tr>");
            }

            form.append("</table></div>");
            form.append(hiddenForm);
        } else {
            return hiddenForm.toString();
        }
        return form.toString();
    }

    /**
     * Adds five fixed public items, each marked hidden, so they end up as hidden values rather
     * than visible cells. Consecutive sort numbers 400001 to 400005 fix their order among
     * themselves. Each is keyed by its own field name, so it overrides an authorized item of the
     * same name.
     */
    private void addPublicDIrItem(Map<String, AbstractDirItem> dirItemMap) {
        AbstractDirItem dirItem = PublicDirItemHolder.getPublicDirItem("ID");
        dirItem.setIsHidden("1");
        dirItem.setSortNo(400001);
        dirItemMap.put(dirItem.getFieldName(), dirItem);

        dirItem = PublicDirItemHolder.getPublicDirItem("EDITDEPT");
        dirItem.setIsHidden("1");
        dirItem.setSortNo(400002);
        dirItemMap.put(dirItem.getFieldName(), dirItem);

        dirItem = PublicDirItemHolder.getPublicDirItem("EDITDEPT_ID");
        dirItem.setIsHidden("1");
        dirItem.setSortNo(400003);
        dirItemMap.put(dirItem.getFieldName(), dirItem);

        dirItem = PublicDirItemHolder.getPublicDirItem("EDITUSER");
        dirItem.setIsHidden("1");
        dirItem.setSortNo(400004);
        dirItemMap.put(dirItem.getFieldName(), dirItem);

        dirItem = PublicDirItemHolder.getPublicDirItem("EDITUSER_ID");
        dirItem.setIsHidden("1");
        dirItem.setSortNo(400005);
        dirItemMap.put(dirItem.getFieldName(), dirItem);


    }

    /**
     * Returns how many slots a custom search label used, including padding it inserted, or 0 when
     * no bean, label or supported cell count exists so the caller renders the default cell. A
     * label wider than the slots left in the row is moved to a new row. For example, a 3-slot
     * label at index 4 (4 % 3 = 1) pads two slots, closes the row and returns 5, so i becomes 9
     * and the caller closes the new row.
     */
    private int getIndexTab(StringBuffer sb, int index, AbstractDirItem dirItem) {
        int cellNum = 0;
        // The custom label code doubles as a bean name in BeanRepository, and that bean is
        // expected to be a CustomLabel.
        boolean containsBean = StringUtils.isNotBlank(dirItem.getCustomLabelCode()) && BeanRepository.containsBean(dirItem.getCustomLabelCode());
        if (containsBean) {
            CustomLabel customLabel = (CustomLabel) BeanRepository.getBean(dirItem.getCustomLabelCode());
            if (customLabel != null) {
                LabelBean labelBean = customLabel.getIndexLabel(dirItem);
                if (labelBean != null) {
                    switch (labelBean.getCellNum()) {
                        case 1:
                            cellNum = 1;
                            sb.append(labelBean.getCustomLabel());
                            break;
                        case 2:
                            // At the last slot of a row a 2-slot label cannot fit, so one slot is
                            // padded and counted: 1 + 2 = 3.
                            if (index % 3 == 2) {
                                sb.append("<td></td><td></td></tr><tr>");
                                cellNum = 3;
                            } else {
                                cellNum = 2;
                            }
                            sb.append(labelBean.getCustomLabel());
                            break;
                        case 3:
                            if (index % 3 == 1) {
                                sb.append("<td></td><td></td><td></td><td></td></tr><tr>");
                                cellNum = 5;
                            } else if (index % 3 == 2) {
                                sb.append("<td></td><td></td></tr><tr>");
                                cellNum = 4;
                            } else {
                                cellNum = 3;
                            }
                            sb.append(labelBean.getCustomLabel());
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return cellNum;
    }

    /**
     * Returns the custom label's edit or view markup, or null when the item names no registered
     * bean or the bean returns nothing; callers then fall back to default rendering.
     */
    private String getEditIndexTab(int index, int columnNum, AbstractDirItem dirItem, Map<String, Object> dataMap, boolean isEdit) {
        String tag = null;
        boolean containsBean = StringUtils.isNotBlank(dirItem.getCustomLabelCode()) && BeanRepository.containsBean(dirItem.getCustomLabelCode());
        if (containsBean) {
            CustomLabel customLabel = (CustomLabel) BeanRepository.getBean(dirItem.getCustomLabelCode());
            if (customLabel != null) {
                if (isEdit) {
                    tag = customLabel.getEditLabel(dirItem, dataMap);
                } else {
                    tag = customLabel.getViewLabel(dirItem, dataMap);
                }
            }

        }
        return tag;
    }

    /**
     * 生成导出基础信息表单，dirInfo中包含了导出的数据项
     */
    public String resolveExportDirInfo(DirInfo dirInfo, List<DirGroup> dirGroups) {
        // Uses every item of dirInfo, sorted, with no authorization or flag filtering.
        StringBuffer sb = new StringBuffer();
        sb.append("<form style=\"width:100%;\">");

        TreeSet<DirItem> dirItems = DirItemHolder.getSortDirItem(dirInfo.getDirItems());
        if (dirGroups != null && dirGroups.size() > 0) {
            for (DirGroup dirGroup : dirGroups) {
                Set<DirGroupItem> groupDirItems = dirGroup.getDirGroupItems();
                Set<DirItem> gItems = new HashSet<>();

                if (groupDirItems != null && groupDirItems.size() > 0) {
                    for (DirGroupItem dirGroupItem : groupDirItems) {
                        DirItem dirItem = dirGroupItem.getDirItem();
                        if (dirItem == null) {
                            continue;
                        }
                        gItems.add(dirItem);
                    }
                }
                // A group whose items are all missing is skipped, so no empty titled table is
                // produced.
                if (gItems.size() <= 0) {
                    continue;
                }
                // Grouped items are taken out of the ungrouped list by id, not by field name as in
                // edit and view. Removing through the iterator keeps the TreeSet iteration valid.
                Iterator<DirItem> it = dirItems.iterator();
                while (it.hasNext()) {
                    DirItem dirItem = it.next();
                    for (DirItem groupItem : gItems) {
                        if (groupItem.getId().equals(dirItem.getId())) {
                            it.remove();
                            break;
                        }
                    }
                }
                // The group is rendered from its own item objects, so a group item missing from
                // dirInfo still appears in its group.
                TreeSet<DirItem> sortItems = DirItemHolder.getSortDirItem(gItems);
                this.warpExportDirItem(sb, dirGroup, sortItems);
            }
        }
        // Items not claimed by any group go after a line break into one untitled table.
        if (dirItems.size() > 0) {
            sb.append("<br />");
            this.warpExportDirItem(sb, null, dirItems);
        }

        sb.append("</form>");

        return sb.toString();
    }

    /**
     * 拼接表单填表说明
     */
    public String resolveDirInfoDesc(DirInfo dirInfo) {
        // Lists each item with a non-null name, numbered from 1 in the set's iteration order,
        // which is not sorted here. A null remark prints as an empty string, and the counter
        // advances only for printed items, so numbering has no gaps.
        StringBuffer sb = new StringBuffer();
        Set<DirItem> dirItems = dirInfo.getDirItems();
        sb.append(" 填表说明：<br/>");
        int i = 1;

        for (DirItem dirItem : dirItems) {
            if (dirItem.getItemName() != null) {
                String remark = dirItem.getItemRemark() == null ? "" : dirItem.getItemRemark();
                sb.append(i + "、" + dirItem.getItemName() + "：" + remark + "<br/>");
                i++;
            }
        }

        return sb.toString();
    }

    /**
     * Appends a table with two label/value pairs per 30px row straight into the caller's buffer. i
     * counts slots, so a row opens at even i. The shading check i % 4 == 0 shades rows starting at
     * 0, 4, 8…, that is every other row.
     */
    private void warpExportDirItem(StringBuffer sb, DirGroup dirGroup, Set<DirItem> groupDirItems) {
        sb.append("<div >");
        if (dirGroup != null) {
            sb.append("<div class=\"the_title\">" + dirGroup.getGroupName() + "</div>");
        }
        sb.append("<table border=\"1\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" class=\"dataedit\">");

        int i = 0;
        for (DirItem dirItem : groupDirItems) {
            if (i % 2 == 0) {
                sb.append("<tr height=\"30\" ");
                if (i % 4 == 0) {
                    sb.append(" bgcolor=\"#F3F3F3\" ");
                }
                sb.append(">");
            }
            // Text areas and files take a whole row. Mid-row (i odd), the open row is padded and
            // closed, a new row opened, and i jumps by 2; after the item's own increment i is even
            // and the row closes. At row start the extra i++ makes the item use both slots.
            if (ParseDirItemElement.isTextArea(dirItem) || ParseDirItemElement.isFile(dirItem)) {
                if (i % 2 != 0) {
                    sb.append("<td width=\"20%\"></td><td width=\"30%\"></td></tr><tr height=\"30\">");
                    i += 2;
                } else {
                    i++;
                }
            }

            sb.append(dirItemPageHolder.resolveExportItem(dirItem));
            i++;
            if (i % 2 == 0) {
                sb.append("</tr>");
            }
        }
        // An odd final count leaves one pair empty, so it is padded before the row closes.
        if (i % 2 != 0) {
            sb.append("<td width=\"20%\"></td><td width=\"30%\"></td></tr>");
        }
        sb.append("</table>")
                .append("</div>");

    }


}
