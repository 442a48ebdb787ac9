/*
 * Holds back building a fragment's content and splits its visibility into paired callbacks.
 * onCreateView always returns an empty FrameLayout, and the content is put into it later through
 * setContentView. isInit records that onCreateViewLazy has run for the current view. isStart
 * records that the start/resume pair fired without the matching pause/stop pair.
 * setUserVisibleHint, onResume and onPause all check both flags, so each pair fires once per
 * visible stretch.
 */
package com.sellavan.place.ui.shizhefei.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sellavan.place.util.CommonUtils;

/**
 * Fragment whose content is built only when it is first shown to the user. In a ViewPager the
 * pages next to the current one get an empty frame, and onCreateViewLazy runs once
 * setUserVisibleHint(true) arrives; outside a pager the hint is true by default, so the content is
 * built at once. The argument "intent_boolean_lazyLoad" = false turns the waiting off.
 * After the content exists, showing and hiding the page calls onFragmentStartLazy/onResumeLazy and
 * onPauseLazy/onFragmentStopLazy.
 */
public class LazyFragment extends Fragment {
    public static final String INTENT_BOOLEAN_LAZYLOAD = "intent_boolean_lazyLoad";

    protected LayoutInflater inflater;
    private FrameLayout layout;
    private boolean isInit = false;
    private boolean isStart = false;
    private Bundle savedInstanceState;

    public LazyFragment() {
        super();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.savedInstanceState = savedInstanceState;
        // A new frame on every onCreateView; setContentView and findViewById go through it, and a
        // null frame tells setUserVisibleHint that no view exists yet.
        layout = new FrameLayout(inflater.getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Without arguments lazy loading is on; only an explicit false turns it off.
        boolean lazyLoad = getArguments() == null || getArguments().getBoolean(INTENT_BOOLEAN_LAZYLOAD, true);
        if (!lazyLoad || getUserVisibleHint()) {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
        }
        return layout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (layout == null) {
            // No view yet: onCreateView reads the hint itself.
            return;
        }
        if (isVisibleToUser && !isInit) {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
            // Content built while the fragment is already resumed: onResume has passed, so the
            // start and resume callbacks are sent here instead.
            if (isResumed()) {
                isStart = true;
                onFragmentStartLazy();
                onResumeLazy();
            }
        } else if (isInit && isResumed()) {
            if (isVisibleToUser && !isStart) {
                isStart = true;
                onFragmentStartLazy();
                onResumeLazy();
            } else if (!isVisibleToUser && isStart) {
                isStart = false;
                onPauseLazy();
                onFragmentStopLazy();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page coming back while visible is started again; a page not yet built or currently
        // hidden gets nothing here.
        if (isInit && getUserVisibleHint() && !isStart) {
            isStart = true;
            onFragmentStartLazy();
            onResumeLazy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isInit && isStart) {
            isStart = false;
            onPauseLazy();
            onFragmentStopLazy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so that a view created again starts from an empty frame and waits for visibility
        // again.
        isInit = false;
        isStart = false;
        layout = null;
    }

    /**
     * Builds the page's content; subclasses call setContentView here.
     */
    protected void onCreateViewLazy(Bundle savedInstanceState) {

    }

    /**
     * The page became visible (after its content exists).
     */
    protected void onFragmentStartLazy() {

    }

    protected void onResumeLazy() {

    }

    protected void onPauseLazy() {

    }

    /**
     * The page was hidden or the fragment paused.
     */
    protected void onFragmentStopLazy() {

    }

    public void setContentView(int layoutResID) {
        // Only valid after onCreateView has set inflater and layout; the frame supplies the layout
        // params, and setContentView(View) attaches the view.
        setContentView(inflater.inflate(layoutResID, layout, false));
    }

    public void setContentView(View view) {
        // Replaces earlier content, so a second setContentView leaves only the last view.
        layout.removeAllViews();
        layout.addView(view);
    }

    public View findViewById(int id) {
        return layout != null ? layout.findViewById(id) : null;
    }

    /**
     * Null once the fragment is detached; callers use that to stop handling events.
     */
    public Context getApplicationContext() {
        return getActivity() != null ? getActivity().getApplicationContext() : null;
    }

    public void gc(Object o) {
        CommonUtils.release(o);
    }
}
