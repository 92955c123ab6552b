/*
 * Fixed int codes, 1 through 4, that tell apart the kinds of collected item.
 */
package com.raltaro.fx.domain;

public class CollectType {

	public static final int LAWYER = 1;//律师
	
	public static final int LAW = 2;//法规
	
	public static final int LAW_CASE = 3;//案例
	
	public static final int KNOWLEDGE = 4;//知识
}
