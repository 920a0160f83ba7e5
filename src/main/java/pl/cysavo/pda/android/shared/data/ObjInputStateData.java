package pl.cysavo.pda.android.shared.data;

import java.io.Serializable;

/**
 * State of a car's inputs (doors, locks, ignition, ...) as the server or the Bluetooth link
 * reports it. SourceBytes keeps the raw frame it was read from, when it came over Bluetooth.
 */
public class ObjInputStateData implements Serializable {
    public long RecId;
    public int ObjId;
    public int ShipmentId;
    public boolean DoorsClosed;
    public boolean WindowsClosed;
    public boolean EngineOff;
    public boolean IgnitionOff;
    public boolean StarterLock;
    public boolean LocksOpen;
    public boolean AccessoryIgnition;
    public boolean HazardLights;
    public boolean DippedBeam;
    public boolean ParkingBrake;
    public boolean EngineHoodOpen;
    public boolean AutoGearboxStateP;
    public boolean KeyProtected;
    public boolean IsLowFuel;
    public byte[] SourceBytes;

    public ObjInputStateData() {
    }

    /**
     * One letter a flag, upper case when set: D doors closed, W windows closed, E engine off,
     * I ignition off, S starter lock, L locks open, A accessory ignition, H hazard lights,
     * B dipped beam, P parking brake, O hood open, G gearbox in P, K key protected, F low fuel.
     */
    public String toShortString() {
        StringBuilder sb = new StringBuilder();
        sb.append(DoorsClosed ? 'D' : 'd');
        sb.append(WindowsClosed ? 'W' : 'w');
        sb.append(EngineOff ? 'E' : 'e');
        sb.append(IgnitionOff ? 'I' : 'i');
        sb.append(StarterLock ? 'S' : 's');
        sb.append(LocksOpen ? 'L' : 'l');
        sb.append(AccessoryIgnition ? 'A' : 'a');
        sb.append(HazardLights ? 'H' : 'h');
        sb.append(DippedBeam ? 'B' : 'b');
        sb.append(ParkingBrake ? 'P' : 'p');
        sb.append(EngineHoodOpen ? 'O' : 'o');
        sb.append(AutoGearboxStateP ? 'G' : 'g');
        sb.append(KeyProtected ? 'K' : 'k');
        sb.append(IsLowFuel ? 'F' : 'f');
        return sb.toString();
    }
}
