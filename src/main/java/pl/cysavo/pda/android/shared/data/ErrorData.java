package pl.cysavo.pda.android.shared.data;

import java.io.Serializable;

/**
 * An error the server returns instead of a result.
 */
public class ErrorData implements Serializable {
    public int Code;
    public String Description;

    public ErrorData() {
    }
}
