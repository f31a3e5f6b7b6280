/*
 * Keeps its own copy of the page list, builds a PageFragment for each page, and tracks the primary
 * fragment so BinderPager can query its undo and redo state. setPages replaces the list and
 * notifies the pager, which then asks getItemPosition about each live fragment; fragments whose
 * page moved or vanished are destroyed and rebuilt through getItem. The annotation listener is
 * handed to each PageFragment when it is built and again when it becomes primary.
 */
package com.belrazo.binder.ui.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.belrazo.binder.content.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.util2.TagLogger;
import com.belrazo.util2.TagLoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * get page item.
 *
 */
public class CorePagerAdapter extends FragmentStatePagerAdapter {
	private static final TagLogger LOG = TagLoggerFactory.createForClass(CorePagerAdapter.class);

	protected List<EntityBase> pages = new ArrayList<EntityBase>();
	protected PageControl annotationListener;

	private Fragment primaryFragment;

	public CorePagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	/**
	 * A null list leaves the current pages and the pager untouched, while an empty list clears
	 * them.
	 */
	public void setPages(final List<EntityBase> allPages) { // reload
		LOG.logInfo("reload allPages=" + allPages);
		if (allPages == null) {
			LOG.logWarn("reload(), no pages");
			return;
		}
		if (!pages.isEmpty()) {
			pages.clear();
		}
		pages.addAll(allPages);
		super.notifyDataSetChanged(); // will trigger getItemPosition()
	}

	/**
	 * Returns null for any position outside the list instead of throwing.
	 */
	public EntityBase getPage(int position) {
		if (pages != null && pages.size() > position && position >= 0) {
			return pages.get(position);
		}
		return null;
	}



	/**
	 * @param page page
	 * @return return the page position.
	 */
	public int getPagePosition(final EntityBase page) {
		// Compares with equals and skips null entries; returns -1 when the page is null or absent.
		LOG.logInfo("getPagePosition page=" + page);
		if (page == null) {
			return -1;
		}
		if (pages != null) {
			for (int i = 0; i < pages.size(); ++i) {
				final EntityBase t = pages.get(i);
				if (t != null && t.equals(page)) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public Fragment getItem(int position) {
		EntityBase item = getPage(position);
		if (item == null) {
			LOG.logWarn("getItem(), no page at {}", position);
			// A position with no page yields an empty Fragment, which getItemPosition reports
			// as POSITION_NONE.
			return new Fragment();
		}

		PageFragment pageContainer = PageFragment.newInstance(item, position);
		pageContainer.setPageControl(annotationListener);
		return pageContainer;
	}

	@Override
	public int getItemPosition(Object object) {
		if (pages == null) {
			return POSITION_NONE;
		}
		if (!(object instanceof PageFragment)) {
			return POSITION_NONE;
		}
		PageFragment fragment = (PageFragment) object;
		EntityBase entity = fragment.getEntity();

		if (entity == null) {
			return POSITION_NONE;
		}

		// Example: pages A, B, C become A, C; the fragment for C was built at 2 but indexOf now
		// gives 1, so it is reported as POSITION_NONE and rebuilt at position 1, while A stays.
		int newPosition = pages.indexOf(entity);

		int oldPosition = fragment.getPosition();

		// unchanged only when the page is still at the same position
		if (newPosition != -1 && oldPosition == newPosition) {
			return POSITION_UNCHANGED;
		}
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.size();
	}

	/**
	 * Here is where we want to put the annotation listener
	 *
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object); // will call setUserVisibleHint()
		Log.w("CorePagerAdapter", "setPrimaryItem(), position=" + position + " object=" + object);

		if (object == null) {
			return;
		}
		Fragment fragment = (Fragment) object;
		// Tracks the primary item apart from the superclass and reacts only when it changes, so
		// repeated calls for the same page do not hand out the listener again.
		if (fragment != primaryFragment) {
			if (primaryFragment != null) {
				primaryFragment.setUserVisibleHint(false);
			}

			if (fragment != null) {
				fragment.setUserVisibleHint(true);
			}
			primaryFragment = fragment;

			if (primaryFragment instanceof PageFragment) { // add the page which is active
				Log.w("CorePagerAdapter", "mCurrentPrimaryItem isn't null!");

				PageFragment page = (PageFragment) primaryFragment;
				page.setPageControl(this.annotationListener);
			}
		}
	}

	public Fragment getPrimaryFragment() {
		// The empty Fragment of a position with no page is not handed out; callers cast to PageFragment.
		return primaryFragment instanceof PageFragment ? primaryFragment : null;
	}

	/**
	 * Reaches only fragments created or made primary after this call.
	 */
	public void setAnnotationListener(PageControl annotationListener) {
		this.annotationListener = annotationListener;
	}

}
