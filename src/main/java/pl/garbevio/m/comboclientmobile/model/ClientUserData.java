/*
 * A plain serializable holder of the signed-in user's identity, account state and rights flags. It
 * has no logic, so any flag or number not filled in stays false or 0, and any string stays null.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * The signed-in user and the rights the server gives them.
 */
public class ClientUserData implements Serializable {
    public boolean IsCCMRegisteredUser;
    public boolean HasRightsToModifyObjName;
    public boolean HasRightToSendPossitionCommand;
    public boolean HasRightsToManageAlarms;
    public boolean HasRightsToManageWarnings;
    public boolean HasRightsToViewHistory;
    public boolean HasRightsToReports;
    public boolean HasRightsToComboClientMobileLogin;
    /**
     * AccountActive and AccountLockedReason are separate fields, and nothing here keeps them
     * consistent, so set them together.
     */
    public boolean AccountActive;
    public String UserEmail;
    public String ReportEmail;
    public String UserString;
    public String UserName;
    public String CompanyName;
    public int UserId;
    public int Privilege;
    public int AdminPrivilege;
    public int MapServerType;
    public int MyObjId;
    public int CompanyId;
    public boolean HasRightsToManageMoneyBox;
    public boolean IsSelneRiaServiceman;
    public boolean HasRightsToFinancialData;
    public boolean HasRightsToCreateCorrectionInvoice;
    public boolean IsServiceModuleEnabledForCompany;
    public int AccountLockedReason;
    public String ServerId;

    public ClientUserData() {
    }
}
