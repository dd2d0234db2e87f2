/*
 * BaseAdapter calls this with the current adapter position of a tapped row.
 */
package com.elretra.manager.commonmodule.adapter;

public interface OnItemClickListener {
    void onItemClick(int position);
}
