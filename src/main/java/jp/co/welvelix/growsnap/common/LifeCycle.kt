/*
 * An Application class that observes lifecycle events, where only the ON_START handler does any
 * work.
 */
package jp.co.welvelix.growsnap.common

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class LifeCycle: Application(), LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onAppCreate() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onAppDestroy(){ }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppResume() { }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onAppPause() { }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppStart() {
        // On each start the flag is cleared. The campaign banner and notification list are
        // refreshed only when accountListId is not -1, and a null growsnapService skips both
        // calls.
        GrowsnapApplication.instance.onStartFlg = false
        if(GrowsnapApplication.instance.user.accountListId != -1) {
            GrowsnapApplication.instance.growsnapService?.setCampaignBanner()
            GrowsnapApplication.instance.growsnapService?.setNotificationList()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppStop() { }

}
