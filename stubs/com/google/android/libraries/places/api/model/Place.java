// Stand-in for the Google Places SDK (Place): a named place with address and position, parcelable so it can
// come back in an activity result.
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's abstract Place, which is built with Place.builder(), this one has a public
 * constructor and no id, though Field lists ID.
 */
public final class Place implements Parcelable {
    /** The place data an autocomplete request asks for. */
    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG, ADDRESS_COMPONENTS
    }

    private final String name;
    private final String address;
    private final LatLng latLng;
    private final AddressComponents addressComponents;

    public Place(String name, String address, LatLng latLng, AddressComponents addressComponents) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.addressComponents = addressComponents;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public AddressComponents getAddressComponents() {
        return addressComponents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(latLng != null ? 1 : 0);
        if (latLng != null) {
            dest.writeDouble(latLng.latitude);
            dest.writeDouble(latLng.longitude);
        }
        List<AddressComponent> components = addressComponents != null ? addressComponents.asList() : new ArrayList<AddressComponent>();
        dest.writeInt(components.size());
        for (AddressComponent component : components) {
            dest.writeString(component.getName());
            dest.writeString(component.getShortName());
            dest.writeStringList(component.getTypes());
        }
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            String name = source.readString();
            String address = source.readString();
            LatLng latLng = source.readInt() == 1 ? new LatLng(source.readDouble(), source.readDouble()) : null;
            int count = source.readInt();
            List<AddressComponent> components = new ArrayList<AddressComponent>();
            for (int i = 0; i < count; i++) {
                String componentName = source.readString();
                String shortName = source.readString();
                List<String> types = new ArrayList<String>();
                source.readStringList(types);
                components.add(new AddressComponent(componentName, shortName, types));
            }
            return new Place(name, address, latLng, new AddressComponents(components));
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
