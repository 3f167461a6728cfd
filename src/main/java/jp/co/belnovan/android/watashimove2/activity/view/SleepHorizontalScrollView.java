package jp.co.belnovan.android.watashimove2.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 睡眠スケジュールに使用するHorizontalScrollView<br>
 * スクロールを監視しリスナーへ通知できるようにする
 */
public class SleepHorizontalScrollView extends HorizontalScrollView {

	/** OnScrollListener */
	private OnScrollListener scrollListener = null;

	public SleepHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Super runs first so the scroll position is already updated when the listener is told.
		super.onScrollChanged(l, t, oldl, oldt);
		// Only one listener is held. A later setOnScrollListener call replaces it, and null stops
		// notifications.
		if (scrollListener != null) {
			scrollListener.onScrolled(this, l, t, oldl, oldt);
		}
	}

	/**
	 * OnScrollListenerをセットするメソッド
	 * @param listener OnScrollListener
	 */
	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	/**
	 * スクロール通知用リスナー
	 */
	public interface OnScrollListener {

		/**
		 * スクロールが発生したときに呼び出されるメソッド
		 * @param scrollView スクロールしたView
		 * @param l X軸の位置
		 * @param t Y軸の位置
		 * @param oldl 旧X軸位置
		 * @param oldt 旧Y軸位置
		 */
		public void onScrolled(SleepHorizontalScrollView scrollView,
				int l, int t, int oldl, int oldt);
	}
}
