/*
 * Runs a.b on the owner's a_4; if it returns false, logs "Network is not reachable!" and returns,
 * otherwise passes its stored flag to p.access$5000 and then clears the owner's c_3.
 */
package com.baidu.android.pushservice.i;

import com.baidu.android.pushservice.f.a;

class q implements Runnable {
    final p b;
    final boolean a_4;

    q(final p b, final boolean a_4) {
        this.b = b;
        this.a_4 = a_4;
    }

    @Override
    public void run() {
        if (!a.b(b.a_4)) {
            com.baidu.android.pushservice.h.a.d("Statistics-BaseSender", "Network is not reachable!");
            return;
        }
        p.access$5000(this.b, this.a_4);
        this.b.c_3 = false;
    }

}
