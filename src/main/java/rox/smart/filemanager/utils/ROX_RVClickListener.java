/*
 * One-method callback taking the tapped row's adapter position, so a lambda can implement it.
 */
package rox.smart.filemanager.utils;

/**
 * Tap on a RecyclerView item, given by its adapter position.
 */
public interface ROX_RVClickListener {
    void onItemClick(int position);
}
