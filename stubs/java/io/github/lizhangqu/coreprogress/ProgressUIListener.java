// Stand-in for the coreprogress library (io.github.lizhangqu.coreprogress.ProgressUIListener),
// which is not served: progress of a transfer, called on the main thread. percent runs 0..1.
package io.github.lizhangqu.coreprogress;

public abstract class ProgressUIListener {

    public void onUIProgressStart(long totalBytes) {
    }

    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    public void onUIProgressFinish() {
    }
}
