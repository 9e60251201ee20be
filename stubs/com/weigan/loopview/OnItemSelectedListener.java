// Stand-in for the LoopView library's selection listener (com.weigan.loopview), which no registry
// serves: told the index the wheel stopped on.
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
