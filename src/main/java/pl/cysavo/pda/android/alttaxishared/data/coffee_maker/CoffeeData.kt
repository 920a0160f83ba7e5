/*
 * Serializable coffee item whose id is its CoffeeType and which matches a filter pattern by
 * case-sensitive substring search in Name.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker

import java.io.Serializable

import app.core.FilterableItem

data class CoffeeData(
    val CoffeeType: Int,
    val Name: String,
    val Price: Double,
    val Description: String,
    val IconHash: String,
    val Last_update: Long,
    val IconResId: Int
):FilterableItem, Serializable {
    override fun getId(): Long {
        return CoffeeType.toLong()
    }

    override fun meetsCondition(pattern: CharSequence?): Boolean {
        // A null pattern matches nothing.
        return pattern != null && Name.contains(pattern)
    }

}
