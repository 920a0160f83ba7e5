/*
 * Serializable details of a code: the code itself, the email it is valid for, and a registration
 * flag.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

public class GetCodeDetailsResponse implements Serializable {
    public String Code;
    public String ValidForUserEmail;
    public boolean UserRegistered;
}
