/*
 * Lets Room store Date columns as epoch-millisecond Long values and read them back.
 */
package com.cyvatix.app.common.db

import androidx.room.TypeConverter

import java.util.Date

class DBTypesConverter {

    @TypeConverter
    fun getLongFromDate(date: Date) = date.time

    @TypeConverter
    fun getDateFromLong(date: Long) = Date(date)
}
