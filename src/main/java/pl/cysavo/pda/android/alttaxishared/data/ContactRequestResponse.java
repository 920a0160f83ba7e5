/*
 * Response type with no fields or behaviour of its own.
 */
package pl.cysavo.pda.android.alttaxishared.data;

public class ContactRequestResponse {
}
