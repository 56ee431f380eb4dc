/*
 * Stand-in for the support library's FragmentStatePagerAdapter: each page is a framework
 * fragment added to the pager, and removed again when the pager lets its page go. A page is
 * tagged with its position, so a fragment that the framework restores with its activity is
 * taken up again for that page instead of being made twice.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final android.app.FragmentManager fragmentManager;
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();
    private FragmentTransaction transaction;

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager.fragmentManager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            String tag = "page:" + container.getId() + ":" + position;
            fragment = (Fragment) fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = getItem(position);
                transaction().add(container.getId(), fragment, tag);
            }
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page without saving its state, unlike the support library, which saves it
        // and gives it back when the page is made again.
        transaction().remove((Fragment) object);
        fragments.remove(position);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    private FragmentTransaction transaction() {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        return transaction;
    }
}
