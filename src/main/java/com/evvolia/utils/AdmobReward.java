package com.evvolia.utils;

import android.app.Activity;

import com.evvolia.sdk.ads.admob.FullscreenEvent;
import com.evvolia.vslasher.VslasherActivity;

import java.util.ArrayDeque;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Grants items for AdMob rewarded ads. Earned rewards are queued together with the item type
 * selected at reward time and delivered on the game render thread as TAKE_ITEM messages, but only
 * while the current activity is still the active, non-finishing Cocos2dx owner. Rewards that
 * arrive while no such owner exists stay queued until deliverPending() runs again.
 */
public final class AdmobReward implements FullscreenEvent.Transactions {

  /** Rewards waiting to be delivered on the game render thread. */
  private static final ArrayDeque<Pending> pending = new ArrayDeque<>();

  /** Item type granted by the next reward. */
  private volatile int selectedType = VslasherActivity.HANDLE_MESSAGE.TAKE_ITEM_TYPE_1.ordinal();

  /**
   * Applies only to rewards that arrive after this call; queued rewards keep the type they
   * captured.
   */
  void select(int type) { selectedType = type; }

  /**
   * True only for the activity that is both VslasherActivity's instance and the Cocos2dx activity,
   * and is neither finishing nor destroyed; null is never current.
   */
  private static boolean current(final Activity activity) {
    return activity != null && activity == VslasherActivity.getInstance() &&
        activity == Cocos2dxHelper.getActivity() &&
        !activity.isFinishing() && !activity.isDestroyed();
  }

  /** Tell the renderer a rewarded ad is ready, only for the current active owner. */
  public static void notifyLoaded(final Activity activity, final Admob admob) {
    Cocos2dxHelper.runOnGLThread(() -> {
      // Ownership and readiness are checked on the renderer because they can change while this
      // post is queued.
      if (current(activity) && admob.isRewardReady()) {
        JNIManager.recvMsg(VslasherActivity.HANDLE_MESSAGE.ADMOB_REWARD_READY.ordinal());
      }
    });
  }

  /** Queues the reward with the type selected now, then tries to deliver it. */
  @Override public void onReward(FullscreenEvent.Reward reward) {
    // The queue is static, so all instances share one lock and one delivery order.
    synchronized (pending) {
      pending.add(new Pending(reward, selectedType));
    }
    deliverPending();
  }

  /** Delivers queued rewards on the render thread while the current owner is active. */
  public static void deliverPending() {
    synchronized (pending) {
      // An empty queue posts nothing; items added after this check are handled by the loop or a
      // later call.
      if (pending.isEmpty()) return;
    }
    final Activity activity = Cocos2dxHelper.getActivity();
    // With no current owner nothing is posted and rewards wait for a later deliverPending call.
    if (!current(activity)) return;
    Cocos2dxHelper.runOnGLThread(() -> {
      synchronized (pending) {
        // Rechecked per item because the activity can finish between deliveries; undelivered items
        // stay queued.
        while (current(activity)) {
          final Pending item = pending.peek();
          if (item == null) return;
          // Removed only after delivery so the queue keeps FIFO order.
          JNIManager.recvMsgInt(
              VslasherActivity.HANDLE_MESSAGE.TAKE_ITEM.ordinal(), item.type);
          pending.remove();
        }
      }
    });
  }

  @Override public void onPaid(FullscreenEvent.Paid adValue) {}

  private static final class Pending {
    final FullscreenEvent.Reward reward;
    final int type;
    Pending(FullscreenEvent.Reward reward, int type) { this.reward = reward; this.type = type; }
  }
}
