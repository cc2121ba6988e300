/*
 * Holds the fixed channel code and sub-package value that Tools returns to callers.
 */
package org.cocos2dx.lua.tools;

public class ByConfig {
	//各个渠道打包时修改BY_CHANNEL与PLAT_PRE中的值
	public static final String BY_CHANNEL = "xjy00035";//渠道编码
	public static final String PLAT_PRE = "other0000000";//分包
	public static final String PA_ADDR="";
	public static final String PA_COM="";
}
