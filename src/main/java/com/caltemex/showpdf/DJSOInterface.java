package com.caltemex.showpdf;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

import srvSeal.SrvSealUtil;

/**
 * Wraps one SrvSealUtil; every call except openTempFile passes its objID.
 */
public class DJSOInterface {
	private String sdcardPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	private SrvSealUtil sealUtil = new SrvSealUtil();

	/**
	 * 调用中间层setValue接口设置参数，如字体配置文件目录。
	 * 
	 * @param key
	 *            参数名，如 SET_FONTFILES_PATH: 字体配置文件目录
	 * @param value
	 *            参数值
	 * @return 中间层返回值
	 */
	public int setValue(String key, String value) {
		return sealUtil.setValue(sealUtil.objID, key, value);
	}

	/**
	 * 调用中间层openTempFile接口打开文件。
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 中间层返回值
	 */
	public int openTempFile(String filePath) {
		// Only a collection hint to the VM before opening; it may do nothing.
		System.gc();
		return sealUtil.openTempFile(filePath);
	}

	/**
	 * 登录
	 * 
	 * @param sealSN
	 *            印章SN
	 * @param sealSNLen
	 *            登录参数
	 * @param Key
	 *            印章密码
	 * @return 中间层返回值
	 */
	public int login(String sealSN, int sealSNLen, String Key) {
		return sealUtil.login(sealUtil.objID, sealSN, sealSNLen, Key);
	}

	/**
	 * 设置模板数据，每个字段写入所有页面
	 * 
	 * @param dataMap
	 *            字段名与字段值<br>
	 *            e.g. key, value<br>
	 *            "biztype", "1111"<br>
	 *            "custname","22222"<br>
	 * @return 1
	 */
	public int setModelData(Map<String, String> dataMap) {
		// Each field is written once per page as "Page<i>.<key>", with i from 1. For example,
		// biztype on 3 pages sets Page1.biztype to Page3.biztype. If numPages is zero, nothing is
		// written.
		int numPages = sealUtil.numPages;
		if (!dataMap.isEmpty()) {
			for (String key : dataMap.keySet()) {
				String value = dataMap.get(key);
				for (int i = 1; i <= numPages; i++) {
					int res = sealUtil.setValue(sealUtil.objID, "Page" + i + "." + key, value);
					System.out.println("obj.res:" + res);
				}
			}
		}

		// Returns 1 whatever each setValue returned; those results are only printed.
		return 1;
	}

	/**
	 * 保存文件
	 * 
	 * @param outFile
	 *            输出文件路径
	 * @return 中间层返回值
	 */
	public int saveFile(String outFile) {

		return sealUtil.saveFile(sealUtil.objID, outFile);

	}

	/**
	 * 合并文件，并更新页数
	 * 
	 * @param data
	 *            输入数据内容
	 * @param OpenType
	 *            打开选项
	 * @return 中间层返回值
	 */
	public int mergeFile(String data, int OpenType) {

		int res = sealUtil.mergeFile(sealUtil.objID, data, OpenType);

		// Refreshes the cached page count so setModelData also covers the merged pages.
		sealUtil.numPages = sealUtil.getPageCount(sealUtil.objID);

		return res;

	}

	public int setValueEx(String type, int index, int datatype, String data) {
		return sealUtil.setValueEx(sealUtil.objID, type, index, datatype, data);
	}

	/**
	 * 文件增加附件
	 * 
	 * @param attName
	 *            附件名字
	 * @param attDesc
	 *            附件描述
	 * @param dataTemp
	 *            附件数据
	 * @param dataTempLen
	 *            数据长度
	 * @param datatype
	 *            数据类型
	 * @return 中间层返回值
	 */
	public int insertEmbFile(String attName, String attDesc, int dataTemp,
			int dataTempLen, int datatype) {

		return sealUtil.insertEmbFile(sealUtil.objID, attName, attDesc, dataTemp,
				dataTempLen, datatype);

	}

	/**
	 * Sample order: font path, open, log in, fill fields, save.
	 */
	public static void main(String args[]) {
		DJSOInterface djsoi = new DJSOInterface();
		djsoi.setValue("SET_FONTFILES_PATH", djsoi.sdcardPath + "/caltemex/fonts/");//设置font目录

		djsoi.openTempFile(djsoi.sdcardPath + "/caltemex/test.aip");//打开需要编辑的文件

		djsoi.login("HWSEALDEMO", 4, "");

		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("biztype", "1111");
		dataMap.put("custname", "22222");
		djsoi.setModelData(dataMap);// 设置模板字段内容

		djsoi.saveFile(djsoi.sdcardPath + "/caltemex/test.pdf");

		
	}
}
