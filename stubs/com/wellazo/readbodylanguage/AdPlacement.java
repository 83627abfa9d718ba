// Stand-in for the ad service, which this app does not hold: the placements that AdManager takes.
package com.wellazo.readbodylanguage;

public final class AdPlacement {

    public enum Slot {
        DEFAULT
    }

    private AdPlacement() {
    }
}
