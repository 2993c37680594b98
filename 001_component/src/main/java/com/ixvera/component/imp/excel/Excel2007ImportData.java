/*
 * Imports catalog data from an xlsx workbook: the inherited query and save services are handed to
 * a DirXxlsImport, which reads the file under the given import key, and the key's import status is
 * then marked finished. Template creation passes "xlsx" to the parent's three-argument method.
 */
package com.ixvera.component.imp.excel;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.component.imp.excel.xls2007.DirXxlsImport;
import com.ixvera.component.imp.status.ReadinStatusAssist;
import com.ixvera.component.save.holder.SubmitResult;
import com.ixvera.dirInfo.entity.AbstractDirInfo;

import java.io.OutputStream;

import org.springframework.stereotype.Service;

/** 
 * 类说明：Excel2007导入数据实现类
 */
@Service("excel2007ImportData")
public class Excel2007ImportData extends ExcelImportData {
	
	@Override
	public SubmitResult importData(AbstractDirInfo dirInfo, String filePath, UserInfo userInfo, String importKey)
	{
		SubmitResult submitResult = new SubmitResult();
		ReadinStatusAssist.getReadinStatus(importKey);
		DirXxlsImport dirXxlsImport = new DirXxlsImport(dirInfo,userInfo,importKey);
		dirXxlsImport.setDirInfoQueryApi(this.dirInfoQueryApi);
		dirXxlsImport.setSaveDataApi(saveDataApi);
		dirXxlsImport.setPluginConfigQueryApi(pluginConfigQueryApi);
		dirXxlsImport.setDirItemPlugInQueryApi(dirItemPlugInQueryApi);
		// The importer fills this same SubmitResult, which is then returned to the caller.
		dirXxlsImport.setSubmitResult(submitResult);
		
		dirXxlsImport.executeImport(filePath);
		
	    // Reached only when executeImport returns without throwing.
	    ReadinStatusAssist.finishImport(importKey);
		return submitResult;
		
	}
	
	@Override
	public void createInportModel(AbstractDirInfo dirInfo, OutputStream out)
	{
		this.createInportModel(dirInfo, out,"xlsx");
	}
	
}
