// Stand-in for the AWS SDK's TransferObserver: hands the events of one TransferUtility transfer to its
// listener on the main looper, each event once, including those that came before the listener was set.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Keeps no state to read back, unlike the SDK's observer, which reports the transfer's id, state
 * and byte counts.
 */
public class TransferObserver {
    private final int id;
    private final List<Consumer<TransferListener>> pending = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private TransferListener transferListener;

    TransferObserver(int id) {
        this.id = id;
    }

    public TransferListener getTransferListener() {
        return transferListener;
    }

    public void setTransferListener(TransferListener listener) {
        transferListener = listener;
        main.post(this::flush);
    }

    void state(TransferState state) {
        emit(l -> l.onStateChanged(id, state));
    }

    void progress(long current, long total) {
        emit(l -> l.onProgressChanged(id, current, total));
    }

    void error(Exception e) {
        emit(l -> l.onError(id, e));
        state(TransferState.FAILED);
    }

    private void emit(Consumer<TransferListener> event) {
        synchronized (pending) {
            pending.add(event);
        }
        main.post(this::flush);
    }

    private void flush() {
        TransferListener listener = transferListener;
        if (listener == null) return;
        List<Consumer<TransferListener>> events;
        synchronized (pending) {
            events = new ArrayList<>(pending);
            pending.clear();
        }
        for (Consumer<TransferListener> e : events) e.accept(listener);
    }
}
