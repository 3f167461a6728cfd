/*
 * Sends main-thread messages to the subclass's processMessage unless the handler is paused. While
 * paused, handleMessage asks shouldQueueMessage about each message, keeps a copy of those it
 * accepts and drops the rest. resume re-sends the kept copies in the order they arrived. The
 * paused flag and the queue are the only state shared between these steps, and held messages run
 * only after resume is called.
 */
package jp.co.belnovan.android.watashimove2.messaging;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Vector;

import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * ハンドラの処理の一時停止が可能な、ActivityやFragmentに必要なハンドラ．
 * 一時停止中だけメッセージを貯めたい場合は、{@link PausableHandler#shouldQueueMessage(Message)}を状況に応じて実装してください．
 */
public abstract class PausableHandler extends Handler {
	/** LOG_TAG */
	private static final String TAG = PausableHandler.class.getSimpleName();

	/**
	 * Keeps copies of held messages in arrival order; resume drains it from the front.
	 */
	private final Vector<Message> messageQueue = new Vector<>();
	private boolean paused = false;

	protected PausableHandler() {
		// Binding to the main looper means handleMessage, and so processMessage, runs on the main
		// thread whichever thread sends the message.
		super(Looper.getMainLooper());
	}
	
	/**
	 * 一時停止する
	 */
	public final void pause() {
		paused = true;
	}

	/**
	 * 再開し、キューへ入れたメッセージが存在する場合には順に送り直す
	 */
	public final void resume() {
		Logger.logDetail(TAG, "resume", "START");
		Logger.logDetail(TAG, "resume", "messageQueueBuffer size = " + messageQueue.size());
		paused = false;
		// Each copy is taken off the queue before it is sent, so the loop ends once all held
		// messages have been handed back.
		while (messageQueue.size() > 0) {
			
			Message m = messageQueue.elementAt(0);
			messageQueue.removeElementAt(0);
			// sendMessage puts the copy at the back of the looper queue, so it comes back through
			// handleMessage later; if pause is called before then, it is asked about and possibly
			// held again.
			sendMessage(m);
		}
		Logger.logDetail(TAG, "resume", "END");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void handleMessage(Message msg) {
		Logger.logDetail(TAG, "handleMessage", "START");
		Logger.logDetail(TAG, "handleMessage", "pause status : " + (paused ? "true" : "false"));
		if (paused) {
			// 一時停止中の場合

			// キューに貯めるメッセージか（貯めないメッセージの場合は何もしない）
			if (shouldQueueMessage(msg)) {
				// 貯めるメッセージの場合
				
				Message cloneMsg = new Message();
				// The looper recycles msg once handleMessage returns, so its fields are copied
				// into a fresh Message before it is kept.
				cloneMsg.copyFrom(msg);
				messageQueue.add(cloneMsg);
			}
		} else {
			// 動作を続行する
			
			processMessage(msg);
		}
		Logger.logDetail(TAG, "handleMessage", "END");
	}
	
	/**
	 * 実行したい処理があったときに、この関数が呼ばれる
	 * @param msg Message 実行したい処理内容が入ったMessageオブジェクト
	 */
	protected abstract void processMessage(Message msg);

	/**
	 * 一時停止時にメッセージを貯めるかどうかを判定する
	 * @param msg 一時停止中に {@link #handleMessage(Message)}に渡されたmsg
	 * @return true : 貯める，false : 貯めない
	 */
	protected abstract boolean shouldQueueMessage(Message msg);
}
