/*
 * Carries a mask outcome: success flag, resulting text and mask type.
 */
package pt.xd.xdmapi.entities

data class BarcodeMaskResult(val success:Boolean,val result:String,val maskType:Int)
