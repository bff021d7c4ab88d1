/*
 * Storage contract keyed by file name: save and delete report success, and load may return null.
 */
package com.belberen.xdorders.data.local.internal

interface IInternalStorageController<T> {

    fun save(fileName: String, file: T): Boolean
    fun delete(fileName: String): Boolean
    fun load(fileName: String): T?

}
