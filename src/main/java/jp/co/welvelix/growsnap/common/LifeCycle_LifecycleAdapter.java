/*
 * Forwards lifecycle events to matching methods on a LifeCycle receiver: ON_CREATE goes to
 * onAppCreate, and likewise for start, resume, pause, stop and destroy. The lifecycle runtime
 * calls callMethods for each event, and an optional MethodCallsLogger can approve or skip each
 * call by method name with call type 1.
 */
package jp.co.welvelix.growsnap.common;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class LifeCycle_LifecycleAdapter implements GeneratedAdapter {
    /**
     * The object that receives the forwarded calls, fixed at construction.
     */
    final LifeCycle mReceiver;

    LifeCycle_LifecycleAdapter(LifeCycle receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Calls flagged onAny return at once, because no catch-all handler is forwarded here.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            // With no logger every call goes through; with one, approveCall decides, e.g.
            // approveCall("onAppCreate", 1) returning false skips onAppCreate for this event.
            if (!hasLogger || logger.approveCall("onAppCreate", 1)) {
                mReceiver.onAppCreate();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onAppStart", 1)) {
                mReceiver.onAppStart();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onAppResume", 1)) {
                mReceiver.onAppResume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onAppPause", 1)) {
                mReceiver.onAppPause();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onAppStop", 1)) {
                mReceiver.onAppStop();
            }
            return;
        }
        // An event matching none of these branches falls out of the method with no call made.
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onAppDestroy", 1)) {
                mReceiver.onAppDestroy();
            }
            return;
        }
    }

}
