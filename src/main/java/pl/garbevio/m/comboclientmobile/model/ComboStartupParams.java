package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Start-up parameters the server sends with the login: version limits, information pages to
 * show, and the product's own data as JSON strings (AdditionalData: the user, ExtendedData:
 * the rest). Kept in one row (RoomId 0) of the ComboStartupParams table.
 */
public class ComboStartupParams implements Serializable {
    public int RoomId;
    public String MaxWarningVersion;
    public String MinAllowedVersion;
    public ClientInfoCollectionData ClientInfoCollection;
    public String AdditionalData;
    public String ExtendedData;

    public static class ClientInfoCollectionData implements Serializable {
        public ArrayList<ClientInfoData> Infos = new ArrayList<>();
    }

    public ComboStartupParams() {
    }

    /**
     * True when the server sent at least one information page to show.
     */
    public boolean hasStartInfo() {
        return ClientInfoCollection != null && ClientInfoCollection.Infos != null && !ClientInfoCollection.Infos.isEmpty();
    }

    /**
     * Compares dotted version numbers part by part as numbers ("1.10" is above "1.9"); a missing
     * part counts as 0 and a part that is not a number as 0.
     */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parsePart(pa[i]) : 0;
            int vb = i < pb.length ? parsePart(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parsePart(String part) {
        StringBuilder digits = new StringBuilder();
        for (char c : part.trim().toCharArray()) {
            if (!Character.isDigit(c)) {
                break;
            }
            digits.append(c);
        }
        return digits.length() == 0 ? 0 : Integer.parseInt(digits.toString());
    }

    /**
     * True when the app's version is lower than MinAllowedVersion; no limit set means false.
     */
    public boolean isBelowMinVersion(String version) {
        return MinAllowedVersion != null && MinAllowedVersion.length() > 0 && version != null
                && compareVersions(version, MinAllowedVersion) < 0;
    }

    /**
     * True when the app's version is not above MaxWarningVersion (the user is told to update).
     */
    public boolean isWarningVersion(String version) {
        return MaxWarningVersion != null && MaxWarningVersion.length() > 0 && version != null
                && compareVersions(version, MaxWarningVersion) <= 0;
    }
}
