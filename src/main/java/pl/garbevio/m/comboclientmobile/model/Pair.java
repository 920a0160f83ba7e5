/*
 * Generic mutable holder for two values. Both can be replaced after construction through the
 * setters, and a Pair serializes only when both its values are serializable.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * Two values, left and right.
 */
public class Pair<L, R> implements Serializable {
    private L l;
    private R r;

    public Pair(L l, R r) {
        this.l = l;
        this.r = r;
    }

    public L getL() {
        return l;
    }

    public void setL(L l) {
        this.l = l;
    }

    public R getR() {
        return r;
    }

    public void setR(R r) {
        this.r = r;
    }
}
