/*
 * A plain serializable group record: id, name, owning company id and a nullable change id.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * A group of objects.
 */
public class ClientSimpleGroupData implements Serializable {
    public int GroupId;
    public String GroupName;
    public int CompanyId;
    public Long ChangeId;

    public ClientSimpleGroupData() {
    }
}
