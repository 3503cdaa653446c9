/*
 * Extends ListView with a footer that drives paging: when scrolling stops with the last row
 * visible and the device is online, the footer switches to loading and the registered
 * OnLoadingMoreListener is called, and a tap on the footer's load-more view does the same. The
 * caller then reports back through onLoadMoreComplete or changeFooter, which set the state to
 * NORMAL (ready to load again) or OVER (done). Only NORMAL lets a new request start, so a second
 * request cannot begin while one is loading. lockLoadMore turns the scroll trigger off until
 * unLockLoadMore, horizontal drags are left to child views, and image loading pauses while the
 * list scrolls.
 */
package com.zalvenex.commonlib.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.util.Utils;

/**
 * 带有activity滑动时的监听
 */
public class AutoLoadMoreListView extends ListView implements View.OnClickListener {
    private int lastVisibleItemPosition;// 标记上次滑动位置

    /**
     * 最后的xy坐标
     */
    private int xLast;
    private int yLast;

    private int curX;
    private int curY;
    private int xDistance;
    private int yDistance;
    /**
     * Threshold compared with getCount() when the list stops at the bottom; while it stays 0 no
     * count is below it, so this size check never ends paging by itself.
     */
    public void setFirstLoadCount(int firstLoadCount) {
        this.firstLoadCount = firstLoadCount;
    }

    private int firstLoadCount;
    private Context context;
    /**
     * 加载更多
     */
    public static interface OnLoadingMoreListener {
        void onLoadMore();
    }

    private static enum DListViewLoadingMore {
        LV_NORMAL, LV_LOADING, LV_OVER
    }

    /**
     * Only LV_NORMAL lets a scroll or a tap start a load; updateLoadMoreViewState writes this
     * field at the end of each call.
     */
    private DListViewLoadingMore loadingMoreState = DListViewLoadingMore.LV_NORMAL;
    private OnLoadingMoreListener onLoadingMoreListener;
    // 加载更多
    private View mFootView;// 底部显示更多视图
    private View mLoadMoreView;// 加载更多
    private TextView mLoadMoreTextView;// 加载提示
    private View mLoadingView;// 加载中
    private TextView loadingTextView;// 加载中
    private ProgressBar loadingProgressBar;// 加载中
	/**
	 * Set by lockLoadMore and cleared by unLockLoadMore; while true the scroll listener returns
	 * before looking at the scroll state.
	 */
	private boolean isUnLoad = false;
	/**
	 * 重复上拉加载的判断
	 */
	private boolean scrollFlag = false;// 标记是否滑动

