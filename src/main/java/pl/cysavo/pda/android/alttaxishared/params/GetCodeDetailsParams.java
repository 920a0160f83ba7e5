/*
 * Holds the code whose details are requested.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetCodeDetailsParams {
    public String Code;

    public GetCodeDetailsParams(String code) {
        Code = code;
    }
}
