// Stand-in for VegaLayoutManager (com.stone.vega.library): lays the list out as a vertical LinearLayoutManager.
package com.stone.vega.library;

import android.support.v7.widget.LinearLayoutManager;

/**
 * Items scroll plainly, without the library's shrinking, stacking effect.
 */
public class VegaLayoutManager extends LinearLayoutManager {
    public VegaLayoutManager() {
        // LinearLayoutManager only reads orientation and direction, not the context
        super(null);
    }
}
