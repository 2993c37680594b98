/*
 * Holds dictionary code strings as interface constants, grouped under a parent code whose child
 * codes are the parent followed by three more digits, so a child's group can be read from its
 * prefix.
 */
package com.ixvera.component;

public interface ZygxDictionary {
	
	/**
	 * 添加星号
	 */
	public static final String 添加星号 = "013109003";
	/**
	 * Children append 000, 001 and 002 to the parent: for example, 添加星号_右起 is 013109003 followed
	 * by 001.
	 */
	public static final String 添加星号_左起 = "013109003000";
	public static final String 添加星号_右起 = "013109003001";
	public static final String 添加星号_中间 = "013109003002";
	
	
	
	/**数据来源
	 */
	public static final String 数据来源 = "013109006";
	public static final String 数据来源_单选下拉搜索 = "013109006000";
	public static final String 数据来源_多选下拉搜索 = "013109006001";
	public static final String 数据来源_单选列表搜索 = "013109006002";
	public static final String 数据来源_多选列表搜索 = "013109006003";
	/**
	 * 字典控件 数据与上面一样
	 */
	public static final String 字典控件 = "013109006";
	/**
	 * Every 字典控件 value equals the 数据来源 value with the same suffix, so a stored code cannot tell
	 * these two groups apart.
	 */
	public static final String 字典控件_单选下拉搜索 = "013109006000";
	public static final String 字典控件_多选下拉搜索 = "013109006001";
	public static final String 字典控件_单选列表搜索 = "013109006002";
	public static final String 字典控件_多选列表搜索 = "013109006003";
	
	
	/**搜索方式
	 */
	public static final String 搜索方式 = "013109002";
	public static final String 搜索方式_时分秒 = "013109002000";
	public static final String 搜索方式_等于 = "013109002001";
	public static final String 搜索方式_包含于 = "013109002002";
	public static final String 搜索方式_多项匹配 = "013109002003";
	public static final String 搜索方式_通配符 = "013109002004";
	/**
	 * The _开头 and _结尾 variants are siblings with their own suffixes 005 and 006. They do not
	 * extend 搜索方式_多项匹配's code 013109002003.
	 */
	public static final String 搜索方式_多项匹配_开头 = "013109002005";
	public static final String 搜索方式_多项匹配_结尾 = "013109002006";

	


	/**应用范围
	 */
	public static final String 应用范围 = "013109005";
	public static final String 应用范围_政务网 = "013109005000";
	public static final String 应用范围_互联网 = "013109005001";
	public static final String 应用范围_系统应用 = "013109005002";
	
	
	

	/**
	 * 启用状态
	 */
	public static final String 启用状态 = "013029";
	/**
	 * This parent has six digits, so its children have nine, the same length as other parents;
	 * length alone does not show whether a code is a parent or a child.
	 */
	public static final String 启用状态_未用 = "013029000";
	public static final String 启用状态_启用 = "013029001";
	public static final String 启用状态_停用 = "013029002";
	
	

	/**
	 * 文本框显示类型
	 */
	public static final String 文本框显示类型 = "013102";
	public static final String 文本框显示类型_普通文本框 = "013102000";
	public static final String 文本框显示类型_单行文本框 = "013102001";
	public static final String 文本框显示类型_小型文本域 = "013102002";
	public static final String 文本框显示类型_中型文本域 = "013102003";
	public static final String 文本框显示类型_大型文本域 = "013102004";
	
	

}
