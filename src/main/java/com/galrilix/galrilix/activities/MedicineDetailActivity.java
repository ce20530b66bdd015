/*
 * Shows one medicine's details. It reads a medicine id from the launching intent and fetches the
 * detail from the medicine service each time the activity starts. The reply fills the title with
 * the medicine name, the web view with the HTML instruction, and a swipeable pager with one page
 * per non-empty image URL. onCreate must run first because it sets up the pager, the progress bar
 * and the image loader, which onStart's callbacks and the page fragments use. Each page fragment
 * reaches the activity's image loader to fill its own image view, so the pages only work inside
 * this activity.
 */
package com.galrilix.galrilix.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galrilix.galrilix.R;
import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.exception.ServiceErrorCode;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.model.MedicineDetail;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.galrilix.galrilix.utils.ImageLoader;
import com.galrilix.galrilix.widgets.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MedicineDetailActivity extends BaseActivity {

    /**
     * Intent extra key for the medicine id string. PrescriptionDetailActivity fills it with the
     * first run of digits it finds in a medicine link.
     */
    public static final String MEDICINE_ID_EXTRA = "com.galrilix.galrilix.activities.MEDICINE_ID_EXTRA";

    /**
     * Medicine id taken from the intent. When it is null or empty, onStart never fetches, so the
     * screen keeps its layout defaults.
     */
    private String mId;
    private ViewPager mViewPager;
    /**
     * One loader is shared by every image page. The page fragments read this field through their
     * activity.
     */
    private ImageLoader mImageLoader;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_medicine_detail);

        mId = getIntent().getStringExtra(MEDICINE_ID_EXTRA);

        mViewPager = findViewById(R.id.introduce_pager);

        // Each request's data object is cast to String, so loadImage must be given URL strings, as
        // the page fragment does.
        mImageLoader = new ImageLoader(this) {

            @Override
            protected Bitmap processBitmap(Object data) {
                return loadThumbnail((String) data);
            }

        };
        mImageLoader.addImageCache(this);

        mProgressBar = findViewById(R.id.loading_indicator);
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start, not only on creation, so returning to the screen fetches the
        // detail again and rebuilds the pager.
        if (!TextUtils.isEmpty(mId)) {

            mProgressBar.setVisibility(View.VISIBLE);

            ServiceFactory.getMedicineService().getMedicineDetailById(mId, new RestListener<MedicineDetail>() {

                @Override
                public void onResponse(MedicineDetail response) {
                    setActionBarTitle(response.getName());

                    WebView instruction = findViewById(R.id.medicine_instruction);
                    // An empty or missing HTML body falls back to a string resource shown as HTML,
                    // so the web view is never left blank.
                    if (!TextUtils.isEmpty(response.getHtml())) {
                        // The charset is given in the MIME type, so the encoding argument is left
                        // null.
                        instruction.loadData(response.getHtml(), "text/html; charset=UTF-8", null);
                    } else {
                        instruction.loadData(getString(R.string.error_no_med_info), "text/html; charset=UTF-8", null);
                    }

                    // Empty URLs are dropped so that no blank page is made for them; for example,
                    // images "a", "", "b" give two pages.
                    List<String> result = new ArrayList<String>();
                    for (String s: response.getImages()) {
                        if (!TextUtils.isEmpty(s)) {
                            result.add(s);
                        }
                    }

                    // With no usable image, the whole image container is hidden instead of showing
                    // an empty pager and indicator.
                    if (result.size() > 0) {
                        mViewPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager(), result));

                        CirclePageIndicator circlePageIndicator = findViewById(R.id.titles);
                        circlePageIndicator.setViewPager(mViewPager);
                        // The listener's three callbacks do nothing, so a page change has no
                        // effect in this activity.
                        circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }

                        });
                    } else {
                        RelativeLayout container = findViewById(R.id.img_container);
                        container.setVisibility(View.GONE);
                    }

                    // The progress bar is hidden only after every view is bound; each error branch
                    // hides it on its own.
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(ServiceException e) {
                    // A null exception gets the same generic message as any other error code.
                    if (e == null) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(MedicineDetailActivity.this, R.string.error_happens, Toast.LENGTH_SHORT).show();
                                mProgressBar.setVisibility(View.GONE);
                            }

                        });
                    } else {
                        // Only a missing connection gets its own message; every other error code
                        // shows the generic one.
                        if (e.getErrorCode() == ServiceErrorCode.NO_CONNECTION_ERROR) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(MedicineDetailActivity.this, R.string.error_no_connection, Toast.LENGTH_SHORT).show();
                                    mProgressBar.setVisibility(View.GONE);
                                }

                            });
                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(MedicineDetailActivity.this, R.string.error_happens, Toast.LENGTH_SHORT).show();
                                    mProgressBar.setVisibility(View.GONE);
                                }

                            });
                        }
                    }
                }

            });
        }
    }

    /**
     * Pages are built on demand by getItem. The state-saving base class may destroy off-screen
     * page fragments and rebuild them later from their arguments.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private List<String> mList = new ArrayList<String>();

        public ScreenSlidePagerAdapter(FragmentManager fm, List<String> list) {
            super(fm);

            // The field's initial empty list is replaced by the caller's filtered list, so the
            // page count and the URLs follow that list.
            mList = list;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            // The URL travels as a fragment argument under "url_key", the same key the page reads
            // back. This lets it survive the fragment being recreated.
            args.putString("url_key", mList.get(position));

            Fragment fragment = new ScreenSlidePageFragment();
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

    }

    /**
     * One image page. The fragment manager only takes a public static class, so the page reaches
     * the image loader through its activity.
     */
    public static class ScreenSlidePageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // FIT_XY stretches the image to fill the whole page without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ((MedicineDetailActivity) getActivity()).mImageLoader.loadImage(getArguments().getString("url_key"), imageView);

            return imageView;
        }

    }

}
