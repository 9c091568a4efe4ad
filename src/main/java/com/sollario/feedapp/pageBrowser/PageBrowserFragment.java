/*
 * Shows a bottom sheet where the user picks one page from a horizontal strip grouped into named
 * sections. getInstance stores the sections and the click callback. onCreateView then builds the
 * close button, the strip and the section tabs, in that order. The strip flattens every section's
 * items into one adapter list, and choosing a tab smooth-scrolls the strip to that section's first
 * item. Clicking an item closes the sheet and hands the item's position and data to the callback.
 */
package com.sollario.feedapp.pageBrowser;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.sollario.feedapp.R;

import java.util.ArrayList;
import java.util.List;

public class PageBrowserFragment extends BottomSheetDialogFragment {

    private Context context;
    private View rootView;
    private List<PagePickerSection> pages;
    /**
     * Created in setupRecyclerView and reused for every tab selection; each selection retargets it
     * before starting a new scroll.
     */
    private RecyclerView.SmoothScroller smoothScroller;
    /**
     * Assigned inline in setupRecyclerView when the strip gets its layout manager; the tab
     * listener scrolls through it.
     */
    private LinearLayoutManager layoutManager;

    PageBrowserCallback pageBrowserCallback;

    /**
     * Pages and callback are kept only in fields on the new instance; nothing is written to the
     * fragment's arguments, so a sheet that the system recreates closes itself in onCreate.
     */
    public static PageBrowserFragment getInstance(List<PagePickerSection> pages, PageBrowserCallback callback){
        PageBrowserFragment browserFragment = new PageBrowserFragment();
        browserFragment.setPages(pages);
        browserFragment.setPageBrowserCallback(callback);
        return browserFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // Recreated by the system (rotation, restore), the sheet has no pages or callback: it closes
        // without showing.
        if (pages == null) {
            pages = new ArrayList<>();
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_browser_fragment, container);

        setupCloseButton();
        // The strip must be set up before the tabs, because the tab listener reads smoothScroller
        // and layoutManager, which setupRecyclerView creates.
        setupRecyclerView();
        setupTabs();

        return rootView;
    }

    private void setupCloseButton() {
        TextView closeButton = rootView.findViewById(R.id.page_browser_close);
        closeButton.setOnClickListener(view-> dismiss());
    }

    private void setupTabs() {
        TabLayout tabLayout = rootView.findViewById(R.id.page_browser_tabs);
        View dividier1 = rootView.findViewById(R.id.page_browser_divider1);
        View dividier2 = rootView.findViewById(R.id.page_browser_divider2);

        // Tabs and both dividers appear only with two or more sections. With three sections they
        // are shown and three tabs are added; with one section all three views are hidden and no
        // tab is added.
        boolean shouldShowTabs = pages.size() > 1;
        tabLayout.setVisibility(shouldShowTabs ? View.VISIBLE : View.GONE);

        dividier1.setVisibility(shouldShowTabs ? View.VISIBLE : View.GONE);
        dividier2.setVisibility(shouldShowTabs ? View.VISIBLE : View.GONE);

        if(!shouldShowTabs) return;

        for(PagePickerSection pageSection : pages){
            // The section name is stored as the tag so the listener can look the section up again
            // by name.
            tabLayout.addTab(tabLayout.newTab().setText(pageSection.section).setTag(pageSection.section));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String selection = (String) tab.getTag();
                int index = getFirstIndexOfSection(selection);
                // A name with no matching section yields -1, and the strip does not scroll.
                if(index >= 0) {
                    smoothScroller.setTargetPosition(index);
                    layoutManager.startSmoothScroll(smoothScroller);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.page_browser_recycler_view);

        smoothScroller = new LinearSmoothScroller(context) {
            // The target item is snapped to the start edge of the horizontal strip, so a section's
            // first item lines up at the beginning.
            @Override protected int getHorizontalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        // Items from all sections are joined in section order, so an item's adapter position is
        // its offset in this combined list.
        List<PagePickerData> items = new ArrayList<PagePickerData>();
        for(PagePickerSection pageSection : pages){
            items.addAll(pageSection.items);
        }
        recyclerView.setAdapter(new PageBrowserRecyclerAdapter(items, (index, data) -> {
            // The sheet is dismissed before the callback runs; the index passed on is the adapter
            // position in the combined list.
            dismiss();
            pageBrowserCallback.onItemClicked(index, data);
        }));
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
    }

    public void setPages(List<PagePickerSection> pages) {
        this.pages = pages;
    }

    public void setPageBrowserCallback(PageBrowserCallback pageBrowserCallback) {
        this.pageBrowserCallback = pageBrowserCallback;
    }

    public interface PageBrowserCallback{
        void onItemClicked(int index, PagePickerData data);
    }


    public static class PagePickerData {
        public int index;
        public String imageUrl;
        public String title;
        public String description;

        public PagePickerData(int index, String imageUrl, String title, String description){
            this.index = index;
            this.imageUrl = imageUrl;
            this.title = title;
            this.description = description;
        }
    }

    public static class PagePickerSection {
        public String section;
        public List<PagePickerData> items;

        public PagePickerSection(String section, List<PagePickerData> items) {
            this.section = section;
            this.items = items;
        }
    }

    /**
     * Returns the index field of the first item in the first section whose name matches, or -1
     * when no section matches; with duplicate names the earlier section wins. That field is used
     * as a scroll position, so it must equal the item's position in the combined list. Each
     * section needs at least one item, because get(0) is read without a check.
     */
    private int getFirstIndexOfSection(String section){
        for(PagePickerSection pageSection : pages){
            if(pageSection.section.equals(section)){
                return pageSection.items.get(0).index;
            }
        }
        return -1;
    }

    /**
     * Makes the sheet's dialog use the rounded bottom sheet style.
     */
    @Override
    public int getTheme() {
        return R.style.RoundedBottomSheetTheme;
    }
}
