/*
 * Loads phone book and SIM contacts in the background as two tasks on a two-thread pool, so both
 * can run at the same time. loadNativeAddrBook returns at once; a new thread submits both tasks,
 * shuts the pool down, and waits at most 30 seconds. Each task passes the stored Context to the
 * shared MCPBController instance.
 */
package com.fenranex.aconyx.mc.util;

import android.content.Context;

import com.fenranex.aconyx.mc.controller.MCPBController;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * NativeAddrBookUtil - This class is responsible for providing support of Sim/Phonebook Api Calls from one single point.
 *
 */
public class NativeAddrBookUtil {

	private static final String TAG = "MCNativeAddrBookFetchThread";
	private Context context;
	public NativeAddrBookUtil(Context context) {
		this.context=context;
	}
	
	public void loadNativeAddrBook() {
		new Thread() {
			@Override
			public void run() {
				LogAdapter
						.debug(TAG,
								"Fetching native addr book in the background");
				try {
					
					ExecutorService executor = Executors.newFixedThreadPool(2);
					
					executor.submit(new PBContactThread());
					executor.submit(new SimContactThread());
					// Shutdown must come before awaitTermination, because the wait ends early only
					// once a shut-down pool has finished its tasks; without it the call would
					// always wait the full 30 seconds.
					executor.shutdown();
					// A false result after the timeout is ignored, and tasks still running keep
					// going. Exceptions thrown inside a task are held in its Future, which is not
					// read here.
					executor.awaitTermination(30, TimeUnit.SECONDS);
					
				} catch (Exception e) {
					LogAdapter
					.trace("MCNativeAddrBookFetchThreadExp while fetching native addr book",
							e);
				}
			}
		}.start();
	}
	
	private class PBContactThread implements Callable<Boolean> {

		@Override
		public Boolean call() throws Exception {
			MCPBController.getInstance().savePhoneBookContacts(context);
			return true;
		}


	}
	
private class SimContactThread implements Callable<Boolean> {

		@Override
		public Boolean call() throws Exception {
			MCPBController.getInstance().saveSimContactsFromDB(context);
			return true;
		}


	}

}
