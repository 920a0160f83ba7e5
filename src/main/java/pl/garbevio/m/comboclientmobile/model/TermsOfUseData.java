package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * A company's terms of use and the documents linked from them.
 */
public class TermsOfUseData implements Serializable {
    public int Version;
    public boolean IsAccepted;
    public String RulesUrl;
    public String SummaryUrl;
    public String RulesPdf;
    public String PriceListUrl;
    public String FaqUrl;
    public String ParkingInfoUrl;

    public TermsOfUseData() {
    }

    /**
     * The rules page, or the rules PDF when there is no page.
     */
    public String getRulesUrl() {
        return RulesUrl != null && RulesUrl.length() > 0 ? RulesUrl : RulesPdf;
    }

    public boolean hasRulesUrlDefined() {
        String url = getRulesUrl();
        return url != null && url.length() > 0;
    }
}
