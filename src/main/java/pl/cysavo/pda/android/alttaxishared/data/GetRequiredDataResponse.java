/*
 * Response carrying a required-data type value, a list of required agreement type numbers and
 * SelneRiaUserData.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;

public class GetRequiredDataResponse {
    public long RequiredDataType;
    public ArrayList<Integer> RequiredAgreementTypes;
    public SelneRiaUserData SelneRiaUserData;

}