    public AutoLoadMoreListView(Context context) {
        super(context, null);
        initDragListView(context);
        this.context = context ;
        // A cache color hint of 0 is transparent; over-scroll is switched off only on API 9 and
        // above, where setOverScrollMode exists.
        setCacheColorHint(0);
        if (Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    public AutoLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragListView(context);
        this.context = context ;
        setCacheColorHint(0);
        if (Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * 添加加载更多监听
     * 
     * @param onRefreshLoadingMoreListener
     */
    public void setOnLoadingMoreListener(
            OnLoadingMoreListener onRefreshLoadingMoreListener) {
        this.onLoadingMoreListener = onRefreshLoadingMoreListener;
    }
    /**
     * 锁定加载
     */

    public void lockLoadMore(){
        isUnLoad = true;
        updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
    }
    public void unLockLoadMore(){
        isUnLoad = false;
        updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
    }
    /**
     * 根据请求是否成功更新显示
     * @param flag true 成功，反之失败
     */
    public void changeFooter(boolean flag){
        if(flag){
            updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
        }else{
            updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
        }
    }
    /**
     * 构造
     * 
     * @param context
     */
    private void initDragListView(Context context) {

        // The list starts in OVER through the changeFooter(false) call below, so nothing loads
        // until the caller reports NORMAL through changeFooter(true), onLoadMoreComplete(false) or
        // unLockLoadMore.
        initLoadMoreView(context);

        // PauseOnScrollListener pauses ImageLoader during touch scroll and fling and forwards each
        // scroll callback to MyScrollListener, so a later setOnScrollListener call would replace
        // both behaviours.
        setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new MyScrollListener()));

        //初始化的默认显示的是上拉加载的返回结果
        changeFooter(false);
    }

    /**
     * 初始化加载显示视图
     */
    private void initLoadMoreView(Context context) {
        // The footer is added with addFooterView, so it scrolls as the last row and is included in
        // getCount().
        mFootView = LayoutInflater.from(context).inflate(
                R.layout.view_list_footer, null);
        
        mLoadMoreView = mFootView.findViewById(R.id.load_more_view);
        mLoadMoreTextView = (TextView) mFootView.findViewById(R.id.load_more_tv);
        
        mLoadingView = mFootView.findViewById(R.id.loading_layout);
        loadingTextView = (TextView) mFootView.findViewById(R.id.loading_text);
        loadingProgressBar = (ProgressBar) mFootView.findViewById(R.id.loading_progressbar);
        
		// Only the load-more part of the footer is clickable, and its taps go to onClick.
		mLoadMoreView.setOnClickListener(this);
		// 给ListView添加脚部
		addFooterView(mFootView);
    }
    
	/**
	 * 横向滑动时不拦截事件，避免触发上拉加载
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xLast = (int) ev.getX();
			yLast = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			curX = (int) ev.getX();
			curY = (int) ev.getY();

			// Example: down at (100, 200) and move to (140, 210) give xDistance 40 and yDistance
			// 10, so the move counts as horizontal and false leaves the gesture to the child; ties
			// go to the ListView.
			xDistance = Math.abs(curX - xLast);
			yDistance = Math.abs(curY - yLast);

			if (xDistance > yDistance) {
				// 要响应底层的点击状态就要对拦截事件的移动事件返回false
				return false;
			}
		}
		// 其他的返回拦截
		return super.onInterceptTouchEvent(ev);
	}

    /**
     * 此方法在onScrollStateChanged()方法中调用，用来处理上拉加载
     * 
     * @param flag
     *            true:数据量小于请求量
     */
    public void onLoadMoreComplete(boolean flag) {
        // true means no more data (OVER, and the footer shows its end text); false puts the list
        // back in NORMAL so the next bottom stop can load again.
        if (!flag) {
            updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
        } else {
            updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
            // OVER leaves the footer hidden, so it is shown again here to display the end text.
            mFootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * NORMAL hides the whole footer; LOADING shows the footer with the loading text and progress
     * bar and hides the load-more text; OVER hides the footer and loading view while the load-more
     * text stays visible inside it. The state is recorded only after the views are set.
     */
    private void updateLoadMoreViewState(DListViewLoadingMore state) {
    	
        switch (state) {
        case LV_NORMAL:// 一般显示更多
            mFootView.setVisibility(View.GONE);
            mLoadMoreView.setVisibility(View.GONE);
            break;
        case LV_LOADING:// 正在加载
            mFootView.setVisibility(View.VISIBLE);
            mLoadMoreView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadMoreTextView.setVisibility(View.GONE);

            mLoadMoreView.setVisibility(View.VISIBLE);
            loadingTextView.setVisibility(View.VISIBLE);
            loadingProgressBar.setVisibility(View.VISIBLE);
            break;
        case LV_OVER:// 加载结束
            mFootView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            
            mLoadMoreView.setVisibility(View.VISIBLE);
            mLoadMoreTextView.setVisibility(View.VISIBLE);

            break;
        default:
            break;
        }
        loadingMoreState = state;

    }

    /**
     * ListView 滚动事件监听
     * 
     */
    private class MyScrollListener implements OnScrollListener {
        /**
         * 滚动状态改变时回调接口
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isUnLoad) {
				return;
			}else{
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Runs only when the row at getCount() - 1, the footer, is visible once
					// scrolling stops. Example: firstLoadCount 10 with 8 items plus the footer
					// gives getCount() 9, below 10, so paging ends as OVER instead of calling the
					// listener.
					if( view.getLastVisiblePosition() == (view.getCount() - 1)){
						if(Utils.isConnect(context)){
							if( view.getCount()< firstLoadCount){
								onLoadMoreComplete(true);			
							}else if (onLoadingMoreListener != null && loadingMoreState == DListViewLoadingMore.LV_NORMAL) {
								updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);
								onLoadingMoreListener.onLoadMore();
							}
						}else{
							// Offline, a NORMAL state stays NORMAL so the next stop at the
							// bottom retries.
							Utils.showToast(context, "请检查网络连接~");
							if (loadingMoreState == DListViewLoadingMore.LV_NORMAL) {
								onLoadMoreComplete( false);
							}
						}
					} 
					
					// 滑动停止并且可显示Item为最后一行时执行加载
					scrollFlag = false;
				} else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					scrollFlag = true;
				}
			}
        }

        /**
         * 滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次。
         */
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
			if (scrollFlag) {
				if (firstVisibleItem > lastVisibleItemPosition)
				// 如果上滚动
				{

				}

				if (firstVisibleItem < lastVisibleItemPosition)
				// 如果下滚动
				{

				}
			}
			// Keeps the first visible row from the previous callback so the direction checks above
			// compare against it.
			if (firstVisibleItem != lastVisibleItemPosition)
			// 如果首个显示Item不等于上次首个显示item
			{
				lastVisibleItemPosition = firstVisibleItem;
			}
        }

    }

    @Override
    public void onClick(View v) {
    	// Same guard as the scroll trigger, but it does not read isUnLoad; after lockLoadMore the
    	// state is OVER, so a tap does nothing then either.
    	if (onLoadingMoreListener != null && loadingMoreState == DListViewLoadingMore.LV_NORMAL) {
    		updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);
    		onLoadingMoreListener.onLoadMore();
    	}
    }

}
