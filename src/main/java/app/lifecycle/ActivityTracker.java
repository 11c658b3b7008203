/*
 * Tracks whether any activity of the application is visible by receiving every activity lifecycle
 * event once registered on the Application. Starts and stops adjust a shared count, and when that
 * count crosses zero appState switches and the optional listener hears of foreground or background
 * entry. Creations send analytics events, and resumes and pauses toggle the app-wide paused flag.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.mango.base.App;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.feature.core.umeng.UmengEventManager;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
   /**
    * Value stored in appState when the last visible activity stops; the constructor sets it to 1.
    */
   public final int backgroundState;
   /**
    * Never assigned here, so it keeps the default 0, and appState reads 0 while in the foreground.
    */
   public int foregroundState;

   /**
    * App 状态值
    */
   public int appState;
   /**
    * Activities started and not yet stopped; example: A starts (0 to 1, foreground), B starts (2),
    * A stops (1), B stops (0, background).
    */
   public int activityCount;

   /**
    * Stays null until register runs; both transition paths check it before calling.
    */
   @Nullable
   public AppStateChangeListener listener;

   @NotNull
   public final String logTag;

   public ActivityTracker() {
      this.backgroundState = 1;
      this.logTag = "LifeTag";
   }

   public final void register(@NotNull Application application, @NotNull AppStateChangeListener appStateChangeListener) {
      // Callbacks begin from this call and the listener is set just after, so any event before
      // that only updates the count.
      application.registerActivityLifecycleCallbacks(this);
      this.listener = appStateChangeListener;
   }

   /**
    * Sends one remain event for the page_in or page_out case and a second for app_network;
    * isKeepAlivePage returns false for every activity, so the page_in path is the one taken.
    */
   @Override
   public void onActivityCreated(@NotNull Activity activity, @Nullable Bundle savedInstanceState) {
      String activityName = activity.getClass().getSimpleName();
      Intrinsics.stringPlus("onCreated ", activityName);

      // is keep alive page?
      if (DailyUsageReporter.instance.isKeepAlivePage(activity)) {
         UmengEventManager.instance.trackEventPairs("remain", new Pair<>("remain", "page_out"));
         DailyUsageReporter.instance.clearKeepAlive(activity);
      } else {
         UmengEventManager.instance.trackEventPairs("remain", new Pair<>("remain", "page_in"));
      }
      UmengEventManager.instance.trackEventPairs("remain", new Pair<>("remain", "app_network"));
   }

   @Override
   public void onActivityDestroyed(@NotNull Activity activity) {
      String activityName = activity.getClass().getSimpleName();
      Intrinsics.stringPlus("onDestroyed ", activityName);
   }

   @Override
   public void onActivityPaused(@NotNull Activity activity) {
      String activityName = activity.getClass().getSimpleName();
      Intrinsics.stringPlus("onPaused ", activityName);
      // Resume clears the flag again, so it stays true only between a pause and the next resume.
      App.Companion.getApp().setActivityPaused(true);
   }

   @Override
   public void onActivityResumed(@NotNull Activity activity) {
      String activityName = activity.getClass().getSimpleName();
      Intrinsics.stringPlus("onResumed ", activityName);
      App.Companion.getApp().setActivityPaused(false);
   }

   @Override
   public void onActivitySaveInstanceState(@NotNull Activity activity, @NotNull Bundle outState) {
      String activityName = activity.getClass().getSimpleName();
      Intrinsics.stringPlus("onSaveState ", activityName);
   }

   @Override
   public void onActivityStarted(@NotNull Activity activity) {
      String activityName = activity.getClass().getSimpleName();
      Intrinsics.stringPlus("onStarted ", activityName);
      // 第一个可见的 Activity：应用进入前台
      if (this.activityCount == 0) {
         // Reached only when the count was zero before this start, because the increment comes
         // after the check.
         this.appState = this.foregroundState;
         AppStateChangeListener currentListener = this.listener;
         if (currentListener != null) {
            currentListener.onEnterForeground(activity);
         }
      }

      ++this.activityCount;
   }

   @Override
   public void onActivityStopped(@NotNull Activity activity) {
      String activityName = activity.getClass().getSimpleName();
      Intrinsics.stringPlus("Stopped ", activityName);
      // Decremented before the check, so the stop that brings the count to zero is the one that
      // reports background.
      --this.activityCount;
      // 最后一个可见的 Activity 停止：应用进入后台
      if (this.activityCount == 0) {
         this.appState = this.backgroundState;
         AppStateChangeListener currentListener = this.listener;
         if (currentListener != null) {
            currentListener.onEnterBackground(activity);
         }
      }

   }

   /**
    * Supplied through register; each method receives the activity whose start or stop caused the
    * transition.
    */
   public interface AppStateChangeListener {
      void onEnterBackground(@NotNull Activity activity);

      void onEnterForeground(@NotNull Activity activity);
   }
}
