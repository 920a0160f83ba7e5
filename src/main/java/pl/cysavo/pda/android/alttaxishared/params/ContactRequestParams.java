/*
 * Collects the topic, contact phone, e-mail, message and optional object id of a contact request.
 */
package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Parametry zapytania o realizację kontaktu
 */
public class ContactRequestParams {
    /**
     * Stores the raw int of a Topics value, for example 1 for ObjPurchase.
     */
    public int Topic;
    public String ContactPhone;
    public String ContactEmail;
    public String Message;
    /**
     * Boxed, so unlike Topic it may be null.
     */
    public Integer ObjId;

    public ContactRequestParams() {

    }

    public ContactRequestParams(int topic, String contactPhone, String contactEmail, String message, Integer objId) {
        Topic = topic;
        ContactPhone = contactPhone;
        ContactEmail = contactEmail;
        Message = message;
        ObjId = objId;
    }

    public enum Topics {
        Unknown(0),
        ObjPurchase(1);

        Topics(int value) {
            this.value = value;
        }

        /**
         * The code that is written into Topic.
         */
        public final int value;
    }
}
