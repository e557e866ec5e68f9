// Stand-in for IronSource's Placement: the named placement an ad was shown on.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String name;

    public Placement(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Placement{" + name + "}";
    }
}
