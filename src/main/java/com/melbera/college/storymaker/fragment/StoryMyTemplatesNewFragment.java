/*
 * Fetches template categories from the server and shows one pager page per category. Two fixed
 * leading tabs come first: "latest" with id -2 and "popular" with id -1. onCreateView starts the
 * request, and a success status of 1 builds the tabs, but only while the fragment is attached.
 * setCustomLayoutCategory builds the pages, links the TabLayout, and then gives each tab a custom
 * view. Each custom view has a selected and an unselected text view, which the tab listener
 * toggles. The order matters: tabs exist only after setupWithViewPager, and the selection helpers
 * need the custom views that createTabIcons sets.
 */
package com.melbera.college.storymaker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.custom.StoryCustomTextView;
import com.melbera.college.storymaker.model.CategoryListModel;
import com.melbera.college.storymaker.model.Response;
import com.melbera.college.storymaker.server.ResponseParser;
import com.melbera.college.storymaker.server.ServerManager;
import com.melbera.college.storymaker.support.SupportedClass;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoryMyTemplatesNewFragment extends StoryBaseFragment {

    private ViewPager viewPager;
    private TabLayout tabHome;

    /**
     * Shown when the request starts and hidden on failure, on success and again in setupViewPager.
     */
    LottieAnimationView progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.story_fragment_new_templates, container, false);
        progressBar=(LottieAnimationView) rootView.findViewById(R.id.progressBar);
        tabHome = (TabLayout) rootView.findViewById(R.id.tabHome);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // The request is sent each time the view is created.
        getCategory();
        return rootView;
    }

    private void setTabSelection(int i) {
        // Requires createTabIcons to have given tab i a custom view containing both text views.
        View getView = tabHome.getTabAt(i).getCustomView();
        getView.findViewById(R.id.tv_cate_name_select).setVisibility(View.VISIBLE);
        getView.findViewById(R.id.tv_cate_name_unselect).setVisibility(View.GONE);
        tabHome.getTabAt(i).setCustomView(getView);
    }

    private void setTabUnSelection(int i) {
        View getView = tabHome.getTabAt(i).getCustomView();
        getView.findViewById(R.id.tv_cate_name_select).setVisibility(View.GONE);
        getView.findViewById(R.id.tv_cate_name_unselect).setVisibility(View.VISIBLE);
        tabHome.getTabAt(i).setCustomView(getView);
    }

    public void getCategory() {
        ServerManager.getCategory(R.string.internet_connection_error_text, mActivity, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("getCategory:" + throwable);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println("getCategory:" + response);
                Response mResponse = ResponseParser.parseResponseModel(response);
                progressBar.setVisibility(View.GONE);
                // parseResult maps the server status to a number: 0 shows the server message
                // through SupportedClass, 1 builds the tabs, and any other value only leaves the
                // progress animation hidden.
                switch (ResponseParser.parseResult(mResponse.getStatus())) {
                    case 0:
                        SupportedClass.onFailureResult(mActivity, mResponse.getMessage());
                        break;
                    case 1:
                        List<CategoryListModel> categoryListModel = ResponseParser.getCategoryList(response);
                        // The tabs need the fragment attached: the user may have left the story
                        // home before the answer came.
                        if (isAdded()) {
                            setCustomLayoutCategory(categoryListModel);
                        }
                        break;
                }
            }
        });
    }

    private void setupViewPager(ViewPager viewPager, List<CategoryListModel> categoryList) {
        progressBar.setVisibility(View.GONE);
        // Child fragment manager, so the category pages are owned by this fragment and not by the
        // activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        for (int i = 0; i < categoryList.size(); i++) {
            // Each page gets its category id and name as "id" and "title" arguments; the first
            // page, for example, gets id -2 and the "latest" text.
            StoryCategoryTempleteFragment categoryFragment = new StoryCategoryTempleteFragment();
            adapter.addFragment(categoryFragment, categoryList.get(i).getCategory_name());
            Bundle bundle = new Bundle();
            bundle.putInt("id", categoryList.get(i).getId());
            bundle.putString("title", categoryList.get(i).getCategory_name());
            categoryFragment.setArguments(bundle);
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps two parallel lists where index i in both belongs to the same page; addFragment adds to
     * both at once, which keeps them the same length.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    public void setCustomLayoutCategory(final List<CategoryListModel> categoryListModel) {
        List<CategoryListModel> categoryModels = new ArrayList<>();

        // With three server categories the pager has five pages: latest at 0, popular at 1, and
        // server category k at index k + 2.
        CategoryListModel latestCategory = new CategoryListModel();
        latestCategory.setId(-2);
        latestCategory.setCategory_name(getString(R.string.txt_latest));
        categoryModels.add(latestCategory);

        CategoryListModel popularCategory = new CategoryListModel();
        popularCategory.setId(-1);
        popularCategory.setCategory_name(getString(R.string.txt_popular));
        categoryModels.add(popularCategory);

        categoryModels.addAll(categoryListModel);

        setupViewPager(viewPager, categoryModels);
        // One tab is created per pager page, titled by getPageTitle, so the tab count equals the
        // size of categoryModels, which createTabIcons relies on for getTabAt(i).
        tabHome.setupWithViewPager(viewPager);

        createTabIcons(categoryModels);

        tabHome.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabSelection(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabUnSelection(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Tab 0 is already selected before the listener is added, so its selected look is applied
        // directly here instead of through onTabSelected.
        viewPager.setCurrentItem(0);
        setTabSelection(0);
    }

    private void createTabIcons(List<CategoryListModel> categoryListModel) {
        for (int i = 0; i < categoryListModel.size(); i++) {
            // Every tab gets its own inflated view with the category name in both text views; only
            // their visibility marks the selection.
            View getView = LayoutInflater.from(getActivity()).inflate(R.layout.story_custom_tab_cate, null);
            StoryCustomTextView tv_cate_name_select = getView.findViewById(R.id.tv_cate_name_select);
            StoryCustomTextView tv_cate_name_unselect = getView.findViewById(R.id.tv_cate_name_unselect);
            tv_cate_name_select.setText(categoryListModel.get(i).getCategory_name());
            tv_cate_name_unselect.setText(categoryListModel.get(i).getCategory_name());
            tabHome.getTabAt(i).setCustomView(getView);
        }
    }
}
