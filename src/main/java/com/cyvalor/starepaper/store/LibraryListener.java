/*
 * Callbacks for sorting by date and for marking a position for deletion.
 */
package com.cyvalor.starepaper.store;

public interface LibraryListener {

    public void sortByDate();

    public void updateBookToDelete(int position, boolean isChecked);
}
