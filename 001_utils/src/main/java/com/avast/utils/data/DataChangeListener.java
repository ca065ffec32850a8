/*
 * Callback with no arguments, run after a watched data set has been replaced.
 */
package com.avast.utils.data;

public interface DataChangeListener {

    public void onDataChange();

}
