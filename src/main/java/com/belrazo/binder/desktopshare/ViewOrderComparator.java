/*
 * Orders indices into the capture's rootViews for drawing. A pair is compared only when both class
 * names contain DecorView, using the private mDefaultOpacity field read by reflection: the higher
 * value sorts first, and on a tie a view whose context is the app's main activity sorts first. Any
 * other pair, or a reflection failure, compares as equal.
 */
package com.belrazo.binder.desktopshare;

import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;
import java.util.Comparator;

class ViewOrderComparator implements Comparator<Object> {

	final ScreenCapture capture;

	ViewOrderComparator(ScreenCapture p) {
		capture = p;
	}

	@Override
	public int compare(Object index1, Object index2) {

		// Elements must be Integer indices valid for capture.rootViews.
		return compareViews((Integer) index1, (Integer) index2);
	}

	public int compareViews(Integer index1, Integer index2) {
		View view1 = capture.rootViews.get(index1);
		View view2 = capture.rootViews.get(index2);

		if (!view1.getClass().getName().contains("DecorView")
				|| !view2.getClass().getName().contains("DecorView")) {
			return 0;
		} else {
			try {
				Field mDefaultOpacityGetter = view1.getClass()
						.getDeclaredField("mDefaultOpacity");
				mDefaultOpacityGetter.setAccessible(true);

				int mOpacityView1 = (Integer) mDefaultOpacityGetter
						.get(view1);
				int mOpacityView2 = (Integer) mDefaultOpacityGetter
						.get(view2);


				// E.g. opacities 3 and 1 return -1, placing view1 earlier in the draw order.
				if (mOpacityView1 == mOpacityView2) {
					if (view1
							.getContext()
							.getClass()
							.getName()
							.equals("com.belrazo.binder.tabs.MainActivity")) {
						return -1; // Most front
					}

					if (view2
							.getContext()
							.getClass()
							.getName()
							.equals("com.belrazo.binder.tabs.MainActivity")) {
						return 1;
					} else {
						return 0;
					}
				} else if (mOpacityView1 < mOpacityView2) {
					return 1;
				} else if (mOpacityView1 > mOpacityView2) {
					return -1;
				}
			} catch (NoSuchFieldException nsfe) {
				Log.w(ScreenCapture.TAG, nsfe.getMessage());				
			} catch (IllegalArgumentException iae) {
				Log.w(ScreenCapture.TAG, iae.getMessage());				
			} catch (IllegalAccessException iae) {
				Log.w(ScreenCapture.TAG, iae.getMessage());				
			}
		}
		return 0;
	}
}
