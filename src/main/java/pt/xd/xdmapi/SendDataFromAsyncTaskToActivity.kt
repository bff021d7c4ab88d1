/*
 * Callback contract that lets a background task pass an id, an exception, board info or a list to
 * an activity.
 */
package pt.xd.xdmapi

import java.util.ArrayList

import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileException

interface SendDataFromAsyncTaskToActivity {
    fun transferInt(id: Int)
    fun transferException(exception: MobileException)
    fun transferBoardInfo(boardInfo: BoardInfo?)
    fun transferList(list: ArrayList<Any>)
}
