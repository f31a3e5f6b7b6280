/*
 * Keeps one factory for the process and uses it to build adapters for a base URL. The nested
 * holder class is initialized only on the first call to getInstance, and the JVM runs class
 * initialization once, so concurrent callers get the same factory without locking.
 */
package com.fenranex.aconyx.mcf.echart;

public class EChartAdapterFactory {
	
	private EChartAdapterFactory() {
		
	}
	
	private static class SingletonHolder {
		private static EChartAdapterFactory instance = new EChartAdapterFactory();
	}
	
	public static EChartAdapterFactory getInstance () {
		return SingletonHolder.instance;
	}
	
	/**
	 * Each call builds a new adapter and nothing is cached, so two calls with the same URL give
	 * two separate objects.
	 */
	public EChartAdapter createEChartAdapter(String apiBaseURL) {
		return new EChartAdapter(apiBaseURL);
	}
}
