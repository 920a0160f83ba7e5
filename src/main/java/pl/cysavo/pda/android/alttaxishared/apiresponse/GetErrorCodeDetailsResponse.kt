/*
 * Error-code details; isEmpty is true only when Title and Description are both null.
 */
package pl.cysavo.pda.android.alttaxishared.apiresponse

data class GetErrorCodeDetailsResponse(val ErrorCode:Int, val Title:String?, val Description:String?, val Url:String?){
    fun isEmpty(): Boolean {
        return  Title == null && Description == null
    }
}
