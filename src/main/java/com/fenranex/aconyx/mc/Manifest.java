package com.fenranex.aconyx.mc;

/*
 * Permission names declared in AndroidManifest.xml
 */
public final class Manifest {
	public static final class permission {
		/**
		 * This must match the permission name declared in the manifest.
		 */
		public static final String C2D_MESSAGE = "com.fenranex.aconyx.mc.unify.permission.C2D_MESSAGE";
	}
}
