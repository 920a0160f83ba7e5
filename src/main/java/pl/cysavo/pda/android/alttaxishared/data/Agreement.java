/*
 * Serializable agreement entry holding its text, whether the user agreed, whether it is required
 * and changed, plus an int Type. The nested AgreementType enum converts between those ints and
 * enum lists, which callers use to filter agreements by type.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class Agreement implements Serializable {
    public int Id;
    public String Text;
    public boolean AgreedTo;
    public boolean Required;
    public boolean RequiredForSubCompanyRent;
    public boolean OnlyForSubCompany;
    public boolean Changed;
    public int Version;
    public int Type;

    public Agreement() {
    }

    public enum AgreementType {
        General(0),
        Company(1),
        Privte(2),;

        private int value;

        AgreementType(int value) {
            this.value = value;
        }

        /**
         * Linear scan matching on the numeric value; an empty list always gives false.
         */
        public static boolean contains(ArrayList<AgreementType> list, int type) {
            for (AgreementType exceptedType : list) {
                if (exceptedType.getValue() == type) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Numbers with no matching type are silently dropped and duplicates are kept, e.g. [0, 5,
         * 2, 2] becomes [General, Privte, Privte]. A null element throws NullPointerException when
         * unboxed to int.
         */
        public static ArrayList<AgreementType> fromIntArray(ArrayList<Integer> list) {
            ArrayList<AgreementType> out = new ArrayList<>();
            for (int i : list) {
                if (i == General.getValue()) {
                    out.add(General);
                } else if (i == Company.getValue()) {
                    out.add(Company);
                } else if (i == Privte.getValue()) {
                    out.add(Privte);
                }
            }
            return out;
        }

        public static ArrayList<AgreementType> getAllTypes() {
            // Returns a fresh mutable list of every constant in declaration order, so callers may
            // change it without affecting other calls.
            return new ArrayList<>(Arrays.asList(AgreementType.class.getEnumConstants()));
        }

        public static ArrayList<AgreementType> getAsList(final AgreementType type) {
            // Double-brace initialisation creates an anonymous ArrayList subclass holding just the
            // given type; the list is mutable.
            return new ArrayList<AgreementType>() {{
                add(type);
            }};
        }

        public int getValue() {
            return value;
        }
    }
}
