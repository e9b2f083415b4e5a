/*
 * Stateless class whose constructor does nothing and which exposes no methods.
 */
package com.velvanix.cacheadapter;

import android.util.SparseIntArray;


public class DataBinderMapperImpl {
    static {
        new SparseIntArray(0);
    }

    public DataBinderMapperImpl() {
    }

}
