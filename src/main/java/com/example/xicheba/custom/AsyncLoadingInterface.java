/*
 * Callbacks that AsyncLoadingTask makes before, during and after one background load.
 */
package com.example.xicheba.custom;

public interface AsyncLoadingInterface 
{

	/**加载数据前操作*/
	public void doBeforeLoading();
	/**加载数据后操作*/
	public void doAfterLoading(int result);
	/**加载过程分析数据*/
	public int analysisLoadingData(String content);
	
}
