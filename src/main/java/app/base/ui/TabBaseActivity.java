/*
 * Activity base that builds a tabbed pager from fragments the subclass supplies. After
 * BaseActivity sets the content view, setupTabs finds the tab layout and pager by id, asks the
 * subclass to fill a fresh fragment list, and serves that list through a pager adapter. The tabs
 * are then linked to the pager and given custom views built by the subclass, and scroll events go
 * to onTabPageScrolled.
 */
package app.base.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class TabBaseActivity extends BaseActivity {
    public List<Fragment> fragments;
    public abstract void populateFragments(List<Fragment> fragments);
    public abstract View createTabView(Fragment fragment);
    public abstract int getTabLayoutId();
    public abstract int getViewPagerId();
    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run after super.onCreate, because the ids it looks up exist only once the
        // layout is set.
        setupTabs();
    }
    public void setupTabs() {
        fragments = new ArrayList<>();
        TabLayout tabLayout = findViewById(getTabLayoutId());
        ViewPager viewPager = findViewById(getViewPagerId());

        populateFragments(fragments);
        // With this behavior only the fragment on screen is resumed, and the others stop at
        // started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()
                , FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @NotNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                onTabPageScrolled(position);
            }
            @Override
            public void onPageSelected(int position) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // setupWithViewPager creates one tab per adapter page, so the custom views below can be
        // attached only after this call.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOffscreenPageLimit(4);
        for (int i = 0; i < fragments.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(fragments.get(i)));
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    /**
     * This hook is empty by default and is called repeatedly while the pager scrolls, with the
     * index of the leftmost visible page.
     */
    public void onTabPageScrolled(int position) {}
}
