package com.cyvalor.starepaper.store;

/**
 * Used to define action to store onSortByListener.
 *
 */
public interface StoreSortByListener {
    /**
     * Implemented by the store screen to re-sort by section or by date, or to reload.
     */
    public void sortBySection();
    public void sortByDate();
    public void reload();

}
